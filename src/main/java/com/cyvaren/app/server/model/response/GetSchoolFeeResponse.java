/*
 * Holds one term's fee record with its per-student fee rows and fee items; sessionId and termId
 * are the only private fields and are read through getters.
 */
package com.cyvaren.app.server.model.response;

import java.util.List;

/** One term's fee of the signed-in parent's student (GET fee), with its items and payments. */
public class GetSchoolFeeResponse {
    public int id;
    private String sessionId;
    private String termId;
    public String schoolType;
    public String classField;
    public boolean outstanding;
    public String createdAt;
    public List<StudentFee> studentFee;
    public List<Item> items;

    public String getSessionId() {
        return sessionId;
    }

    public String getTermId() {
        return termId;
    }

    public static class StudentFee {
        public int id;
        public String online_status;
        public String offline_paystatus_key;
        public String pdfLink;
        /**
         * A boxed Double, so it stays null when absent; unboxing it without a null check would
         * throw.
         */
        private Double outstandingAmount;

        public Double getOutstandingAmount() {
            return outstandingAmount;
        }
    }

    public static class Item {
        public int id;
        public String item_status;
        public String type;
        private String itemName;
        /**
         * A primitive double, so an absent value reads as 0.0 rather than null.
         */
        public double paid_amount;

        public String getItemName() {
            return itemName;
        }
    }
}
