package com.cyvaren.app.auth;

import java.util.List;

/** A class the staff member teaches, with the sections (divisions) of it. */
public class ClassSection {
    public int class_id;
    public List<Integer> divisions;
}
