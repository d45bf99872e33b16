// Stand-in for the Google API client's JSON error reply.
package com.google.api.client.googleapis.json;

import java.io.IOException;

public class GoogleJsonResponseException extends IOException {
    public GoogleJsonResponseException(String message) {
        super(message);
    }
}
