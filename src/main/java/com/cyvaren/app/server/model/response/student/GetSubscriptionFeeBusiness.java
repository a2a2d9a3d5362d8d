package com.cyvaren.app.server.model.response.student;

import java.util.List;

/** The student's ICT subscription (fee/accounts/{id}): one row per term, or one for the session. */
public class GetSubscriptionFeeBusiness {
    private int statusCode;
    private String message;
    public List<Subscription> data;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public static class Subscription {
        public int session_id;
        /** Null on the session's row. */
        public Integer term_id;
        public String name;
        public double amount;
        public boolean paid;
    }
}
