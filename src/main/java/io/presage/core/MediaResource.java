/*
 * Holds a resource address, a label, the parameter object it belongs to and an optional input
 * stream, and derives the path part of the address. The four static strings are copied from
 * FormatConstants.MediaKeys by the static initializer only when io.presage is enabled; getPath
 * depends on schemePrefix.
 */
package io.presage.core;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.InputStream;

public final class MediaResource {

	public static String urlKey = null;

	public static String hostKey = null;

	public static String portKey = null;

	public static String schemePrefix = null;

	public String url;

	public String label;

	BaseRequestParams parent;

    public InputStream stream;

	static {
		Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/IlllIIlI;-><clinit>()V");
		if (DexBridge.isSDKEnabled("io.presage")) {
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("io.presage", "Lio/presage/core/IlllIIlI;-><clinit>()V");
			initKeys();
			instance.stopMeasure("Lio/presage/core/IlllIIlI;-><clinit>()V");
		}
	}

	static void initKeys() {
		MediaResource.urlKey = FormatConstants.MediaKeys.URL_KEY;
		MediaResource.hostKey = FormatConstants.MediaKeys.HOST_KEY;
		MediaResource.portKey = FormatConstants.MediaKeys.PORT_KEY;
		MediaResource.schemePrefix = FormatConstants.MediaKeys.SCHEME_PREFIX;
	}

	public MediaResource(String url, String label, BaseRequestParams parent) {
	    // The three-argument form leaves stream null.
	    this(url, label, parent, null);
	}

	public MediaResource(String url, String label, BaseRequestParams parent, InputStream stream) {
		this.url = url;
		this.label = label;
		this.parent = parent;
		this.stream = stream;
	}

	public final String getPath() {
		String path = url;
		if (path.startsWith(schemePrefix)) {
			path = path.substring(path.indexOf("://") + 3);
		}
		return path.substring(path.indexOf("/"));
	}

}
