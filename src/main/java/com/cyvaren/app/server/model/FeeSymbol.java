/*
 * Holds a status code, a message and the symbol itself in data, each exposed only through a
 * getter.
 */
package com.cyvaren.app.server.model;

/** The school's currency symbol (pre/currency, post/currency). */
public class FeeSymbol {
    private int statusCode;
    private String message;
    private String data;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
