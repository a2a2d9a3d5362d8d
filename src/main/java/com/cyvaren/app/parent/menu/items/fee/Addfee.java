package com.cyvaren.app.parent.menu.items.fee;

public class Addfee {

    public static class Item {
    }
}
