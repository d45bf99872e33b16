// Stand-in for the Google HTTP client's transport (the People API stand-in never goes on the wire).
package com.google.api.client.http;

public class HttpTransport {
}
