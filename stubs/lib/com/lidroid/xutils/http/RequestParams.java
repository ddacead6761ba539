// Stand-in for xUtils 2's RequestParams: query parameters, URL-encoded into the request's URL.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {

	private final StringBuilder query = new StringBuilder();

	public void addQueryStringParameter(String name, String value) {
		if (query.length() > 0)
			query.append('&');
		query.append(encode(name)).append('=').append(encode(value));
	}

	/** The url with the parameters added to its query. */
	public String appendTo(String url) {
		if (query.length() == 0)
			return url;
		return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
