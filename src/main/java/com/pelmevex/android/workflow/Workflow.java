/*
 * Readies an ad of any registered type by fetching every manifest asset into the asset folder. It
 * first publishes that folder as the %ASSETS% macro, then builds a download set whose completion
 * settles the ad and hands it to the storage manager.
 */
package com.pelmevex.android.workflow;

import com.pelmevex.android.core.PelmeVex;
import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.network.StorageManager;
import com.pelmevex.android.storagemanager.StorageManagerImpl;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.utils.Loggy;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Readies an ad: fetches the manifest's assets into the asset folder, where the page finds them
 * through %ASSETS%; the ad is ready once they are stored.
 */
public class Workflow {

	public void process(AdState state, Manifest manifest) throws Exception {
		StorageManager storage = StorageManagerImpl.getInstance(PelmeVex.getInstance().getContext());
		File base = storage.getAssetBasePath();
		// The trailing slash lets pages write %ASSETS% directly followed by a file name.
		Macros.getInstance().macros.put("%ASSETS%", "file://" + base.getPath() + "/");
		DownloadSet set = new DownloadSet(state);
		for (Map.Entry<String, JSONObject> asset : manifest.getAssets().entrySet()) {
			File target = new File(base, asset.getKey());
			// Comparing canonical paths rejects asset ids such as ../x that would resolve outside
			// the folder; the separator suffix also rejects a sibling folder sharing the prefix.
			if (!target.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
				throw new SecurityException("asset path outside asset folder: " + asset.getKey());
			}
			set.add(new DownloadItem(asset.getValue().getString("url"), target.getPath(), asset.getValue().optLong("size")));
		}
		Loggy.workflow("processing " + state.getType() + " ad for " + state.getZone());
		// An empty set would never get a fetchDone call, so the ad is declared ready at once.
		if (set.iterator().hasNext()) {
			storage.fetch(set);
		} else {
			state.notifyReady();
		}
	}
}
