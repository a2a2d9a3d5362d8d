package com.cyvaren.app.parent.menu.items.fee;

import java.util.ArrayList;
import java.util.List;

/** The body of POST fee/{id}: what was paid for a fee, and for which items. */
public class Addfee {
    public float paidAmount;
    public Double outstanding_amount;
    public String type;
    public List<Item> items = new ArrayList<>();

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public static class Item {
        public int id;
        public double paid_amount;
    }
}
