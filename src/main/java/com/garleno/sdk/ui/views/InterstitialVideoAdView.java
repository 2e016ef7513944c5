/*
 * A full-screen interstitial that holds a video child view and a card child view that serves as
 * the end card, with only the video attached at first. Setup calls such as listeners, asset
 * resolver, device id and ad item are passed down to the children, and this view registers itself
 * as each child's state listener so that child events go through its routing. When the video
 * reports closed or skipped, video tracking ends and the view either swaps the video for the card
 * or reports the ad ended and closed to the outer listeners. Each public method logs, returns
 * early (or returns a placeholder) when the SDK check fails, and otherwise times a matching
 * Internal method that does the work. Call setStateListener, setListener and setAdItem before the
 * video can close, because the closing path reads the stored listener and ad item.
 */
package com.garleno.sdk.ui.views;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.garleno.sdk.BaseAd;
import com.garleno.sdk.ads.AdListener;
import com.garleno.sdk.ads.YAInterstitialVideoAd;
import com.garleno.sdk.logic.IAdEventListener;
import com.garleno.sdk.logic.IAssetResolver;
import com.garleno.sdk.trackers.OmidTracker;
import com.garleno.sdk.ui.model.AdViewModel;
import com.garleno.sdk.ui.model.VideoCardViewModel;

/**
 * Implements AdStateListener to receive its children's events, and IAdView so a host can drive it
 * like any other ad view.
 */
public class InterstitialVideoAdView extends FrameLayout implements BaseAd.AdStateListener, IAdView {
    private static final String TAG;

    /**
     * End-card view; created in the constructor but attached only by switchToEndCardInternal.
     */
    private CardAdView cardView;
    /**
     * Video view; the only child attached at construction and the target of show, load and
     * lifecycle calls.
     */
    private VideoAdView videoView;
    /**
     * Combined model stored by setVideoCardItemInternal; whether its card model is null decides
     * between the end card and ending the ad.
     */
    private VideoCardViewModel adItem;
    /**
     * Outer listener kept so the video-only path can report onAdEnded.
     */
    private YAInterstitialVideoAd.InterstitialVideoAdListener listener;
    /**
     * Outer state listener that receives the child events this view forwards; it stays null until
     * setStateListener runs.
     */
    private BaseAd.AdStateListener stateListener;
    /**
     * Kept so the card, which is attached later, can receive the same device id the video got
     * straight away.
     */
    private String deviceId;

