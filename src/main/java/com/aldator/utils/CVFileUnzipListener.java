package com.aldator.utils;

/**
 * Told by {@link CVUtils#unzip(java.io.InputStream, String, CVFileUnzipListener)} about each
 * extracted file.
 */
public interface CVFileUnzipListener {
	/**
	 * Called on the unzipping thread once per extracted file.
	 * @param filePath absolute path of the extracted file
	 */
	void onFileExtract(String filePath);
}
