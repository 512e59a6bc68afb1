/*
 * Holds a customer as mutable fields that start as empty strings and an empty tag list, with plain
 * accessors. getCurrentUser hands off to SessionManager.readUser, which parses the stored JSON
 * with Gson, so this class and SessionManager share one stored record.
 */
package app.config.model;

import app.config.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A customer: id, email, names and customer tags. getCurrentUser returns the signed-in user that
 * SessionManager keeps, or null while nobody is signed in.
 */
public class BaseUser {
    /**
     * A freshly constructed user has no null fields. The setters accept null, though.
     */
    public String id = "";
    public String email = "";
    public String firstName = "";
    public String lastName = "";
    public List<String> tags = new ArrayList<>();

    public BaseUser() {
    }

    public static BaseUser getCurrentUser() {
        // Asks Gson for a BaseUser, so only the fields declared here are filled from the stored
        // JSON.
        return SessionManager.readUser(BaseUser.class);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public List<String> getTags() {
        // Returns the live list, so changes to it change this user's tags.
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
