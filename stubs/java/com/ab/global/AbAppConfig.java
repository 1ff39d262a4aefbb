// Replacement of the com.ab framework written for this app from its callers.
package com.ab.global;

/** Settings of the framework, set once by the application. */
public class AbAppConfig {
	/** Design screen the layouts are written for, in pixels; AbViewUtil scales from it. */
	public static int UI_WIDTH = 1080;
	public static int UI_HEIGHT = 1920;
	/** Density of the design screen (informational: layouts are written in design pixels). */
	public static int UI_DENSITY = 3;

	/** Folder under external storage that holds the app's download folders. */
	public static String DOWNLOAD_ROOT_DIR = "download";
	/** Sub-folder (under DOWNLOAD_ROOT_DIR/&lt;package&gt;) where file downloads are saved. */
	public static String DOWNLOAD_FILE_DIR = "files";
	public static String DOWNLOAD_IMAGE_DIR = "images";
	public static String CACHE_DIR = "cache";
}
