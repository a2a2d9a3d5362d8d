/*
 * Models the report reply as sessions holding terms, which hold continuous assessments, plus
 * subscription flags at the top. The nested items are Serializable and can travel in Intent extras
 * or Bundles. The getters return the stored lists themselves, so changing a returned list changes
 * the response.
 */
package com.cyvaren.app.server.model;

import com.cyvaren.app.server.model.response.GetStudentReportResponse;

import java.io.Serializable;
import java.util.List;

/** The student's report sessions, each with its terms and their continuous assessments. */
public class GetStudentReportNewResponse {
    private List<SessionsItem> sessions;
    /**
     * A flag at the top of the reply, kept alongside the subscription's active state and type.
     */
    private boolean isEysActive;
    private boolean subscriptionActive;
    private String subscriptionType;

    public List<SessionsItem> getSessions() {
        return sessions;
    }

    public boolean isIsEysActive() {
        return isEysActive;
    }

    public boolean isSubscriptionActive() {
        return subscriptionActive;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public static class SessionsItem implements Serializable {
        private int id;
        private String session;
        /**
         * Flags per session, read as they arrive, telling whether an exam and EYS result exist for
         * it.
         */
        private boolean examExist;
        private boolean eysExist;
        private List<TermsItem> terms;

        public int getId() {
            return id;
        }

        public String getSession() {
            return session;
        }

        public boolean isExamExist() {
            return examExist;
        }

        public boolean isEysExist() {
            return eysExist;
        }

        public List<TermsItem> getTerms() {
            return terms;
        }
    }

    public static class TermsItem implements Serializable {
        private int id;
        private String term;
        /**
         * The term's result, mid-term result and EYS states, kept as the server's text.
         */
        private String resultStatus;
        private String mid_term_result_status;
        private String eysStatus;
        private List<CasItem> cas;

        public int getId() {
            return id;
        }

        public String getTerm() {
            return term;
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getMid_term_result_status() {
            return mid_term_result_status;
        }

        public String getEysStatus() {
            return eysStatus;
        }

        public List<CasItem> getCas() {
            return cas;
        }
    }

    /** A continuous assessment; its id (the Ca it extends) is what report/ca asks for. */
    public static class CasItem extends GetStudentReportResponse.Session.Ca {
        /**
         * The assessment's label and its own result status, added to the fields of the Ca it
         * extends.
         */
        private String ca;
        private String resultStatus;

        public String getCa() {
            return ca;
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }
}
