package com.dorvofen.core;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.OpenUDID.OpenUDID_service;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dorvofen.core.internal.CoreService;
import com.dorvofen.core.internal.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 
 * This class provides the low level entry point and potential global functions
 * for any services subscribed to the Dorvofen platform.
 */
public final class PwCoreModule extends CoreModule {

	private static final String TAG = "PwCoreModule";

	private static String mPackageName = "MaaSCore";
	private static PwCoreModule mInstance;
	private ArrayList<GoogleApiClient> mGoogleApiClient;

	/**
	 * <p>
	 * 
	 * Returns the only instance of this class (singleton pattern).
	 * 
	 * <b>Parameters</b>
	 * <ul>
	 * <li><b>Parameters:</b> null</li>
	 * <li><b>Return:</b> {@link com.dorvofen.core.PwCoreModule}</li>
	 * <li><b>Errors:</b> null
	 * </ul>
	 * 
	 * @return The singleton instance of this class.
	 */
	public static PwCoreModule getInstance() {
		// The check-then-create is unsynchronized, so two threads calling this at the same moment
		// can each build an instance; the first use should come from a single thread.
		if (mInstance == null) {
			mInstance = new PwCoreModule();
		}
		return mInstance;
	}

	/**
	 * Constructor is protected rather than private, so the single-instance rule holds only as long
	 * as callers go through getInstance().
	 */
	protected PwCoreModule() {
		super(mPackageName, Config.SDK_VERSION, Config.SDK_VERSION,
				Config.ENVIRONMENT);
		PwLog.d(TAG, "Initializing PwCoreModule for environment: "
				+ Config.ENVIRONMENT);
		// Same list doubles as the lock for register, unregister and lookup, so it must never be
		// reassigned after construction.
		mGoogleApiClient = new ArrayList<>(2);
	}

    /**
     * <p>
     * Validates the manifest and logs the AndroidManifest changes that are
     * needed by MaaSCore.
     * </p>
     *
     * @param mContext
     *            Context for the application so it can get perform operations
     *            on the manifest.
     */
    public static void validateManifestCoreSetup(Context mContext) {
        // Both checks always return a string; with every check passing it is just a single space,
        // and a missing permission gives something like "#Missing internet permission. ".
        String errorMessage = testInternetConnection(mContext) + " "
                + testCoreService(mContext);
        if (!Utils.isCoreRecieverRegisteredInManifest(mContext)) {
            PwLog.w(TAG, "CoreReceiver is not registered in the manifest. "
                    + "Register so that MaaS SDKs can run more efficiently.");
        } else {
            PwLog.i(TAG, "CoreReceiver is registered in manifest.");
        }
        // Receiver and network-state checks only log, so they never cause the exception below.
        testAccessNetworkState(mContext);
        if (errorMessage.trim().length() != 0) {
            throw new IllegalStateException(errorMessage);
        }
    }

    @Override
    public void validateSetup(Context context) {
        validateManifestCoreSetup(context);
    }

    /**
     * <p>
     * Test the manifest for the proper internet permission. Used in
     * {@link #validateManifestCoreSetup(Context)}.
     * </p>
     *
     * @param mContext
     *            Context for the application so it can get perform operations
     *            on the manifest.
     */
    private static String testInternetConnection(Context mContext) {
        // A result of 0 equals PackageManager.PERMISSION_GRANTED; denied is -1.
        if (mContext
                .checkCallingOrSelfPermission(Manifest.permission.INTERNET) == 0) {
            return "";
        }
        return "#Missing internet permission.";
    }

    /**
     * <p>
     * Test the manifest for the proper access network state permission. Used in
     * {@link #validateManifestCoreSetup(Context)}.
     * </p>
     *
     * @param mContext
     *            Context for the application so it can get perform operations
     *            on the manifest.
     */
    private static void testAccessNetworkState(Context mContext) {
        if (mContext
                .checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == 0) {
            PwLog.i(TAG, "Permission ACCESS_NETWORK_STATE is registered in manifest.");
        } else {
            PwLog.w(TAG, "Permission ACCESS_NETWORK_STATE is not registered in the manifest. "
                    + "Register so that MaaS API calls can run more efficiently.");
        }
    }

	/**
	 * <p>
	 * Test the manifest for the service tags of CoreService and
	 * OpenUDID_service. Used in {@link #validateManifestCoreSetup(Context)}.
	 * </p>
	 *
	 * @param mContext
	 *            Context for the application so it can get perform operations
	 *            on the manifest.
	 */
	private static String testCoreService(Context mContext) {
		PackageManager pm = mContext.getPackageManager();
		// MATCH_DEFAULT_ONLY with an explicit component intent finds the service only when it is
		// declared in this app's manifest.
		List<ResolveInfo> resolveInfos = pm.queryIntentServices(new Intent(
				mContext, CoreService.class), PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfos.size() < 1) {
			return "#Missing service tag for CoreService.";
		}
		// Only reached when CoreService resolved, so at most one missing service is reported per
		// call.
		resolveInfos = pm.queryIntentServices(new Intent(mContext,
				OpenUDID_service.class), PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfos.size() < 1) {
			return "#Missing service tag for OpenUDID_service.";
		}
		return "";
	}

	/**
	 * Adds a {@link GoogleApiClient} to the known list of active
	 * GoogleApiClients.
	 */
	public void registerGoogleApiClient(GoogleApiClient googleApiClient) {
		if (googleApiClient == null) {
			throw new IllegalArgumentException("Attempting to register a null "
					+ "GoogleApiClient");
		}
		// Duplicates are kept; registering the same client twice needs two unregister calls to
		// drop it.
		synchronized (mGoogleApiClient) {
			mGoogleApiClient.add(googleApiClient);
		}
	}

	/**
	 * Removes a {@link GoogleApiClient} to the known list of active
	 * GoogleApiClients. If a null GoogleApiClient is passed in the operation is
	 * a no-op.
	 *
	 * @param googleApiClient
	 *            the GoogleApiClient to be unregistered.
	 */
	public void unregisterGoogleApiClient(GoogleApiClient googleApiClient) {
		if (googleApiClient == null) {
			// A null 'googleApiClient' can never have been registered, hence
			// we return (as no-op).
			return;
		}
		synchronized (mGoogleApiClient) {
			// List.remove drops only the first equal entry and does nothing when the client is
			// absent.
			mGoogleApiClient.remove(googleApiClient);
		}
	}

	/**
	 * If this is a known GoogleApiClient this will return it. If no
	 * GoogleApiClient is known null will be returned.
	 *
	 * @return The first non-null registered GoogleApiClient.
	 * @throws NoClassDefFoundError
	 *             if the GoogleApiClient class is not available.
	 */
	public GoogleApiClient getGoogleApiClient()
			throws NoClassDefFoundError {
		synchronized (mGoogleApiClient) {
			// Register rejects nulls, so the first entry in insertion order is what comes back;
			// the null check only guards the loop.
			for (GoogleApiClient googleApiClient: mGoogleApiClient) {
				if (googleApiClient != null) {
					return googleApiClient;
				}
			}
			return null;
		}
	}
}
