// Replacement of the com.ab framework written for this app from its callers.
package com.ab.http;

import com.google.gson.Gson;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a POST, in the order put. A Map value becomes one field holding the map's JSON
 * text; a File makes the request multipart/form-data.
 */
public class AbRequestParams {

	final Map<String, String> fields = new LinkedHashMap<String, String>();
	final Map<String, File> files = new LinkedHashMap<String, File>();

	/** A null value leaves the field out. */
	public void put(String key, String value) {
		if (value != null) {
			fields.put(key, value);
		}
	}

	/** Sent as one field whose value is the map as a JSON object (null values left out). */
	public void put(String key, Map<String, String> value) {
		if (value != null) {
			fields.put(key, new Gson().toJson(value));
		}
	}

	/** Sent as a file part with this field name and the file's name. */
	public void put(String key, File file) {
		if (file != null) {
			files.put(key, file);
		}
	}

	boolean isMultipart() {
		return !files.isEmpty();
	}
}
