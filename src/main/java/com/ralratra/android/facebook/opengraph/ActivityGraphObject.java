package com.ralratra.android.facebook.opengraph;

import com.facebook.model.OpenGraphObject;

/**
 * Marker interface
 * 
 */
public interface ActivityGraphObject extends OpenGraphObject {
	
}