    static {
        // TAG is assigned before the SDK check, so Log calls have a tag even when the SDK is
        // disabled.
        TAG = "InterstitialVideoAdView";
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.garleno.ai.sdk",
                    "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;-><clinit>()V");
            // staticInit is empty, so only the start/stop timing pair runs here.
            staticInit();
            instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;-><clinit>()V");
        }
    }

    public InterstitialVideoAdView(final Context context) {
        // Java needs this(...) to be the first statement, so calling logConstruction as an
        // argument lets the log line and StartTimeStats lookup run before super(context).
        this(context, logConstruction());
    }

    private InterstitialVideoAdView(Context context, StartTimeStats instance) {
        super(context);
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;-><init>(Landroid/content/Context;)V");
        // The children are created only when this check passes; otherwise cardView and videoView
        // stay null and every Internal method that dereferences them without a null check would
        // throw if called directly.
        if (DexBridge.startMeasureIfSDKEnabled("com.garleno.ai.sdk|Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;-><init>(Landroid/content/Context;)V")) {
            initViews();
        }
        // This stop runs whether or not initViews ran.
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;-><init>(Landroid/content/Context;)V");
    }

    // Logs the construction before the superclass constructor runs and supplies the measurement instance
    private static StartTimeStats logConstruction() {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;-><init>(Landroid/content/Context;)V");
        return StartTimeStats.getInstance();
    }

    /**
     * Repeats the SDK check and times its own span, separate from the constructor's span.
     */
    private void initViews() {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->b()V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->b()V");
        initViewsInternal();
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->b()V");
    }

    private void initViewsInternal() {
        cardView = new CardAdView(getContext());
        videoView = new VideoAdView(getContext());

        // Only the video is added, filling the frame; the card waits until switchToEndCardInternal
        // attaches it after the video closes.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (videoView != null) {
            addView(videoView, params);
        }
    }

    static void staticInit() {}

    @Override
    public void setStateListener(BaseAd.AdStateListener stateListener) {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setStateListener(Lcom/garleno/sdk/BaseAd$AdStateListener;)V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setStateListener(Lcom/garleno/sdk/BaseAd$AdStateListener;)V");
        setStateListenerInternal(stateListener);
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setStateListener(Lcom/garleno/sdk/BaseAd$AdStateListener;)V");
    }

    /**
     * Each child gets this view as its listener rather than the outer one, so close, error, skip
     * and orientation events pass through the routing below before reaching stateListener.
     */
    public void setStateListenerInternal(BaseAd.AdStateListener stateListener) {
        this.stateListener = stateListener;
        cardView.setStateListener(this);
        videoView.setStateListener(this);
    }

    @Override
    public void setDeviceId(String deviceId) {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setDeviceId(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setDeviceId(Ljava/lang/String;)V");
        setDeviceIdInternal(deviceId);
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setDeviceId(Ljava/lang/String;)V");
    }

    /**
     * The card gets this id only when it is attached in switchToEndCardInternal, which reads the
     * stored field; a later call here updates only the video directly.
     */
    public void setDeviceIdInternal(String deviceId) {
        this.deviceId = deviceId;
        if (videoView != null) {
            videoView.setDeviceId(deviceId);
        }
    }

    @Override
    public void setInternalEventListener(IAdEventListener eventListener) {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setInternalEventListener(Lcom/garleno/sdk/logic/IAdEventListener;)V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setInternalEventListener(Lcom/garleno/sdk/logic/IAdEventListener;)V");
        setInternalEventListenerInternal(eventListener);
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setInternalEventListener(Lcom/garleno/sdk/logic/IAdEventListener;)V");
    }

    /**
     * Both children share the same internal event listener instance.
     */
    public void setInternalEventListenerInternal(IAdEventListener eventListener) {
        videoView.setInternalEventListener(eventListener);
        cardView.setInternalEventListener(eventListener);
    }

    @Override
    public void onPause() {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onPause()V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onPause()V");
        onPauseInternal();
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onPause()V");
    }

    /**
     * Only the video gets pause and resume; the card is not told.
     */
    public void onPauseInternal() {
        if (videoView != null) {
            videoView.onPause();
        }
    }

    @Override
    public void onResume() {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onResume()V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onResume()V");
        onResumeInternal();
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onResume()V");
    }

    public void onResumeInternal() {
        if (videoView != null) {
            videoView.onResume();
        }
    }

    @Override
    public void onStart() {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onStart()V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onStart()V");
        onStartInternal();
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onStart()V");
    }

    /**
     * Start, show and load go only to the video; the card is loaded separately when it replaces
     * the video.
     */
    public void onStartInternal() {
        videoView.onStart();
    }

    @Override
    public void show() {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->show()V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->show()V");
        showInternal();
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->show()V");
    }

    public void showInternal() {
        videoView.show();
    }

    @Override
    public void loadAd() {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->loadAd()V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->loadAd()V");
        loadAdInternal();
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->loadAd()V");
    }

    public void loadAdInternal() {
        videoView.loadAd();
    }

    @Override
    public void onHostBackPressed() {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onHostBackPressed()V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onHostBackPressed()V");
        onHostBackPressedInternal();
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onHostBackPressed()V");
    }

    /**
     * The child that is attached and visible handles back. Before the switch the video qualifies;
     * after switchToEndCardInternal removes it, getParent() is null, so the card handles back. If
     * neither qualifies, the press is ignored.
     */
    public void onHostBackPressedInternal() {
        if (videoView != null
                && videoView.getParent() != null
                && videoView.getVisibility() == VISIBLE) {
            videoView.onHostBackPressed();
        } else if (cardView != null
                && cardView.getParent() != null
                && cardView.getVisibility() == VISIBLE) {
            cardView.onHostBackPressed();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the SDK is disabled the view measures as 0 by 0 and takes no space, instead of the
        // usual FrameLayout measurement.
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public View getView() {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->getView()Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            // The disabled path returns a new plain View built on the application context, not
            // this view.
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->getView()Landroid/view/View;");
        View view = getViewInternal();
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->getView()Landroid/view/View;");
        return view;
    }

    /**
     * Goes through the public getInterstitialView, which repeats the SDK check and timing, and in
     * the end yields this.
     */
    public View getViewInternal() {
        return getInterstitialView();
    }

    public void setListener(final YAInterstitialVideoAd.InterstitialVideoAdListener listener) {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setListener(Lcom/garleno/sdk/ads/YAInterstitialVideoAd$InterstitialVideoAdListener;)V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setListener(Lcom/garleno/sdk/ads/YAInterstitialVideoAd$InterstitialVideoAdListener;)V");
        setVideoAdListenerInternal(listener);
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setListener(Lcom/garleno/sdk/ads/YAInterstitialVideoAd$InterstitialVideoAdListener;)V");
    }

    /**
     * The listener is stored here and given to both children; onAdClosedInternal later reads the
     * stored copy.
     */
    public void setVideoAdListenerInternal(final YAInterstitialVideoAd.InterstitialVideoAdListener listener) {
        this.listener = listener;
        videoView.setListener(listener);
        cardView.setListener(listener);
    }

    @Override
    public void setListener(AdListener listener) {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setListener(Lcom/garleno/sdk/ads/AdListener;)V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setListener(Lcom/garleno/sdk/ads/AdListener;)V");
        setAdListenerInternal(listener);
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setListener(Lcom/garleno/sdk/ads/AdListener;)V");
    }

    /**
     * Casts and re-enters the typed public setListener, so a listener that is not an
     * InterstitialVideoAdListener throws ClassCastException, and the SDK check and timing run a
     * second time.
     */
    public void setAdListenerInternal(AdListener listener) {
        setListener((YAInterstitialVideoAd.InterstitialVideoAdListener) listener);
    }

    public void setAdItem(final VideoCardViewModel adItem) {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setAdItem(Lcom/garleno/sdk/ui/model/VideoCardViewModel;)V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setAdItem(Lcom/garleno/sdk/ui/model/VideoCardViewModel;)V");
        setVideoCardItemInternal(adItem);
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setAdItem(Lcom/garleno/sdk/ui/model/VideoCardViewModel;)V");
    }

    /**
     * adItem must not be null because it is dereferenced at once. The card model is optional and
     * passed on only when present, while the video model is always passed, even if null.
     */
    public void setVideoCardItemInternal(final VideoCardViewModel adItem) {
        this.adItem = adItem;
        if (adItem.getCardViewModel() != null) {
            cardView.setAdItem(adItem.getCardViewModel());
        }
        videoView.setAdItem(adItem.getVideoViewModel());
    }

    public InterstitialVideoAdView getInterstitialView() {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->getView()Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            // When disabled, this returns the empty object built by DexBridge instead of this
            // instance.
            return (InterstitialVideoAdView) DexBridge.generateEmptyObject("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->getView()Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;");
        InterstitialVideoAdView view = getInterstitialViewInternal();
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->getView()Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;");
        return view;
    }

    public InterstitialVideoAdView getInterstitialViewInternal() {
        return this;
    }

    @Override
    public void setAdItem(AdViewModel adViewModel) {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setAdItem(Lcom/garleno/sdk/ui/model/AdViewModel;)V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setAdItem(Lcom/garleno/sdk/ui/model/AdViewModel;)V");
        setAdItemInternal(adViewModel);
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setAdItem(Lcom/garleno/sdk/ui/model/AdViewModel;)V");
    }

    /**
     * Casts to VideoCardViewModel, so another AdViewModel subtype throws ClassCastException before
     * the typed setAdItem runs.
     */
    public void setAdItemInternal(AdViewModel adViewModel) {
        setAdItem((VideoCardViewModel) adViewModel);
    }

    @Override
    public void onAdClosed(IAdView adView) {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onAdClosed(Lcom/garleno/sdk/ui/views/IAdView;)V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onAdClosed(Lcom/garleno/sdk/ui/views/IAdView;)V");
        onAdClosedInternal(adView);
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onAdClosed(Lcom/garleno/sdk/ui/views/IAdView;)V");
    }

    /**
     * The child that closed is matched by exact class against the held video view, or by being any
     * VideoAdView subtype; the card branch works the same way. An adView that fits neither branch
     * is ignored.
     */
    public void onAdClosedInternal(IAdView adView) {
        if ((videoView != null && adView.getClass().equals(videoView.getClass()))
                || VideoAdView.class.isAssignableFrom(adView.getClass())) {
            if (stateListener != null) {
                // The argument 4 is passed through unchanged to the outer listener and only when
                // one is set.
                stateListener.requestOrientationChange(4);
            }

            // Ends video tracking for the wrapped ad item before either path below, so tracking is
            // closed whether or not an end card follows.
            OmidTracker.getInstance().endVideoTracking(getContext(), adItem.getAdItem());

            // Example: a video with a card model closes, the card replaces it, and nothing is
            // reported upward yet; the card's own later close reaches the branch below. Without a
            // card model, onAdEnded(null) and onAdClosed are sent at once.
            if (adItem.getCardViewModel() != null) {
                switchToEndCard();
            } else {
                if (listener != null) {
                    listener.onAdEnded(null);
                }
                if (stateListener != null) {
                    stateListener.onAdClosed(adView);
                }
            }
        } else if ((cardView != null && adView.getClass().equals(cardView.getClass()))
                || CardAdView.class.isAssignableFrom(adView.getClass())) {
            // A card close is the final close of the interstitial, so it is forwarded unchanged.
            if (stateListener != null) {
                stateListener.onAdClosed(adView);
            }
        }
    }

    @Override
    public void onAdError(IAdView adView, int errorCode, Throwable errorThrowable) {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onAdError(Lcom/garleno/sdk/ui/views/IAdView;ILjava/lang/Throwable;)V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onAdError(Lcom/garleno/sdk/ui/views/IAdView;ILjava/lang/Throwable;)V");
        onAdErrorInternal(adView, errorCode, errorThrowable);
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onAdError(Lcom/garleno/sdk/ui/views/IAdView;ILjava/lang/Throwable;)V");
    }

    /**
     * Without a state listener the error is dropped and nothing else happens.
     */
    public void onAdErrorInternal(IAdView adView, int errorCode, Throwable errorThrowable) {
        if (stateListener != null) {
            stateListener.onAdError(adView, errorCode, errorThrowable);
        } else {
            return;
        }
        // Only a video error also reports the ad closed, after the error; a card error reports the
        // error alone.
        if (adView.getClass().equals(videoView.getClass())) {
            stateListener.onAdClosed(adView);
        }
    }

    @Override
    public void onAdSkipped(IAdView adView) {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onAdSkipped(Lcom/garleno/sdk/ui/views/IAdView;)V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onAdSkipped(Lcom/garleno/sdk/ui/views/IAdView;)V");
        onAdSkippedInternal(adView);
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->onAdSkipped(Lcom/garleno/sdk/ui/views/IAdView;)V");
    }

    /**
     * A video skip goes through the public onAdClosed, so it takes the same end-card or close path
     * as a finished video; skips from other classes are ignored.
     */
    public void onAdSkippedInternal(IAdView adView) {
        if (adView.getClass().equals(videoView.getClass())) {
            onAdClosed(adView);
        }
    }

    @Override
    public void requestOrientationChange(int orientation) {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->requestOrientationChange(I)V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->requestOrientationChange(I)V");
        requestOrientationChangeInternal(orientation);
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->requestOrientationChange(I)V");
    }

    /**
     * Passes a child's orientation request straight to the outer state listener.
     */
    public void requestOrientationChangeInternal(int orientation) {
        stateListener.requestOrientationChange(orientation);
    }

    @Override
    public void setAssetResolver(IAssetResolver assetResolver) {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setAssetResolver(Lcom/garleno/sdk/logic/IAssetResolver;)V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setAssetResolver(Lcom/garleno/sdk/logic/IAssetResolver;)V");
        setAssetResolverInternal(assetResolver);
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->setAssetResolver(Lcom/garleno/sdk/logic/IAssetResolver;)V");
    }

    /**
     * Both children get the same resolver, so the card can resolve assets once it is attached
     * later.
     */
    public void setAssetResolverInternal(IAssetResolver assetResolver) {
        videoView.setAssetResolver(assetResolver);
        cardView.setAssetResolver(assetResolver);
    }

    public void switchToEndCard() {
        Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->a()V");
        if (!DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->a()V");
        switchToEndCardInternal();
        instance.stopMeasure("Lcom/garleno/sdk/ui/views/InterstitialVideoAdView;->a()V");
    }

    /**
     * The video is removed first so the card, added at full size, is the frame's only child; after
     * this, back presses go to the card.
     */
    public void switchToEndCardInternal() {
        Log.d(TAG, "switchToEndCard");
        InterstitialVideoAdView.this.removeView(videoView);

        // The getParent check keeps repeated calls from adding the card twice, since Android's
        // addView throws IllegalStateException for a child that already has a parent.
        if (adItem.getCardViewModel() != null && cardView.getParent() == null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (cardView != null) {
                InterstitialVideoAdView.this.addView(cardView, params);
            }
            // The card is loaded only now, because loadAdInternal loads only the video, and then
            // it gets the device id saved by setDeviceIdInternal.
            cardView.loadAd();
            cardView.setDeviceId(deviceId);
        }
    }
}
