package com.cyvaren.app.server.model.response;

/** A student in a class list. */
public class GetStudentsResponse {
    public Integer id;
    public String name;
}
