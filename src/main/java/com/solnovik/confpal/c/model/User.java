/*
 * Holds a user's id, name, title, organization and email. The no-argument constructor leaves every
 * field at its default, id 0 and null strings, which BaseActivity uses as the guest when no
 * signed-in user is found.
 */
package com.solnovik.confpal.c.model;

public class User {

    /**
     * 0 marks the guest, so stored users need an id other than 0.
     */
    private long id;
    private String firstName;
    private String lastName;
    private String title;
    private String organization;
    private String email;

    /**
     * A guest: id 0.
     */
    public User() {
    }

    public User(long id, String firstName, String lastName, String title, String organization, String email) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.title = title;
        this.organization = organization;
        this.email = email;
    }

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getTitle() {
        return title;
    }

    public String getOrganization() {
        return organization;
    }

    public String getEmail() {
        return email;
    }
}
