package com.selneren.lib.common.nw;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Reads a successful answer whose type names no charset as UTF-8, the charset the requests are
 * sent in. Other answers are handled as BasicResponseHandler handles them.
 */
public class Utf8ResponseHandler extends BasicResponseHandler {

	@Override
	public String handleResponse(HttpResponse response) throws IOException {
		if (response.getStatusLine().getStatusCode() >= 300 || response.getEntity() == null) {
			return super.handleResponse(response);
		}
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
