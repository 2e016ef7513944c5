/*
 * Keeps a queue of ad instances per placement key and drives them through request, readiness and
 * display for one ad product, leaving the SDK work to subclasses through the four abstract __
 * methods. prepare and fetch both go through enqueue, which creates an instance, starts its
 * timeout, fires EVENT_REQUEST, starts the load and queues it; fetch also attaches the JavaScript
 * callbacks. show pops the first ready instance and hands it to __showInterstitial. Every reserve
 * count prunes out-of-service instances. Initialization state is shared through AdProvider, keyed
 * by the product short name.
 */
package com.solravel.ads;

import android.util.Log;

import com.solravel.AffinityBaseModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import javax.annotation.Nullable;

public abstract class AdModule extends AffinityBaseModule implements AdProduct {

    private static final String TAG = "AdModule";
    /**
     * enqueue stops creating instances once this many are ready for a placement; loads still in
     * flight are not counted.
     */
    private static final int PREFERRED_QUEUE_SIZE = 1;

    /**
     * Both maps are keyed by placement key and filled lazily by getQueue and getOptions.
     */
    private HashMap<String, LinkedBlockingDeque> mQueueMap = new HashMap<>();
    private HashMap<String, AdOptions> mOptionsMap = new HashMap<>();

    private ReadableMap mTargetingInfo;

    public AdModule(ReactApplicationContext context) {
        super(context);
    }

    public ReadableMap getTargetingInfo() {
        return mTargetingInfo;
    }

    public void setTargeting(ReadableMap targetingInfo) {
        mTargetingInfo = targetingInfo;
    }

    /**
     * Builds an emitter that has no instance behind it, for events about a placement rather than a
     * specific request. Token, activity and mediation key stay unset.
     */
    public AdEmitter getGenericEmitter(String placement) {
        ReactApplicationContext context = this.getReactApplicationContext();
        AdEmitter emitter = new AdEmitter(context);
        emitter.setAdType(this.getAdType());
        emitter.setMediator(this.getMediatorShortName());
        emitter.setAdNetwork(this.getProductShortName());
        emitter.setPlacement(placement);
        return emitter;
    }

    /**
     * An already ready ad resolves at once with its token. Otherwise a new request is enqueued and
     * later settles through the callbacks attached to it. A null from enqueue means no SDK, no
     * activity or no instance from the subclass, and is reported as not available.
     */
    protected void fetch(ReadableMap options, Callback onResolve, Callback onReject) {
        String placementKey = getPlacement(options);

        if (!didInitialize()) {
            onReject.invoke(AdInstance.REJECT_REASON_WARMUP);
        }
        else if (placementKey == null) {
            onReject.invoke(AdInstance.REJECT_REASON_MISSINGUNIT);
        }
        else {
            // Called for its pruning, so expired or finished ads are gone before a ready one is
            // looked for.
            inReserveCount(placementKey);

            AdInstance requestInstance;

            if ((requestInstance = getFirstPrepared(placementKey)) != null) {
                onResolve.invoke(requestInstance.getToken());
            }
            else if ((requestInstance = enqueue(placementKey, options)) == null ) {
                onReject.invoke(AdInstance.REJECT_REASON_NOTREADY);
            }
            else {
                requestInstance.onResolve = onResolve;
                requestInstance.onReject = onReject;
                // Delivers a reason stored before onReject existed, such as a load failing at
                // once; otherwise the caller would get no callback for it.
                if (requestInstance.earlyRejectReason != null) {
                    requestInstance.reject(requestInstance.earlyRejectReason);
                }
            }
        }
    }

    /**
     * onPrepare fires with the new token only when a request was created. A full reserve, an
     * uninitialized SDK or a missing placement gives no callback at all.
     */
    protected void prepare(ReadableMap options, @Nullable Callback onPrepare) {
        String placementKey = getPlacement(options);

        if (placementKey != null) {
            AdInstance requestInstance = enqueue(placementKey, options);

            if (requestInstance != null && onPrepare != null) {
                onPrepare.invoke(requestInstance.getToken());
            }
        }
    }

