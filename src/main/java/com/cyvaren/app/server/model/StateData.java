package com.cyvaren.app.server.model;

import java.util.List;

/** A state of a country with its local government areas (states/{country id}). */
public class StateData {
    public String stateName;
    public List<Lga> lgas;

    public static class Lga {
        public String lgaName;
    }
}
