// Stand-in for the People API v1 person (genders and birthdays only).
package com.google.api.services.people.v1.model;

import java.util.List;

/**
 * Unlike the library's Person, this is a plain class rather than a GenericJson subclass.
 */
public class Person {
    private List<Gender> genders;
    private List<Birthday> birthdays;

    public List<Gender> getGenders() {
        return genders;
    }

    public Person setGenders(List<Gender> genders) {
        this.genders = genders;
        return this;
    }

    public List<Birthday> getBirthdays() {
        return birthdays;
    }

    public Person setBirthdays(List<Birthday> birthdays) {
        this.birthdays = birthdays;
        return this;
    }
}
