/*
 * Binds AdView subclasses to React Native. The placement, test-ads and keywords props are
 * forwarded to the view, and after each prop transaction the view re-checks its placement, which
 * starts the first load. JavaScript commands arrive as integer ids from the exported command map
 * and go to the view's hooks, and dropping a view tears it down.
 */
package com.solravel.ads;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

@SuppressWarnings("WeakerAccess")
public abstract class AdViewManager<T extends AdView> extends ViewGroupManager<T> {

    public static final int COMMAND_DEFAULT_ACTION = 1;
    public static final int COMMAND_RELOAD = 2;
    public static final int COMMAND_ABORT = 3;
    public static final int COMMAND_VISIBILITY = 4;
    private static final String TAG = "AdViewManager";
    /**
     * Application context shared by every view of this manager; views reach it through
     * getReactApplicationContext to dispatch events.
     */
    private ReactApplicationContext mReactContext;

    public AdViewManager(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
    }

    public ReactApplicationContext getReactApplicationContext() {
        return mReactContext;
    }

    public Context getContext() {
        return mReactContext;
    }

    @ReactProp(name = "placement")
    public void setPlacement(AdView view, String placementId) {
        // A null or empty placement is logged and ignored, so the view keeps its earlier
        // placement.
        if (placementId != null && !placementId.isEmpty()) {
            view.setPlacement(placementId);
        } else {
            Log.e(TAG, "Error: No placement provided");
        }
    }

    @ReactProp(name = "showTestAds")
    public void setShowTestAds(AdView view, Boolean showTestAds) {
        view.setShowTestAds(showTestAds);
    }

    @ReactProp(name = "keywords")
    public void setKeywords(AdView view, String keywords) {
        view.setKeywords(keywords);
    }

    @Override
    public void onDropViewInstance(T view) {
        view.tearDown();
    }

    /**
     * Better access to our AdView after the transaction is complete
     * Used to request the first ad
     */
    @Override
    protected void onAfterUpdateTransaction(T adView) {
        super.onAfterUpdateTransaction(adView);
        // Runs after all props of the update have been applied, so placement, test flag and
        // keywords are already in the options when the placement is checked.
        adView.onPropertiesChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Exports AdEmitter's event map as the direct event types for views of this manager.
        return AdEmitter.getDirectEventTypeMap();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Keys are the command names JavaScript uses, and the values must match the case labels in
        // receiveCommand.
        Map<String, Integer> map = new HashMap<>();
        map.put("defaultAction", COMMAND_DEFAULT_ACTION);
        map.put("reload", COMMAND_RELOAD);
        map.put("abort", COMMAND_ABORT);
        map.put("visibilityChanged", COMMAND_VISIBILITY);
        return map;
    }

    @Override
    public void receiveCommand(T view, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case COMMAND_DEFAULT_ACTION:
                view.fireDefaultAction();
                break;
            case COMMAND_RELOAD:
                // Reload goes through getNext, which tears down the current request and issues a
                // new token without re-checking the placement.
                view.getNext();
                break;
            case COMMAND_VISIBILITY:
                // Expects a boolean as the first argument; args must not be null for this command.
                view.visibilityChanged(args.getBoolean(0));
                break;
            case COMMAND_ABORT:
                view.abortRequest();
                break;
            default:
                // Any id outside the command map is rejected with an exception.
                throw new IllegalArgumentException(String.format(
                        "Unsupported command %d received by %s.",
                        commandId,
                        getClass().getSimpleName()));
        }
    }
}
