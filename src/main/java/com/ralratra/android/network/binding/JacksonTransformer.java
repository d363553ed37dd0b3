/*
 * Lets AQuery hand raw response bytes to Jackson, which binds them to the class the request asked
 * for. The interface method delegates to the two-argument overload. It logs any IOException and
 * rethrows it as a RuntimeException, so callers of the interface method handle no checked
 * exception.
 */
package com.ralratra.android.network.binding;

import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JacksonTransformer implements Transformer {
	
	@Override
	public <T> T transform(String url, Class<T> cls,
            String encoding, byte[] data, AjaxStatus status) {
	    try {
	        return transform(data, cls);
	    } catch (IOException e) {
	        Log.e(JacksonTransformer.class.getSimpleName(), e.getMessage());
	        throw new RuntimeException(e);
	    }
	}
	
	public <T> T transform(byte[] data, Class<T> type) throws IOException {
        // A new mapper is built on each call, so no mapper state is shared between requests.
        ObjectMapper mapper = new ObjectMapper();
        InputStream stream = new ByteArrayInputStream(data);
        
        //always decode the response bytes as UTF-8
        return mapper.readValue(new InputStreamReader(stream, "UTF-8"),
                type);
    }
}
