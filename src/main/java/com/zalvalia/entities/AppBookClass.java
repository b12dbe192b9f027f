package com.zalvalia.entities;

import java.io.Serializable;

/**
 * A category; a sub-category has a parent id, and sexClass is 1 for male, 2 for female.
 */
public class AppBookClass implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Gson fills these private fields by name, so a rename must match the server's key.
     */
    private int bId;
    private int parentId;
    private String name;
    private int sexClass;

    public int getBId() {
        return bId;
    }

    public int getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public int getSexClass() {
        return sexClass;
    }
}
