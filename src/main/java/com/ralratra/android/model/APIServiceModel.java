/*
 * Describes an API service that Jackson reads from JSON, skipping unknown properties. Two fixed id
 * lists group services, and each instance's version starts from a shared default.
 */
package com.ralratra.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class APIServiceModel extends BaseModel<APIServiceModel> {

    public static final long[] GYM_INTEGRATIONS = new long[] {
            21,
            61,
            51,
            31,
            41,
    };

    public static final long[] LOGGING_INTEGRATIONS = new long[] {
            71,
    };

    private static int defaultVersion = 1;
    private int version = defaultVersion;
}
