/*
 * Same as BasePactActivity, except that the support action bar is hidden right after creation.
 */
package com.ralratra.android.activity.abs;

import android.os.Bundle;

public abstract class BaseNoActionBarActivity extends BasePactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

    }
}
