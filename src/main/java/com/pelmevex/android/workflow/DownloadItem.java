/*
 * Immutable record of one asset download; size comes from the manifest through optLong, so a
 * missing size is 0.
 */
package com.pelmevex.android.workflow;

/**
 * One asset to fetch: its URL, the file it goes to and its size in the manifest (0: any).
 */
public class DownloadItem {

	public final String url;
	public final String file;
	public final long size;

	public DownloadItem(String url, String file, long size) {
		this.url = url;
		this.file = file;
		this.size = size;
	}
}
