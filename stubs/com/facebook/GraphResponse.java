// Stand-in for the Facebook SDK's Graph API reply.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
