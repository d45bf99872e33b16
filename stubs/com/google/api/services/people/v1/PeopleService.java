// Stand-in for the People API v1 client: people/me answers from the account the Google Sign-In
// stand-in received for the credential's selected account (gender, birthday); an account it has
// not seen signed in gives an IOException, as an unreachable API would.
package com.google.api.services.people.v1;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.people.v1.model.Birthday;
import com.google.api.services.people.v1.model.Date;
import com.google.api.services.people.v1.model.Gender;
import com.google.api.services.people.v1.model.Person;

import java.io.IOException;
import java.util.Collections;

public class PeopleService {
    private final GoogleAccountCredential credential;

    PeopleService(GoogleAccountCredential credential) {
        this.credential = credential;
    }

    public People people() {
        return new People();
    }

    public static final class Builder {
        private final GoogleAccountCredential credential;

        /**
         * Transport and JSON factory are ignored: this client never makes HTTP calls, unlike the
         * real one.
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory, GoogleAccountCredential credential) {
            this.credential = credential;
        }

        public Builder setApplicationName(String name) {
            return this;
        }

        public PeopleService build() {
            return new PeopleService(credential);
        }
    }

    public class People {
        public Get get(String resourceName) {
            return new Get(resourceName);
        }

        public class Get {
            private final String resourceName;
            /**
             * Defaults to empty and is never checked; the real API rejects a get with no
             * personFields, but here that gives an empty Person.
             */
            private String personFields = "";

            Get(String resourceName) {
                this.resourceName = resourceName;
            }

            public Get setPersonFields(String personFields) {
                this.personFields = personFields;
                return this;
            }

            public Person execute() throws IOException {
                Bundle account = GoogleSignIn.accountData(credential.getSelectedAccountName());
                // Only people/me is answered; the real API also serves other people/ resource
                // names.
                if (account == null || !"people/me".equals(resourceName)) {
                    throw new IOException("no such person: " + resourceName);
                }
                Person person = new Person();
                String gender = account.getString(GoogleSignIn.EXTRA_GENDER);
                if (gender != null && personFields.contains("genders")) {
                    person.setGenders(Collections.singletonList(new Gender().setValue(gender)));
                }
                String birthday = account.getString(GoogleSignIn.EXTRA_BIRTHDAY);
                if (birthday != null && personFields.contains("birthdays")) {
                    String[] ymd = birthday.split("-");
                    Date date = new Date().setYear(Integer.valueOf(ymd[0]))
                            .setMonth(Integer.valueOf(ymd[1])).setDay(Integer.valueOf(ymd[2]));
                    person.setBirthdays(Collections.singletonList(new Birthday().setDate(date)));
                }
                return person;
            }
        }
    }
}
