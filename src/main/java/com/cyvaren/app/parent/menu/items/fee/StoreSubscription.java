package com.cyvaren.app.parent.menu.items.fee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The body of POST store/subscriptions: the terms (or the session) a confirmed payment paid. */
public class StoreSubscription implements Serializable {
    public int session_id;
    public List<Integer> term_ids = new ArrayList<>();
    public String payment_type;
    public String reference_id;
}
