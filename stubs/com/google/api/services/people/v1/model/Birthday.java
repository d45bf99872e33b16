// Stand-in for the People API v1 birthday.
package com.google.api.services.people.v1.model;

public class Birthday {
    private Date date;

    public Date getDate() {
        return date;
    }

    public Birthday setDate(Date date) {
        this.date = date;
        return this;
    }
}
