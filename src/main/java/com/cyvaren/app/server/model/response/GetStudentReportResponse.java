/*
 * Declares only nesting types, ending in a Serializable Ca that holds an integer id.
 */
package com.cyvaren.app.server.model.response;

import java.io.Serializable;

public class GetStudentReportResponse {

    public static class Session {

        public static class Ca implements Serializable {
            public int id;
        }
    }
}
