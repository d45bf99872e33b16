// Stand-in for the Google HTTP client's Android transport factory.
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;

public class AndroidHttp {
    public static HttpTransport newCompatibleTransport() {
        return new HttpTransport();
    }
}