    /**
     * The callback always receives one argument: the shown ad's token, or null when nothing was
     * prepared, the activity is missing, or the subclass refused to show.
     */
    protected void show(@Nullable ReadableMap options, @Nullable Callback onShow) {
        String placementKey;
        String anId = null;

        placementKey = getPlacement(options);

        if (placementKey == null || !hasPrepared(placementKey)) {
            Log.w(TAG, "No ads prepared for " + placementKey);
            fireCallback(onShow, anId);
        }
        else if (getActivity() == null) {
            Log.w(TAG, "Main Activity is null");
            fireCallback(onShow, anId);
        }
        else {
            // hasPrepared has just counted at least one ready instance, so this returns one.
            AdInstance ready = popFirstPrepared(placementKey);
            anId = ready.getToken();

            // On refusal, the instance is marked failed and torn down in the SDK. popFirstPrepared
            // has already taken it off the queue, so dequeue here only rejects any callbacks still
            // attached.
            if (!__showInterstitial(ready)) {
                Log.w(TAG, "Ad will not show:" + anId + " (" + placementKey + ")");
                ready.didFailShow = true;
                __tearDownInterstitial(ready);
                dequeue(placementKey, ready);
                anId = null;
            }

            fireCallback(onShow, anId);
        }
    }

    /**
     * Passes a boolean; asking also prunes the placement's queue through inReserveCount.
     */
    public void hasAdReady(String placement, Callback callback) {
        callback.invoke(this.hasPrepared(placement));
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("AD_TYPE", this.getAdType());
        constants.put("AD_NETWORK", this.getProductShortName());
        constants.put("PRELOADABLE", this.allowsPreloading());
        constants.put("REWARDED", this.givesRewards());
        return constants;
    }

    /**
     * Returns the new instance, or null when the SDK has not initialized, there is no activity,
     * the reserve is full, or __createInterstitial gave null.
     */
    protected AdInstance enqueue(String placement, @Nullable ReadableMap overrides) {
        AdInstance requestInstance = null;

        if (!didInitialize()) {
            Log.w(TAG, "SDK not ready: " + getProductShortName());
        }
        else if (getActivity() == null) {
            Log.w(TAG, "Main Activity is null");
        }
        else {
            // The options object is stored per placement and reused, so overrides and the
            // placement key go into the same object on every call.
            LinkedBlockingDeque queue = getQueue(placement);
            AdOptions options = getOptions(placement);

            if (overrides != null) {
                options.applyOverrides(overrides);
            }

            options.putString("placement", placement);

            int nbPrepared = inReserveCount(placement);

            if (nbPrepared < PREFERRED_QUEUE_SIZE) {
                requestInstance = __createInterstitial(resolvePlacement(options), options);

                // mediator is set before getEmitter so that EVENT_REQUEST carries it. The timeout
                // starts before the load, so a load that never reports back is still rejected.
                if (requestInstance != null) {
                    requestInstance.mediator = getMediatorShortName();
                    requestInstance.isRewardable = givesRewards();
                    requestInstance.request();
                    requestInstance.getEmitter().fireEvent(AdEmitter.EVENT_REQUEST);
                    __loadInterstitial(requestInstance);
                    queue.add(requestInstance);
                    Log.d(TAG, "Request enqueued for " + placement + ". Queue size is " + queue.size());
                }
            } else {
                Log.v(TAG, "Enqueue aborted for " + placement + ". Reserve size is " + nbPrepared);
            }
        }

        return requestInstance;
    }

    /**
     * Rejects before removing, so a caller still waiting hears REJECT_REASON_REMOVE. getQueue runs
     * first, so a null placement throws even when the instance is null.
     */
    protected void dequeue(String placement, AdInstance instance) {
        LinkedBlockingDeque queue = getQueue(placement);

        if (instance != null) {
            instance.reject(AdInstance.REJECT_REASON_REMOVE);
        }

        if (queue.contains(instance)) {
            queue.remove(instance);
            Log.d(TAG, "Ad dequeue for " + placement + ". Queue size is " + queue.size());
        }
    }

    protected boolean hasPrepared(String placement) {
        int inReserve = inReserveCount(placement);
        Log.d(TAG, "Ads in reserve: " + inReserve);
        return inReserve > 0;
    }

    /**
     * Returns the oldest ready instance in queue order without removing it; not-yet-loaded and
     * already presented instances are skipped.
     */
    protected AdInstance getFirstPrepared(String placement) {
        LinkedBlockingDeque<AdInstance> queue = getQueue(placement);

        for (AdInstance nextInstance : queue) {
            if (nextInstance.isReady()) {
                return nextInstance;
            }
        }

        return null;
    }

    protected AdInstance popFirstPrepared(String placement) {
        LinkedBlockingDeque<AdInstance> queue = getQueue(placement);

        AdInstance nextInstance =  getFirstPrepared(placement);

        if (nextInstance != null) {
            queue.remove(nextInstance);
        }

        return nextInstance;
    }

