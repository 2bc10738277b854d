/*
 * Collects form fields in insertion order and encodes them as a request body.
 */
package cn.com.alrelio.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	/**
	 * A repeated key replaces the earlier value.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * A null value is skipped.
	 */
	public void put(String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	/**
	 * The params as a form-encoded UTF-8 body.
	 */
	public String getParamString() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Keys and values are URL-encoded, so put("a","1") then put("b","x y") gives
			// a=1&b=x+y.
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
