package com.jalrino.android.sdk;

import android.os.Bundle;

/**
 * Stand-in for the fitness-diary SDK's authorization listener (not served by the registries here).
 */
public interface MfpAuthListener {

    void onComplete(Bundle values);

    void onMfpError(MfpAuthError authError);

    void onError(MfpWebError webError);

    void onCancel(Bundle values);
}
