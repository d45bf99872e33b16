// Stand-in for the People API v1 gender.
package com.google.api.services.people.v1.model;

public class Gender {
    private String value;

    public String getValue() {
        return value;
    }

    public Gender setValue(String value) {
        this.value = value;
        return this;
    }
}
