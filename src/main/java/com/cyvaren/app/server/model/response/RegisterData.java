package com.cyvaren.app.server.model.response;

import java.util.List;

/** The choices of the student registration form (register/data). */
public class RegisterData {
    public List<Country> countries;
    public List<Option> classes, sessions, departments, divisions, clubs, teams;

    public static class Country {
        public int id;
        public String countryName;
    }

    /** A class, session, department, division, club or team. */
    public static class Option {
        public int id;
        public String name;
    }
}
