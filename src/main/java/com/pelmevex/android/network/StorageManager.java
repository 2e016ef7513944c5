/*
 * Fetches a download set's assets under a base asset path, and can be stopped.
 */
package com.pelmevex.android.network;

import com.pelmevex.android.workflow.DownloadSet;

import java.io.File;

/**
 * Stores the assets ads use.
 */
public interface StorageManager {

	String baseDir();

	void stop();

	void fetch(DownloadSet downloadSet);

	File getAssetBasePath();
}