    /**
     * Counting also cleans: out-of-service instances are rejected and removed as they are met, and
     * an exception on one instance is logged without stopping the scan. A queue holding one
     * expired, one loaded and one loading instance ends with two entries and returns 1.
     */
    protected int inReserveCount(String placement) {
        LinkedBlockingDeque<AdInstance> queue = getQueue(placement);
        int readyCount = 0;

        for (AdInstance nextRequest : queue) {
            try {
                if (nextRequest.isOutOfService()) {
                    nextRequest.reject(AdInstance.REJECT_REASON_REMOVE);
                    queue.remove(nextRequest);
                    Log.d(TAG, "Ad dequeue for " + placement + ". Queue size is " + queue.size());
                }
                else if (nextRequest.isReady()) {
                    readyCount++;
                }
                else {
                    Log.i(TAG, "Found queued requests neither out of service nor on deck.");
                }
            }
            catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }

        return readyCount;
    }

    /**
     * Creates an empty queue on first use, and also when clearQueue has left a null entry behind.
     */
    protected LinkedBlockingDeque getQueue(String placement) {
        if (placement != null) {
            LinkedBlockingDeque result = mQueueMap.get(placement);

            if (result == null) {
                result = new LinkedBlockingDeque<AdInstance>();
                mQueueMap.put(placement, result);
            }

            return result;
        }

        throw new IllegalArgumentException(
                String.format("Ad placement is null in %s.getQueue", this.getClass().getSimpleName())
        );
    }

    /**
     * Stores null entries instead of removing keys. getQueue and getOptions treat those as absent
     * and start fresh.
     */
    protected void clearQueue(String placement) {
        if (placement != null) {
            mOptionsMap.put(placement, null);
            mQueueMap.put(placement, null);
            return;
        }

        throw new IllegalArgumentException(
                String.format("Ad placement is null in %s.clearQueue", this.getClass().getSimpleName())
        );
    }

    /**
     * Replaces both maps, so every placement starts with an empty queue and default options.
     */
    protected void clearAllAds() {
        mQueueMap = new HashMap<>();
        mOptionsMap = new HashMap<>();
    }

    protected AdOptions getOptions(String placement) {
        if (placement != null) {
            AdOptions result = mOptionsMap.get(placement);

            if (result == null) {
                result = new AdOptions();
                mOptionsMap.put(placement, result);
            }

            return result;
        }

        throw new IllegalArgumentException(
                String.format("Ad placement is null in %s.getOptions", this.getClass().getSimpleName())
        );
    }

    /**
     * Initialization state lives in AdProvider under this product's short name, so modules with
     * the same short name share it.
     */
    protected void setMustInitialize() {
        AdProvider.setMustInitialize(this.getProductShortName());
    }

    protected void setDidInitialize() {
        AdProvider.setDidInitialize(this.getProductShortName());
    }

    protected void setFailedToInitialize() {
        AdProvider.setFailedToInitialize(this.getProductShortName());
    }

    protected boolean isInitializing() {
        return AdProvider.isInitializing(this.getProductShortName());
    }

    protected boolean didInitialize() {
        return AdProvider.didInitialize(this.getProductShortName());
    }

    /**
     * Null when options are null or lack a placement key; callers treat that as a missing
     * placement.
     */
    protected String getPlacement(ReadableMap options) {
        if (options != null && options.hasKey("placement")) {
            return options.getString("placement");
        }
        return null;
    }

    /**
     * Testing mode replaces the configured placement id with getTestPlacement(). A null result is
     * only logged and is passed on to __createInterstitial as it is.
     */
    protected String resolvePlacement(AdOptions options) {
        String placementIdToResolve = options.getPlacement();

        if (options.isTesting()) {
            Log.w(TAG, "*** Using test placement");
            placementIdToResolve = getTestPlacement();
        }

        if (placementIdToResolve == null) {
            Log.w(TAG, "Resolved placement id was null");
        }

        return placementIdToResolve;
    }

    /**
     * A single null String argument is wrapped as one null element, so the callback still gets
     * exactly one argument.
     */
    protected void fireCallback(Callback callback, Object ... args) {
        if (callback != null) {
            callback.invoke(args);
        }
    }

    /**
     * Returning false makes show tear the instance down and report a null token.
     */
    protected abstract boolean __showInterstitial(AdInstance instance);

    protected abstract AdInstance __createInterstitial(String placementId, AdOptions options);

    protected abstract void __loadInterstitial(AdInstance instance);

    protected abstract void __tearDownInterstitial(AdInstance instance);

}
