/*
 * Holds names and sizes shared by the hot-update code: bundle folder and file names, the download
 * key, and the APK entry whose timestamp serves as the built-in bundle version.
 */
package com.norlelor.modules.rnhotupdate;

public class HotUpdateConstant {
	public static final String ASSETS_BUNDLE_PREFIX = "assets://";  //RN要求的特定前缀
	public static final String DEFAULT_JS_BUNDLE_NAME = "index.android.bundle"; //bundle名称

	public static final String ASSETS_BUNDLE_DIR = "BUNDLE";
	public static final String ASSETS_BUNDLE_TEMP_DIR = "BUNDLE_TEMP"; //临时路径
	public static final String ASSETS_BUNDLE_TEMP_UNZIP_DIR = "OUTPUTZIP";

	public static final String DOWNLOAD_FILE_NAME = "download.zip"; //下载文件名称
	public static final String DOWNLOAD_URL_KEY = "downloadUrl"; //json中下载的key
	/**
	 * 262144 bytes, that is 256 KiB.
	 */
	public static final int DOWNLOAD_BUFFER_SIZE = 0x40000;



	public static final String RESOURCE_BUNDLE_DIR = "assets";
	public static final String RESOURCES_BUNDLE = "resources.arsc";
}
