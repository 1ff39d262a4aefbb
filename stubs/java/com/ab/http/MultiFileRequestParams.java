// Replacement of the com.ab framework written for this app from its callers.
package com.ab.http;

/**
 * The fields of an upload with several files (one part per file put); always sent as
 * multipart/form-data, even when no file was put.
 */
public class MultiFileRequestParams extends AbRequestParams {

	@Override
	boolean isMultipart() {
		return true;
	}
}
