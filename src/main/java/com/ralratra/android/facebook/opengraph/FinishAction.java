/*
 * Declares the Open Graph finish action, whose path is the app namespace plus ":finish", with a
 * setter for its activity object.
 */
package com.ralratra.android.facebook.opengraph;

import com.facebook.model.OpenGraphAction;

public interface FinishAction extends OpenGraphAction {
	public static final String ACTION_PATH = OpenGraphConstants.NAMESPACE + ":finish";

	public void setActivity(ActivityGraphObject activityObject);
}
