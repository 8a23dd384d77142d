/*
 * Holds an exhibitor's id, name and phone as read from the exhibitor table. Only the name and
 * phone have getters.
 */
package com.solnovik.confpal.c.model;

public class Exhibitor {

    private long id;
    private String name;
    private String phone;

    public Exhibitor(long id, String name, String phone) {
        this.id = id;
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
