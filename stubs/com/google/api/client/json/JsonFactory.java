// Stand-in for the Google HTTP client's JSON factory type.
package com.google.api.client.json;

public class JsonFactory {
}
