// Stand-in for the Google HTTP client's Jackson JSON factory.
package com.google.api.client.json.jackson2;

import com.google.api.client.json.JsonFactory;

public class JacksonFactory extends JsonFactory {
    private static final JacksonFactory INSTANCE = new JacksonFactory();

    public static JacksonFactory getDefaultInstance() {
        return INSTANCE;
    }
}
