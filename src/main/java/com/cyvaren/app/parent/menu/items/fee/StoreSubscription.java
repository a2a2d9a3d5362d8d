package com.cyvaren.app.parent.menu.items.fee;

public class StoreSubscription {
}
