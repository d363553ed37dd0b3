/*
 * Holds the Open Graph constants. The namespace depends on whether the app mode has production
 * behavior, and the object URL format appends "%s/%d" to the pact base URL.
 */
package com.ralratra.android.facebook.opengraph;

import com.ralratra.android.constants.AppConstants;
import com.ralratra.android.network.request.PactRequestManager;

public class OpenGraphConstants {
    
    public static final String NAMESPACE = AppConstants.APP_MODE.hasProductionBehavior() ? "me/pactsspace" : "me/pactspace";
    
    public static final String OBJECT_URL_FORMAT = PactRequestManager.getPactURL() + "%s/%d";    
}
