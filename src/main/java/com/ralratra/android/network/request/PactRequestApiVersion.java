/*
 * Lists the API versions a request can target, each carrying the Accept header value to send; V0
 * asks for plain JSON while V1 to V6 ask for a versioned vendor media type.
 */
package com.ralratra.android.network.request;

public enum PactRequestApiVersion {
    V0("application/json", "application/json"),
    V1("application/vnd.pact.v1", "application/json"),
    V2("application/vnd.pact.v2", "application/json"),
    V3("application/vnd.pact.v3", "application/json"),
    V4("application/vnd.pact.v4", "application/json"),
    V5("application/vnd.pact.v5", "application/json"),
    V6("application/vnd.pact.v6", "application/json");
    
    private final String acceptHeader;
    private final String contentType;
    
    PactRequestApiVersion(String acceptHeader, String contentType) {
        this.acceptHeader = acceptHeader;
        this.contentType = contentType;
    }

    public String getAcceptHeader() {
        return acceptHeader;
    }
}
