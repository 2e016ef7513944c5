/*
 * Hosts an in-app survey panel over the host activity. It is a full-size RelativeLayout holding a
 * floating invite button, a dimming overlay, and a container with a header, a web view and a
 * footer. After construction, a posted fetch asks the data source for survey parameters; a
 * non-empty result leads refreshSurvey to show the invite or open the panel, and setSurveyData
 * sizes the container and loads the survey content into the web view. A state field moves between
 * IDLE, INVITE_SHOWN and OPEN; the open and hide paths report viewed or hidden events to the
 * backend and notify listeners on the UI thread. The hidden flag, app id, key and base URL are
 * static, so every instance shares the values set by the latest constructor.
 */
package com.pollfish.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pollfish.queue.SurveyRequestTask;
import com.pollfish.classes.ClientConfig;
import com.pollfish.classes.SurveyData;
import com.pollfish.constants.Position;
import com.pollfish.constants.SurveyState;
import com.pollfish.graphics.BitmapDrawableUtils;
import com.pollfish.util.DensityUtils;
import com.pollfish.util.SurveyGlobals;
import com.pollfish.util.animation.ViewAnimator;
import com.pollfish.web.SurveyChromeClient;
import com.pollfish.web.SurveyWebView;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;
import com.pollfish.interfaces.SurveyCallbacks.ResponseListener;
import com.pollfish.interfaces.SurveyCallbacks.SurveyDataSource;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.PollfishFilesBridge;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Extends RelativeLayout so the invite button and overlay can be placed with parent-alignment
 * rules. buildViews, reached through initialize, has to run before the paths that show the panel,
 * because openSurveyInternal and updateLayoutParamsInternal use the container and web view without
 * building them.
 */
public class SurveyView extends RelativeLayout {
    /**
     * Static, so hiding or showing through one instance affects every instance. While it is true,
     * the invite is not animated in, openSurveyInternal does not animate the container in, and a
     * parameter fetch hides everything instead of refreshing.
     */
    private static boolean developerHidden;
    private RelativeLayout container;
    /**
     * Held weakly so this view does not keep the activity from being collected; getActivity then
     * returns null, and most paths check for that before touching the UI.
     */
    private WeakReference activityRef;
    /**
     * Only read and written by the inner classes through getRedirectDialog and setRedirectDialog.
     */
    private AlertDialog dialog = null;
    private SurveyWebView surveyWebView;
    private Button inviteButton;
    private Button overlayButton;
    /**
     * Set to true by the fetch callback when parameters arrive while the developer has not hidden
     * the panel; showPollfishInternal refreshes only when it is set.
     */
    private boolean pendingShow = false;
    private boolean statusBarPadding;
    private SurveyData surveyData;
    /**
     * Listeners are stored as given and may be null. The opened and closed ones are skipped when
     * the host activity itself implements the matching interface.
     */
    private PollfishOpenedListener openedListener;
    private PollfishClosedListener closedListener;
    private PollfishUserNotEligibleListener notEligibleListener;
    private PollfishUserRejectedSurveyListener rejectedListener;
    /**
     * Told when fetched parameters are empty, when a fetch throws, or when load errors have used
     * up their retries.
     */
    private PollfishSurveyNotAvailableListener notAvailableListener;
    /**
     * Starts null and is only read through getFallbackNotAvailableListener.
     */
    private PollfishSurveyNotAvailableListener fallbackNotAvailableListener = null;
    /**
     * The received and completed listeners are only handed to the inner classes through their
     * accessors.
     */
    private PollfishReceivedSurveyListener receivedListener = null;
    private PollfishCompletedSurveyListener completedListener = null;
    /**
     * Counts reloads started by load errors. The error listener retries while the count is below
     * 2, and the header's refresh button resets it to 0.
     */
    private int retryCount = 0;
    /**
     * A counter that only the inner classes change, through updateProgress, getProgress and
     * setState.
     */
    private int spareCount = 0;
    /**
     * Set to true when the web view runs the dismiss callback built in buildViewsInternal.
     */
    private boolean dismissed = false;
    /**
     * The last image path built by parseSurveyJsonInternal. The logo path is written first and the
     * provider image path then overwrites it.
     */
    private String cachePath;
    /**
     * Receives close actions and the web view's dismiss, and is passed to every backend request
     * built here.
     */
    private ResponseListener eventHandler;
    /**
     * Supplies the panel position, custom mode, indicator padding and screen size used by the
     * layout code.
     */
    private ClientConfig config;
    /**
     * Asked for parameters on every fetch. With a null source the fetch throws, and
     * scheduleRefreshInternal reports that as not available.
     */
    private SurveyDataSource dataSource;
    /**
     * The header and footer parts are created by buildViewsInternal and are coloured and filled
     * later by parseSurveyJsonInternal.
     */
    private RelativeLayout headerLayout;
    private TextView closeButton;
    private TextView refreshButton;
    private ProgressBar progressBar;
    private View headerDivider;
    private ImageView logoImage;
    private RelativeLayout footerLayout;
    private RelativeLayout footerContent;
    private TextView surveyText;
    private ImageView providerImage;
    /**
     * Taken from the config at construction. setSurveyDataInternal scales it by the survey's width
     * and height percentages, and stays at null without a config.
     */
    private Point screenSize = null;
    /**
     * Panel size in pixels, 1 until setSurveyDataInternal computes it. createInviteButtonInternal
     * reads both sizes to line the invite up with a full-size panel.
     */
    private int widthSize = 1;
    private int heightSize = 1;
    /**
     * Built in buildViewsInternal. It reports load errors to the retry listener and is given a
     * fullscreen listener from an inner class.
     */
    private SurveyChromeClient chromeClient;
    /**
     * Passed as the type argument of every backend request task built here.
     */
    private int sessionType = -1;
    /**
     * Static like apiKey and apiBaseUrl: the last constructed instance sets all three, and every
     * instance reads them, as do the inner classes through getAppId, getSessionMode and getHost.
     */
    private static int appId = -1;
    private static String apiKey;
    private static String apiBaseUrl;
    /**
     * Set to IDLE by the constructor and the hide paths, to INVITE_SHOWN when the invite animates
     * in, and to OPEN by openSurveyInternal. It stays null if the SDK gate stops construction
     * early.
     */
    private SurveyState state;
    /**
     * When true, neither the viewed event nor the hidden event is sent to the backend.
     */
    boolean isTest;
    /**
     * Makes openSurveyInternal report to the session viewed endpoint instead of the survey viewed
     * one.
     */
    boolean sessionMode;
    /**
     * Only returned to the inner classes, through isRedirectPromptSkipped.
     */
    boolean silent;

    /**
     * Every listener may be null; each notification path in this class checks its listener before
     * calling it.
     */
    public SurveyView(Context context, Activity activity, ClientConfig config, boolean developerHidden, ResponseListener eventHandler, SurveyDataSource dataSource, PollfishReceivedSurveyListener receivedListener, PollfishCompletedSurveyListener completedListener, PollfishOpenedListener openedListener, PollfishClosedListener closedListener, PollfishSurveyNotAvailableListener notAvailableListener, PollfishUserNotEligibleListener notEligibleListener, PollfishUserRejectedSurveyListener rejectedListener, String baseUrl, int appId, String apiKey, int type, boolean statusBarPadding, boolean test, boolean silent, boolean isSessionMode) {
        this(context, activity, config, developerHidden, eventHandler, dataSource, receivedListener, completedListener, openedListener, closedListener, notAvailableListener, notEligibleListener, rejectedListener, baseUrl, appId, apiKey, type, statusBarPadding, test, silent, isSessionMode, StartTimeStats.getInstance());
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;-><init>(Landroid/content/Context;Landroid/app/Activity;Lcom/pollfish/classes/c;ZLcom/pollfish/interfaces/a$c;Lcom/pollfish/interfaces/a$b;Lcom/pollfish/interfaces/PollfishReceivedSurveyListener;Lcom/pollfish/interfaces/PollfishCompletedSurveyListener;Lcom/pollfish/interfaces/PollfishOpenedListener;Lcom/pollfish/interfaces/PollfishClosedListener;Lcom/pollfish/interfaces/PollfishSurveyNotAvailableListener;Lcom/pollfish/interfaces/PollfishUserNotEligibleListener;Lcom/pollfish/interfaces/PollfishUserRejectedSurveyListener;Ljava/lang/String;ILjava/lang/String;IZZZZ)V");
        // ends the measurement started by the private constructor
        StartTimeStats.getInstance().stopMeasure("Lcom/pollfish/b/a;-><init>(Landroid/content/Context;Landroid/app/Activity;Lcom/pollfish/classes/c;ZLcom/pollfish/interfaces/a$c;Lcom/pollfish/interfaces/a$b;Lcom/pollfish/interfaces/PollfishReceivedSurveyListener;Lcom/pollfish/interfaces/PollfishCompletedSurveyListener;Lcom/pollfish/interfaces/PollfishOpenedListener;Lcom/pollfish/interfaces/PollfishClosedListener;Lcom/pollfish/interfaces/PollfishSurveyNotAvailableListener;Lcom/pollfish/interfaces/PollfishUserNotEligibleListener;Lcom/pollfish/interfaces/PollfishUserRejectedSurveyListener;Ljava/lang/String;ILjava/lang/String;IZZZZ)V");
    }

    /**
     * Stores the settings and listeners, resets the per-instance state, and defers the first
     * parameter fetch until construction has returned.
     */
    private SurveyView(Context context, Activity activity, ClientConfig config, boolean developerHidden, ResponseListener eventHandler, SurveyDataSource dataSource, PollfishReceivedSurveyListener receivedListener, PollfishCompletedSurveyListener completedListener, PollfishOpenedListener openedListener, PollfishClosedListener closedListener, PollfishSurveyNotAvailableListener notAvailableListener, PollfishUserNotEligibleListener notEligibleListener, PollfishUserRejectedSurveyListener rejectedListener, String baseUrl, int appId, String apiKey, int type, boolean statusBarPadding, boolean test, boolean silent, boolean isSessionMode, StartTimeStats stats) {
        super(context);
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;-><init>(Landroid/content/Context;Landroid/app/Activity;Lcom/pollfish/classes/c;ZLcom/pollfish/interfaces/a$c;Lcom/pollfish/interfaces/a$b;Lcom/pollfish/interfaces/PollfishReceivedSurveyListener;Lcom/pollfish/interfaces/PollfishCompletedSurveyListener;Lcom/pollfish/interfaces/PollfishOpenedListener;Lcom/pollfish/interfaces/PollfishClosedListener;Lcom/pollfish/interfaces/PollfishSurveyNotAvailableListener;Lcom/pollfish/interfaces/PollfishUserNotEligibleListener;Lcom/pollfish/interfaces/PollfishUserRejectedSurveyListener;Ljava/lang/String;ILjava/lang/String;IZZZZ)V");
        // when the SDK is disabled the view stays empty
        if (!DexBridge.startMeasureIfSDKEnabled("com.pollfish|Lcom/pollfish/b/a;-><init>(Landroid/content/Context;Landroid/app/Activity;Lcom/pollfish/classes/c;ZLcom/pollfish/interfaces/a$c;Lcom/pollfish/interfaces/a$b;Lcom/pollfish/interfaces/PollfishReceivedSurveyListener;Lcom/pollfish/interfaces/PollfishCompletedSurveyListener;Lcom/pollfish/interfaces/PollfishOpenedListener;Lcom/pollfish/interfaces/PollfishClosedListener;Lcom/pollfish/interfaces/PollfishSurveyNotAvailableListener;Lcom/pollfish/interfaces/PollfishUserNotEligibleListener;Lcom/pollfish/interfaces/PollfishUserRejectedSurveyListener;Ljava/lang/String;ILjava/lang/String;IZZZZ)V")) {
            return;
        }
        SurveyView.developerHidden = developerHidden;
        removeAllViews();
        // At this point the container, invite and survey data are still null, so hideAll only
        // leaves the state IDLE. Passing false also keeps it from sending a hidden event.
        hideAll(false);
        // These three are static and overwrite whatever an earlier instance set.
        apiBaseUrl = baseUrl;
        SurveyView.appId = appId;
        SurveyView.apiKey = apiKey;
        this.statusBarPadding = statusBarPadding;
        this.sessionType = type;
        this.isTest = test;
        this.silent = silent;
        this.dismissed = false;
        this.activityRef = new WeakReference(activity);
        this.openedListener = openedListener;
        this.closedListener = closedListener;
        this.notAvailableListener = notAvailableListener;
        this.notEligibleListener = notEligibleListener;
        this.rejectedListener = rejectedListener;
        this.receivedListener = receivedListener;
        this.completedListener = completedListener;
        this.inviteButton = null;
        this.overlayButton = null;
        this.pendingShow = false;
        this.sessionMode = isSessionMode;
        this.surveyData = null;
        this.eventHandler = eventHandler;
        this.dataSource = dataSource;
        this.config = config;
        // screenSize is only filled from a config. setSurveyDataInternal does nothing at all
        // without a config.
        if (this.config != null) {
            this.screenSize = this.config.getScreenSize();
        }
        // The first fetch is posted through a Handler bound to the constructing thread's looper,
        // so it runs after construction returns, and any exception it raises is dropped. Creating
        // this Handler on a thread with no Looper throws.
        this.state = SurveyState.IDLE;
        (new Handler()).post(new Runnable() {
            public void run() {
                try {
                    SurveyView.this.scheduleRefresh();
                } catch (Exception ex) {
                }

            }
        });
    }

    /**
     * Every wrapper in this class has this shape: log the call, return early or a default when the
     * SDK gate is off, and otherwise time the Internal method under its descriptor key.
     */
    private void setButtonVisible(boolean visible) {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->e(Z)V");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->e(Z)V");
        setButtonVisibleInternal(visible);
        instance.stopMeasure("Lcom/pollfish/b/a;->e(Z)V");
    }

    /**
     * With false, the click listener is dropped and the invite becomes INVISIBLE at once. With
     * true, a currently VISIBLE invite is animated with the false flag that hideSurveyInternal
     * also passes when it takes the panel away; an invite that is not visible is left as it is. A
     * null invite is never touched.
     */
    private void setButtonVisibleInternal(boolean visible) {
        if (this.inviteButton != null) {
            if (!visible) {
                this.inviteButton.setOnClickListener(null);
                this.inviteButton.setVisibility(INVISIBLE);
            } else if (this.inviteButton.getVisibility() == 0) {
                ViewAnimator.animate(this.inviteButton, this.config.getPosition(), false, 1000, null, 0);
            }

            this.requestLayout();
        }

    }

    /**
     * Only called from setSurveyDataInternal, after surveyData has been assigned and the panel
     * size computed, because the internal method reads both.
     */
    private void createInviteButton() {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->p()V");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->p()V");
        createInviteButtonInternal();
        instance.stopMeasure("Lcom/pollfish/b/a;->p()V");
    }

    /**
     * Builds the floating invite, sizes it from the indicator drawable, and places it on the
     * configured edge. If computing the layout throws, inviteButton stays null, so the next
     * setSurveyData call builds the invite again.
     */
    private void createInviteButtonInternal() {
        this.inviteButton = new Button(this.getActivity());
        // the word shown on the plain indicator
        this.inviteButton.setText("Survey");
        // generateViewId exists from API 17; older devices get -1 as the id.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                this.inviteButton.setId(generateViewId());
            } catch (Exception ex) {
            } catch (NoSuchMethodError ex) {
            }
        } else {
            this.inviteButton.setId(-1);
        }

        Drawable drawable = null;
        LayoutParams params = null;

        try {
            // The top offset starts as the status bar height. It drops to 0 when the window has
            // the fullscreen flag tested below, or when status-bar padding was not requested.
            int margin = ViewAnimator.getStatusBarHeight(this.getActivity());
            boolean isFullscreen = (this.getActivity().getWindow().getAttributes().flags & 1024) != 0;
            if (isFullscreen || !this.statusBarPadding) {
                margin = 0;
            }

            // createIndicatorDrawable fills sizes with the indicator width and height in dp, which
            // are converted to pixels for the button's layout size.
            int[] sizes = new int[]{0, 0};
            drawable = this.surveyData.createIndicatorDrawable(this.getActivity(), this.config.getPosition(), sizes);
            params = new LayoutParams(DensityUtils.dpToPx(sizes[0], this.getActivity().getApplicationContext()), DensityUtils.dpToPx(sizes[1], this.getActivity().getApplicationContext()));
            int rightMargin = 0;
            // Any position not on the left edge aligns to the parent's right. A full-width panel
            // in a wider view adds the width difference as right margin: a view width of 1200 and
            // a widthSize of 1080 give 120 px.
            if (this.config.getPosition() != Position.BOTTOM_LEFT && this.config.getPosition() != Position.TOP_LEFT && this.config.getPosition() != Position.MIDDLE_LEFT) {
                params.addRule(11);
                if (this.getWidth() - this.widthSize > 0 && this.surveyData.getWidthPercentage() == 100) {
                    rightMargin = this.getWidth() - this.widthSize;
                }
            } else {
                params.addRule(9);
            }

            // Bottom positions align to the parent's bottom, top positions sit just below the
            // status bar, and the rest are centred vertically. Each one adds the config's
            // indicator padding, converted from dp.
            if (this.config.getPosition() != Position.BOTTOM_LEFT && this.config.getPosition() != Position.BOTTOM_RIGHT) {
                if (this.config.getPosition() != Position.TOP_LEFT && this.config.getPosition() != Position.TOP_RIGHT) {
                    params.addRule(10);
                    // Centre example: height 1920, margin 72 and sizes[1] 100 give 72 + 924 - 50 =
                    // 946 px before the padding is added.
                    int topMargin = margin + (this.getHeight() - margin) / 2 - sizes[1] / 2;
                    params.setMargins(0, topMargin + (int)DensityUtils.dpToPx((float)this.config.getIndicatorPadding(), this.getActivity().getApplicationContext()), rightMargin, 0);
                } else {
                    params.addRule(10);
                    params.setMargins(0, margin + (int)DensityUtils.dpToPx((float)this.config.getIndicatorPadding(), this.getActivity().getApplicationContext()), rightMargin, 0);
                }
            } else {
                params.addRule(12);
                int totalMargin = 0;
                // A full-height panel lifts the invite so it ends where the panel ends. Height
                // 1920, margin 72 and heightSize 1800 give 48 px; a negative result is clamped to
                // 0.
                if (this.surveyData.getHeightPercentage() == 100) {
                    totalMargin = this.getHeight() - margin - this.heightSize;
                    if (totalMargin < 0) {
                        totalMargin = 0;
                    }
                }

                params.setMargins(0, margin, rightMargin, totalMargin + (int)DensityUtils.dpToPx((float)this.config.getIndicatorPadding(), this.getActivity().getApplicationContext()));
            }
        } catch (Exception ex) {
            // Discarding the button keeps a half-configured view out of the layout and makes
            // setSurveyDataInternal try again next time.
            this.inviteButton = null;
        }

        // Without a drawable, the button is neither styled nor added to this view.
        if (drawable != null) {
            if (this.inviteButton != null) {
                // setBackground is API 16. Older platforms throw NoSuchMethodError and fall back
                // to setBackgroundDrawable.
                try {
                    this.inviteButton.setBackground(drawable);
                } catch (NoSuchMethodError ex) {
                    this.inviteButton.setBackgroundDrawable(drawable);
                } catch (Exception ex) {
                }

                this.inviteButton.setVisibility(INVISIBLE);
            }

            // The invite is added once, only while it has no parent, and is left INVISIBLE until
            // showInviteButtonInternal animates it in.
            if (this.inviteButton != null && params != null) {
                if (this.inviteButton.getParent() == null && this.inviteButton != null) {
                    this.addView(this.inviteButton, params);
                }

                this.inviteButton.setVisibility(INVISIBLE);
            }
        }

    }

    /**
     * With the gate off, this returns the object DexBridge.generateEmptyObject builds rather than
     * the held activity.
     */
    private Activity getActivity() {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->q()Landroid/app/Activity;");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return (Activity) DexBridge.generateEmptyObject("Landroid/app/Activity;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->q()Landroid/app/Activity;");
        Activity activity = getActivityInternal();
        instance.stopMeasure("Lcom/pollfish/b/a;->q()Landroid/app/Activity;");
        return activity;
    }

    /**
     * Returns null when no reference was stored or when the activity has been collected.
     */
    private Activity getActivityInternal() {
        Activity activity = null;
        if (this.activityRef != null) {
            activity = (Activity)this.activityRef.get();
        }

        return activity;
    }

    /**
     * Returns the survey URL read from the JSON. The styling, images and close action are applied
     * as side effects.
     */
    public String parseSurveyJson(String surveyJson) {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->a(Ljava/lang/String;)Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->a(Ljava/lang/String;)Ljava/lang/String;");
        String url = parseSurveyJsonInternal(surveyJson);
        instance.stopMeasure("Lcom/pollfish/b/a;->a(Ljava/lang/String;)Ljava/lang/String;");
        return url;
    }

    /**
     * Reads the optional fields of the survey JSON, then colours the header, footer, progress bar
     * and divider from the survey data. It wires the close action, loads the logo and provider
     * images from the cache directory, and reattaches the web view between the header and footer.
     * It does nothing and returns null when the web view has not been built.
     */
    public String parseSurveyJsonInternal(String surveyJson) {
        String url = null;
        String providerImgPath = null;
        String surveyByTxt = null;
        String action = "";
        String rejectTitle = "";
        String rejectMessage = "";
        String rejectCancel = "";
        String rejectOk = "";
        String redirectURL = "";
        if (this.surveyWebView != null) {
            // Each key is read in its own try block, so a missing key leaves only that value at
            // its default, null or empty, and the others still load.
            if (surveyJson != null) {
                try {
                    JSONObject jsonObject = new JSONObject(surveyJson);

                    try {
                        url = jsonObject.getString("url");
                    } catch (Exception ex) {
                    }

                    String actions = null;

                    try {
                        providerImgPath = jsonObject.getString("providerImgPath");
                    } catch (Exception ex) {
                    }

                    try {
                        surveyByTxt = jsonObject.getString("surveyByTxt");
                    } catch (Exception ex) {
                    }

                    try {
                        actions = jsonObject.getString("action");
                    } catch (Exception ex) {
                    }

                    // The action value is itself JSON text and is parsed again here. Its keys
                    // supply the strings for the close action; if it cannot be parsed, the outer
                    // catch skips the remaining keys.
                    if (actions != null) {
                        jsonObject = new JSONObject(actions);

                        try {
                            action = jsonObject.getString("action");
                        } catch (Exception ex) {
                        }

                        try {
                            rejectCancel = jsonObject.getString("actionCancel");
                        } catch (Exception ex) {
                        }

                        try {
                            redirectURL = jsonObject.getString("redirectURL");
                        } catch (Exception ex) {
                        }

                        try {
                            rejectMessage = jsonObject.getString("actionDescription");
                        } catch (Exception ex) {
                        }

                        try {
                            rejectTitle = jsonObject.getString("actionTitle");
                        } catch (Exception ex) {
                        }

                        try {
                            rejectOk = jsonObject.getString("actionConfirm");
                        } catch (Exception ex) {
                        }
                    }
                } catch (Exception ex) {
                }
            }

            // The header and footer start GONE in buildViewsInternal and become visible only once
            // survey data exists. A colour string that does not parse falls back to white, which
            // is -1 as ARGB.
            if (this.surveyData != null && this.headerLayout != null) {
                this.headerLayout.setVisibility(VISIBLE);

                try {
                    this.headerLayout.setBackgroundColor(Color.parseColor(this.surveyData.getHeaderColor()));
                } catch (Exception ex) {
                    this.headerLayout.setBackgroundColor(-1);
                }
            }

            if (this.surveyData != null && this.footerLayout != null) {
                this.footerLayout.setVisibility(VISIBLE);

                try {
                    this.footerLayout.setBackgroundColor(Color.parseColor(this.surveyData.getFooterColor()));
                } catch (Exception ex) {
                    this.footerLayout.setBackgroundColor(-1);
                }
            }

            // Tint lists need API 21; below that the bar keeps its default colours.
            try {
                if (this.progressBar != null && this.surveyData != null) {
                    int progressColor = Color.parseColor(this.surveyData.getProgressColor());
                    int backgroundColor = Color.parseColor(this.surveyData.getProgressBackgroundColor());
                    if (Build.VERSION.SDK_INT >= 21) {
                        this.progressBar.setProgressTintList(ColorStateList.valueOf(progressColor));
                        this.progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(backgroundColor));
                    }
                }
            } catch (Exception ex) {
            }

            try {
                // headerDivider is the thin line at the top of the footer, and it shares the
                // progress background colour.
                if (this.headerDivider != null) {
                    this.headerDivider.setBackgroundColor(Color.parseColor(this.surveyData.getProgressBackgroundColor()));
                }
            } catch (Exception ex) {
            }

            // The refresh and close glyphs both take the survey's header text colour.
            if (this.surveyData != null && this.refreshButton != null) {
                try {
                    this.refreshButton.setTextColor(Color.parseColor(this.surveyData.getHeaderTextColor()));
                } catch (Exception ex) {
                    this.refreshButton.setBackgroundColor(-16777216);
                }
            }

            if (this.surveyData != null && this.closeButton != null) {
                try {
                    this.closeButton.setTextColor(Color.parseColor(this.surveyData.getHeaderTextColor()));
                } catch (Exception ex) {
                    this.closeButton.setBackgroundColor(-16777216);
                }

                // The action strings are copied into finals so the listener captures this parse's
                // values; a later parse installs a new listener in its place.
                final String finalAction = action;
                final String finalRejectTitle = rejectTitle;
                final String finalRejectMessage = rejectMessage;
                final String finalRejectCancel = rejectCancel;
                final String finalRejectOk = rejectOk;
                final String finalRedirectValue = redirectURL;
                this.closeButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // A non-empty action goes to the event handler together with its title,
                        // message, button labels and redirect. With no action or no handler, the
                        // panel hides and a hidden event is sent.
                        if (finalAction != null && finalAction.length() > 0 && eventHandler != null) {
                            eventHandler.onSurveyAction(finalAction, finalRejectTitle, finalRejectMessage, finalRejectCancel, finalRejectOk, finalRedirectValue);
                        } else {
                            SurveyView.this.hideSurvey(true, true);
                        }
                    }
                });
            }

            // Images are read from a fixed folder under the app cache directory, joined with the
            // path taken from the survey data or the JSON.
            if (this.logoImage != null) {
                try {
                    if (this.getActivity() != null) {
                        this.cachePath = this.getActivity().getApplicationContext().getCacheDir().getAbsolutePath() + "/pollfish_cache" + this.surveyData.getLogoPath();
                    }
                } catch (Exception ex) {
                }

                File imageFile = new File(this.cachePath);
                // A file that is missing or cannot be decoded leaves the image view unchanged.
                if (PollfishFilesBridge.fileExists(imageFile)) {
                    Bitmap bitmap = null;

                    try {
                        InputStream is = PollfishFilesBridge.fileInputStreamCtor(this.cachePath);
                        bitmap = BitmapFactory.decodeStream(is);
                    } catch (Exception ex) {
                    }

                    if (bitmap != null) {
                        Drawable background = null;

                        try {
                            background = BitmapDrawableUtils.toDrawable(this.getActivity(), bitmap);
                        } catch (Exception ex) {
                        }

                        if (background != null) {
                            this.logoImage.setImageDrawable(background);
                            this.logoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                    }
                }
            }

            boolean loadedImage = false;
            if (this.providerImage != null && providerImgPath != null && providerImgPath.length() > 0) {
                // A leading ./ becomes /, so ./img/p.png turns into /img/p.png before it is
                // appended to the cache folder. replaceFirst treats its pattern as a regex, but
                // the startsWith check makes the leading pair the first match.
                if (providerImgPath.startsWith("./")) {
                    providerImgPath = providerImgPath.replaceFirst("./", "/");
                }

                try {
                    if (this.getActivity() != null) {
                        this.cachePath = this.getActivity().getApplicationContext().getCacheDir().getAbsolutePath() + "/pollfish_cache" + providerImgPath;
                    }
                } catch (Exception ex) {
                }

                File imgFile = new File(this.cachePath);
                if (PollfishFilesBridge.fileExists(imgFile)) {
                    Bitmap bitmap = null;

                    try {
                        InputStream is = PollfishFilesBridge.fileInputStreamCtor(this.cachePath);
                        bitmap = BitmapFactory.decodeStream(is);
                    } catch (Exception ex) {
                    }

                    if (bitmap != null) {
                        Drawable background = null;

                        try {
                            background = BitmapDrawableUtils.toDrawable(this.getActivity(), bitmap);
                        } catch (Exception ex) {
                        }

                        if (background != null) {
                            this.providerImage.setImageDrawable(background);
                            this.providerImage.setScaleType(ImageView.ScaleType.FIT_START);
                            // The footer caption is set only when the provider image loads, so the
                            // text and the image appear together.
                            if (this.surveyText != null) {
                                this.surveyText.setText(surveyByTxt);

                                try {
                                    this.surveyText.setTextColor(Color.parseColor(this.surveyData.getFooterTextColor()));
                                } catch (Exception ex) {
                                    this.surveyText.setBackgroundColor(-16777216);
                                }
                            }

                            loadedImage = true;
                        }
                    }
                }
            }

            // The footer stays visible only when the provider image has loaded; otherwise it
            // leaves the layout and the web view grows into its space.
            if (!loadedImage) {
                this.footerLayout.setVisibility(GONE);
            }

            // The web view's existing params are reused. Rule 3 places it below the header and
            // rule 2 above the footer, which are RelativeLayout's BELOW and ABOVE, before the
            // container applies them.
            LayoutParams params = (LayoutParams)this.surveyWebView.getLayoutParams();
            if (this.headerLayout != null) {
                params.addRule(3, this.headerLayout.getId());
            }

            params.addRule(8);
            if (this.footerLayout != null) {
                params.addRule(2, this.footerLayout.getId());
            }

            this.container.updateViewLayout(this.surveyWebView, params);
        }

        return url;
    }

    /**
     * Acts on a close action handed to the event handler: a redirect asks first, any other action
     * hides the survey.
     */
    public void onSurveyAction(String action, String title, String message, String cancel, String ok, String redirectURL) {
        // Builds the inner action listener with the given strings and runs its click at once,
        // passing this view as the clicked view.
        new SurveyView$13(this, action, title, message, cancel, ok, redirectURL).onClick(this);
    }

    public void initialize() {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->a()V");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->a()V");
        initializeInternal();
        instance.stopMeasure("Lcom/pollfish/b/a;->a()V");
    }

    /**
     * Needs a live activity and a config, and builds the views only while the container is null.
     * If building throws, the web view and container are cleared, so a later initialize tries
     * again.
     */
    public void initializeInternal() {
        if (this.getActivity() != null && this.config != null) {
            try {
                if (this.container == null) {
                    this.buildViews();
                }
            } catch (Exception ex) {
                this.surveyWebView = null;
                this.container = null;
            }
        }

    }

    /**
     * With the SDK gate off, the data is ignored and nothing is stored.
     */
    public void setSurveyData(SurveyData surveyData) {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->a(Lcom/pollfish/classes/b;)V");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->a(Lcom/pollfish/classes/b;)V");
        setSurveyDataInternal(surveyData);
        instance.stopMeasure("Lcom/pollfish/b/a;->a(Lcom/pollfish/classes/b;)V");
    }

    /**
     * Stores the survey, sizes the panel from its percentages, creates the invite outside custom
     * mode, places the container on the configured side, and loads the survey content. It returns
     * silently without an activity, a config or data.
     */
    public void setSurveyDataInternal(SurveyData surveyData) {
        if (this.getActivity() != null && this.config != null && surveyData != null) {
            this.surveyData = surveyData;

            // The sizes are computed before the invite is created because
            // createInviteButtonInternal reads them. For example, 80% of 1080 px is 864 px, and
            // 75% of 1920 px less a 72 px status bar is 75 * 1848 / 100 = 1386 px.
            try {
                int margin = ViewAnimator.getStatusBarHeight(this.getActivity());
                this.widthSize = surveyData.getWidthPercentage() * this.screenSize.x / 100;
                this.heightSize = surveyData.getHeightPercentage() * (this.screenSize.y - margin) / 100;
            } catch (Exception ex) {
            }

            // Custom mode never gets an invite. Otherwise the invite is built once and then
            // reused.
            if (!this.config.isCustomMode() && this.inviteButton == null) {
                this.createInviteButton();
            }

            // The sizes are recomputed with the same inputs. When screenSize is null this block
            // throws before the layout step, so the container keeps its old params and no content
            // loads.
            try {
                int margin = ViewAnimator.getStatusBarHeight(this.getActivity());
                this.widthSize = surveyData.getWidthPercentage() * this.screenSize.x / 100;
                this.heightSize = surveyData.getHeightPercentage() * (this.screenSize.y - margin) / 100;
                if (this.container != null) {
                    // In a fullscreen window, the panel is not pushed below a status bar.
                    boolean isFullscreen = (this.getActivity().getWindow().getAttributes().flags & 1024) != 0;
                    if (isFullscreen) {
                        margin = 0;
                    }

                    LayoutParams params = new LayoutParams(this.widthSize, this.heightSize);
                    // Right-hand positions align to the parent's right and add the width
                    // difference as right margin only for a full-width panel; every other position
                    // aligns left.
                    if (this.config.getPosition() != Position.TOP_RIGHT && this.config.getPosition() != Position.BOTTOM_RIGHT && this.config.getPosition() != Position.MIDDLE_RIGHT) {
                        params.addRule(9);
                    } else {
                        params.addRule(11);
                        if (this.getWidth() - this.widthSize > 0) {
                            if (surveyData.getWidthPercentage() == 100) {
                                params.rightMargin = this.getWidth() - this.widthSize;
                            } else {
                                params.rightMargin = 0;
                            }
                        }
                    }

                    // When the panel fits, a full-height panel starts right under the status bar
                    // and any other one is centred: height 1920, margin 72 and heightSize 1386
                    // give 72 + 924 - 693 = 303 px. When it does not fit, it aligns to the bottom.
                    if (this.getHeight() - margin - this.heightSize > 0) {
                        if (surveyData.getHeightPercentage() == 100) {
                            params.topMargin = margin;
                        } else {
                            params.topMargin = margin + (this.getHeight() - margin) / 2 - this.heightSize / 2;
                        }
                    } else {
                        params.addRule(12);
                    }

                    // The parameter fetch is only posted here, so it runs after the survey content
                    // has started loading.
                    this.updateViewLayout(this.container, params);
                    this.scheduleRefresh();
                    this.surveyWebView.loadSurvey(surveyData.getSurveyContent());
                }
            } catch (Exception ex) {
            }

        }
    }

    public void updateLayoutParams(boolean hasLink) {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->a(Z)V");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->a(Z)V");
        updateLayoutParamsInternal(hasLink);
        instance.stopMeasure("Lcom/pollfish/b/a;->a(Z)V");
    }

    /**
     * Always hides the footer, and hides the header unless hasLink is true. It then drops the
     * matching attachment rules so the web view takes over the freed space.
     */
    public void updateLayoutParamsInternal(boolean hasLink) {
        LayoutParams params = (LayoutParams)this.surveyWebView.getLayoutParams();
        if (!hasLink && this.headerLayout != null) {
            this.headerLayout.setVisibility(GONE);
        }

        if (this.footerLayout != null) {
            this.footerLayout.setVisibility(GONE);
        }

        if (params != null) {
            // removeRule exists from API 17; elsewhere a rule is cleared by setting its anchor to
            // 0.
            if (Build.VERSION.SDK_INT >= 17) {
                try {
                    params.removeRule(2);
                    if (!hasLink) {
                        params.removeRule(3);
                    }
                } catch (Exception ex) {
                    if (!hasLink) {
                        params.addRule(3, 0);
                    }

                    params.addRule(2, 0);
                } catch (NoSuchMethodError ex) {
                    if (!hasLink) {
                        params.addRule(3, 0);
                    }

                    params.addRule(2, 0);
                }
            } else {
                if (!hasLink) {
                    params.addRule(3, 0);
                }

                params.addRule(2, 0);
            }

            this.container.updateViewLayout(this.surveyWebView, params);
        }

    }

    public void hideSurvey(boolean withAnimation, boolean run) {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->a(ZZ)V");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->a(ZZ)V");
        hideSurveyInternal(withAnimation, run);
        instance.stopMeasure("Lcom/pollfish/b/a;->a(ZZ)V");
    }

    /**
     * Sends a hidden event unless in test mode, without data, or with run false. Then, only if the
     * panel is OPEN, it returns the state to IDLE, restores or hides the invite, notifies the
     * closed listener, and takes the container and overlay away; otherwise only the focus change
     * happens.
     */
    public void hideSurveyInternal(boolean withAnimation, boolean run) {
        // run serves as the reporting switch: hideAll passes its forced flag, and the
        // constructor's hideAll(false) sends nothing.
        if (!this.isTest && this.surveyData != null && this.config != null && run) {
            (new SurveyRequestTask(this.config, apiBaseUrl + "/v2/device/set/survey/hidden", appId, apiKey, null, this.eventHandler, this.getActivity(), false, null, this.surveyData, null, null, this.sessionType, null)).executeTask(new Void[0]);
        }

        // Undoes the touch-mode focus that openSurveyInternal requested.
        this.setFocusableInTouchMode(false);
        if (this.container != null && this.state == SurveyState.OPEN) {
            if (this.overlayButton != null) {
                this.overlayButton.setOnClickListener(null);
            }

            if (this.container != null) {
                this.state = SurveyState.IDLE;
                // In custom mode the invite stays hidden. Otherwise it comes back so the user can
                // reopen the panel, unless the survey says to skip display.
                if (this.config.isCustomMode()) {
                    this.setButtonVisible(false);
                } else if (this.surveyData != null && !this.surveyData.shouldSkipDisplay()) {
                    this.showInviteButton();
                }

                // An activity that implements the closed-listener interface is called instead of
                // the stored listener, never both. The call is posted to the UI thread, and the
                // activity is looked up again when it runs.
                if (this.getActivity() != null && this.getActivity() instanceof PollfishClosedListener) {
                    this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (SurveyView.this.getActivity() instanceof PollfishClosedListener) {
                                ((PollfishClosedListener) SurveyView.this.getActivity()).onPollfishClosed();
                            }

                        }
                    });
                } else if (this.closedListener != null && this.getActivity() != null) {
                    this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (SurveyView.this.closedListener != null) {
                                SurveyView.this.closedListener.onPollfishClosed();
                            }

                        }
                    });
                }

                // With animation, the container slides out through ViewAnimator; without it, the
                // container becomes INVISIBLE at once. The overlay is then hidden as well.
                if (withAnimation) {
                    if (this.container.getVisibility() == 0) {
                        ViewAnimator.animate(this.container, this.config.getPosition(), false, 1000, null, 0);
                    }
                } else if (this.container.getVisibility() == 0) {
                    this.container.setVisibility(INVISIBLE);
                }

                if (this.overlayButton.getVisibility() == 0) {
                    this.overlayButton.setVisibility(INVISIBLE);
                }

                // Clearing focus is handed to DensityUtils.runOnMainThread with no delay instead
                // of being done inline.
                Runnable callback = new Runnable() {
                    public void run() {
                        if (SurveyView.this.container != null) {
                            SurveyView.this.container.clearFocus();
                        }

                    }
                };
                if (this.getActivity() != null) {
                    DensityUtils.runOnMainThread(this.getActivity().getApplicationContext(), callback, 0);
                }
            }
        }

    }

    public void showInviteButton() {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->b()V");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->b()V");
        showInviteButtonInternal();
        instance.stopMeasure("Lcom/pollfish/b/a;->b()V");
    }

    /**
     * Custom mode opens the panel directly. When an invite exists, the panel is not open and the
     * developer has not hidden it, the invite animates in with a click listener that opens the
     * panel, and the state becomes INVITE_SHOWN. A survey flagged to skip display does nothing.
     */
    public void showInviteButtonInternal() {
        if (this.surveyData != null && !this.surveyData.shouldSkipDisplay()) {
            if (this.config.isCustomMode()) {
                this.openSurvey();
            }

            if (this.inviteButton != null && (this.container == null || this.state != SurveyState.OPEN || this.state == SurveyState.INVITE_SHOWN) && !developerHidden) {
                try {
                    ViewAnimator.animate(this.inviteButton, this.config.getPosition(), true, 1000, new InviteClickListener(), 0);
                    this.state = SurveyState.INVITE_SHOWN;
                    this.inviteButton.bringToFront();
                    // Bringing the invite to the front and invalidating its parent keeps it above
                    // the other children. If anything here throws, the state stays as it was.
                    this.inviteButton.getParent().requestLayout();
                    ((View)this.inviteButton.getParent()).invalidate();
                } catch (Exception ex) {
                }
            }

        }
    }

    public void hideAll(boolean forced) {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->b(Z)V");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->b(Z)V");
        hideAllInternal(forced);
        instance.stopMeasure("Lcom/pollfish/b/a;->b(Z)V");
    }

    /**
     * forced is passed on as hideSurvey's reporting switch, so only forced hides send a hidden
     * event. The state becomes IDLE even when the panel was not open.
     */
    public void hideAllInternal(boolean forced) {
        try {
            this.hideSurvey(false, forced);
            this.setButtonVisible(false);
            this.state = SurveyState.IDLE;
        } catch (Exception ex) {
        }

    }

    public void openSurvey() {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->c()V");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->c()V");
        openSurveyInternal();
        instance.stopMeasure("Lcom/pollfish/b/a;->c()V");
    }

    /**
     * Tells the web view the survey opened, reports the view to the backend, and moves the invite
     * out. If the panel is not already open, it marks it OPEN, notifies the listener, adds the
     * dimming overlay and animates the container in. With the developer's hidden flag set, the
     * state still becomes OPEN but the container is not animated in.
     */
    public void openSurveyInternal() {
        if (this.surveyWebView != null) {
            this.surveyWebView.onSurveyOpened();
        }

        // Test mode skips the report. Session mode picks the session endpoint, giving the base URL
        // plus /v2/device/set/session/viewed.
        if (this.surveyData != null && !this.isTest && this.config != null) {
            String urlVal = apiBaseUrl + "/v2";
            if (this.sessionMode) {
                urlVal = urlVal + "/device/set/session/viewed";
            } else {
                urlVal = urlVal + "/device/set/survey/viewed";
            }

            SurveyRequestTask requestTask = new SurveyRequestTask(this.config, urlVal, appId, apiKey, null, this.eventHandler, this.getActivity(), false, null, this.surveyData, null, null, this.sessionType, null);
            requestTask.executeTask(new Void[0]);
        }

        // Outside custom mode, true animates a visible invite away now that the panel takes over;
        // custom mode hides the invite outright.
        if (!this.config.isCustomMode()) {
            this.setButtonVisible(true);
        } else {
            this.setButtonVisible(false);
        }

        // A built container that is already OPEN skips the rest, so the opened listener fires once
        // per opening.
        if (this.container == null || this.state != SurveyState.OPEN) {
            this.state = SurveyState.OPEN;
            if (this.surveyData != null && !this.surveyData.shouldSkipDisplay()) {
                if (this.getActivity() != null && this.getActivity() instanceof PollfishOpenedListener) {
                    this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (SurveyView.this.getActivity() instanceof PollfishOpenedListener) {
                                ((PollfishOpenedListener) SurveyView.this.getActivity()).onPollfishOpened();
                            }

                        }
                    });
                } else if (this.openedListener != null && this.getActivity() != null) {
                    this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (SurveyView.this.openedListener != null) {
                                SurveyView.this.openedListener.onPollfishOpened();
                            }

                        }
                    });
                }

                // The overlay is a full-size button created once and then reused. It covers the
                // app behind the panel and takes the taps that land outside it.
                if (this.overlayButton == null) {
                    LayoutParams params = new LayoutParams(-1, -1);
                    this.overlayButton = new Button(this.getActivity());
                    if (Build.VERSION.SDK_INT >= 17) {
                        try {
                            this.overlayButton.setId(generateViewId());
                        } catch (Exception ex) {
                        } catch (NoSuchMethodError ex) {
                        }
                    } else {
                        this.overlayButton.setId(-1);
                    }

                    // A colour string the parser rejects throws IllegalArgumentException, and the
                    // fixed translucent fallback colour is used instead.
                    try {
                        DensityUtils.prepareContext(this.getActivity());
                        this.overlayButton.setBackgroundColor(Color.parseColor(this.surveyData.getOverlayColor()));
                    } catch (IllegalArgumentException ex) {
                        this.overlayButton.setBackgroundColor(Color.parseColor("#55000000"));
                    }

                    if (this.overlayButton != null) {
                        this.addView(this.overlayButton, params);
                    }
                }

                // Tapping the overlay closes the panel and reports it hidden, the same as the
                // default close button.
                this.overlayButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (SurveyView.this.container != null) {
                            SurveyView.this.hideSurvey(true, true);
                            if (SurveyView.this.overlayButton != null) {
                                SurveyView.this.overlayButton.setVisibility(INVISIBLE);
                            }
                        }

                    }
                });
                // Taking focus in touch mode lets onKeyDown receive the back key while the panel
                // is open.
                if (!developerHidden) {
                    this.setFocusableInTouchMode(true);
                    this.requestFocus();

                    // If the animation throws, the container and the overlay are simply made
                    // VISIBLE.
                    try {
                        ViewAnimator.animate(this.container, this.config.getPosition(), true, 1000, null, 0);
                    } catch (Exception ex) {
                        if (this.container != null) {
                            this.container.setVisibility(VISIBLE);
                        }

                        if (this.overlayButton != null) {
                            this.overlayButton.setVisibility(VISIBLE);
                        }
                    }

                    if (this.overlayButton != null && this.overlayButton.getVisibility() == INVISIBLE) {
                        this.overlayButton.setVisibility(VISIBLE);
                    }

                    // The container is raised above the overlay in child order and, where
                    // supported, in elevation, 30 against 0. setTranslationZ is API 21, so older
                    // devices throw NoSuchMethodError, which is ignored.
                    this.container.bringToFront();

                    try {
                        this.container.setTranslationZ(30.0F);
                        this.overlayButton.setTranslationZ(0.0F);
                    } catch (NoSuchMethodError ex) {
                    } catch (Exception ex) {
                    }

                    // Web view focus is handed to DensityUtils.runOnMainThread with no delay
                    // instead of being requested inline.
                    Runnable callback = new Runnable() {
                        public void run() {
                            if (SurveyView.this.surveyWebView != null) {
                                SurveyView.this.surveyWebView.requestFocus();
                            }

                        }
                    };
                    if (this.getActivity() != null) {
                        DensityUtils.runOnMainThread(this.getActivity().getApplicationContext(), callback, 0);
                    }
                }

            }
        }
    }

    public void setHidden(boolean isHidden) {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->c(Z)V");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->c(Z)V");
        setHiddenInternal(isHidden);
        instance.stopMeasure("Lcom/pollfish/b/a;->c(Z)V");
    }

    /**
     * Only flips the static flag. The actual hiding or showing happens in hidePollfishInternal,
     * showPollfishInternal and the parameter fetch.
     */
    public void setHiddenInternal(boolean isHidden) {
        developerHidden = isHidden;
    }

    public void refreshSurvey() {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->d()V");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->d()V");
        refreshSurveyInternal();
        instance.stopMeasure("Lcom/pollfish/b/a;->d()V");
    }

    /**
     * Chooses what to show from the mode: custom mode opens the panel, display mode 0 shows the
     * invite, and any other display mode opens directly. Nothing happens before survey data
     * exists, or when the panel is already OPEN or the invite is already shown.
     */
    public void refreshSurveyInternal() {
        if (this.surveyData != null) {
            boolean inviteEnabled = this.config.isCustomMode();

            try {
                if (inviteEnabled) {
                    if (this.state != SurveyState.OPEN && this.state != SurveyState.INVITE_SHOWN) {
                        this.openSurvey();
                    }
                } else if (this.surveyData.getDisplayMode() == 0 && this.state != SurveyState.INVITE_SHOWN && this.state != SurveyState.OPEN) {
                    this.showInviteButton();
                } else if (this.state != SurveyState.OPEN && this.state != SurveyState.INVITE_SHOWN) {
                    this.openSurvey();
                }
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Returns false when the gate is off, the same answer as when nothing is open.
     */
    public boolean closeIfOpen(boolean reload) {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->d(Z)Z");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->d(Z)Z");
        boolean wasOpen = closeIfOpenInternal(reload);
        instance.stopMeasure("Lcom/pollfish/b/a;->d(Z)Z");
        return wasOpen;
    }

    /**
     * Reports whether the panel is OPEN. With reload true it also hides the panel and sends the
     * hidden event; a failed hide still returns true.
     */
    public boolean closeIfOpenInternal(boolean reload) {
        if (this.state == SurveyState.OPEN) {
            if (reload) {
                try {
                    this.hideSurvey(true, true);
                } catch (Exception ex) {
                }
            }

            return true;
        }

        return false;
    }

    public void buildViews() {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->e()V");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->e()V");
        buildViewsInternal();
        instance.stopMeasure("Lcom/pollfish/b/a;->e()V");
    }

    /**
     * Builds the panel once. A container gets a 63 dp header (close button, refresh button, logo
     * and a 2 dp progress bar), a 40 dp footer (divider line, caption and provider image), and the
     * web view between them. The container is added to this view and left hidden until a survey
     * arrives.
     */
    public void buildViewsInternal() {
        LinearLayout.LayoutParams params;
        try {
            // CookieSyncManager is only created below API 21, and failures there are ignored.
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.createInstance(this.getActivity());
            }
        } catch (NoSuchMethodError ex) {
        } catch (Exception ex) {
        }

        try {
            // CookieManager is process-wide, so accepting cookies, file-scheme cookies included,
            // applies to every web view in the app.
            if (Build.VERSION.SDK_INT >= 12) {
                CookieManager.setAcceptFileSchemeCookies(true);
                CookieManager.getInstance().setAcceptCookie(true);
            }
        } catch (NoSuchMethodError ex) {
        } catch (Exception ex) {
        }

        this.container = new RelativeLayout(this.getActivity());
        // The runnable is the web view's dismiss callback. It marks this view dismissed and calls
        // the event handler with null for every action field.
        this.surveyWebView = new SurveyWebView(this.getActivity(), new Runnable() {
            public void run() {
                SurveyView.this.dismissed = true;
                if (SurveyView.this.eventHandler != null) {
                    SurveyView.this.eventHandler.onSurveyAction(null, null, null, null, null, null);
                }

            }
        });
        // the survey page calls the panel through this bridge
        this.surveyWebView.addJavascriptInterface(new SurveyView$2(this), "Pollfish");
        LayoutParams layoutParams = new LayoutParams(-1, -1);
        this.container.setBackgroundColor(0);
        if (this.headerLayout == null) {
            this.headerLayout = new RelativeLayout(this.getActivity());
        }

        // The header aligns to the top of the container with a fixed 63 dp height.
        LayoutParams headerParams = new LayoutParams(-1, (int)DensityUtils.dpToPx(63.0F, this.getActivity()));
        headerParams.addRule(10);
        this.headerLayout.setLayoutParams(headerParams);
        // The id matters because the web view's BELOW rule refers to it.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                this.headerLayout.setId(generateViewId());
            } catch (Exception ex) {
            } catch (NoSuchMethodError ex) {
            }
        } else {
            this.headerLayout.setId(-1);
        }

        if (this.headerLayout != null) {
            this.container.addView(this.headerLayout, headerParams);
        }

        if (this.closeButton == null) {
            this.closeButton = new TextView(this.getActivity());
        }

        if (this.refreshButton == null) {
            this.refreshButton = new TextView(this.getActivity());
        }

        params = new LinearLayout.LayoutParams(-2, -1);
        // This default listener only hides the panel. parseSurveyJsonInternal later replaces it
        // with one that can route a close action to the event handler.
        this.closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SurveyView.this.hideSurvey(true, true);
            }
        });
        this.closeButton.setText("x");
        this.closeButton.setBackgroundColor(0);
        this.closeButton.setGravity(16);
        this.closeButton.setTextSize(1, 20.0F);
        this.closeButton.setPadding((int)DensityUtils.dpToPx(14.0F, this.getActivity()), (int)DensityUtils.dpToPx(8.0F, this.getActivity()), (int)DensityUtils.dpToPx(12.0F, this.getActivity()), (int)DensityUtils.dpToPx(12.0F, this.getActivity()));
        params.setMargins((int)DensityUtils.dpToPx(1.0F, this.getActivity()), (int)DensityUtils.dpToPx(1.0F, this.getActivity()), (int)DensityUtils.dpToPx(1.0F, this.getActivity()), (int)DensityUtils.dpToPx(1.0F, this.getActivity()));
        if (this.closeButton != null) {
            this.headerLayout.addView(this.closeButton, params);
        }

        this.refreshButton.setText(Html.fromHtml("&#x21bb;"));
        this.refreshButton.setTypeface(null, 1);
        this.refreshButton.setBackgroundColor(0);
        this.refreshButton.setGravity(16);
        this.refreshButton.setTextSize(1, 20.0F);
        this.refreshButton.setPadding((int)DensityUtils.dpToPx(14.0F, this.getActivity()), (int)DensityUtils.dpToPx(8.0F, this.getActivity()), (int)DensityUtils.dpToPx(12.0F, this.getActivity()), (int)DensityUtils.dpToPx(12.0F, this.getActivity()));
        // Refresh starts a new parameter fetch with a fresh budget of two load-error retries.
        this.refreshButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SurveyView.this.retryCount = 0;
                SurveyView.this.scheduleRefresh();
            }
        });
        // These params place the refresh glyph at the header's right edge, while the close button
        // keeps the default left placement.
        LayoutParams closeParams = new LayoutParams(-2, -1);
        closeParams.setMargins((int)DensityUtils.dpToPx(1.0F, this.getActivity()), (int)DensityUtils.dpToPx(1.0F, this.getActivity()), (int)DensityUtils.dpToPx(1.0F, this.getActivity()), (int)DensityUtils.dpToPx(1.0F, this.getActivity()));
        closeParams.addRule(11);

        try {
            this.refreshButton.setId(generateViewId());
        } catch (Exception ex) {
        } catch (NoSuchMethodError ex) {
        }

        if (this.refreshButton != null) {
            this.headerLayout.addView(this.refreshButton, closeParams);
        }

        if (this.logoImage == null) {
            this.logoImage = new ImageView(this.getActivity());
        }

        // The logo is centred in the header within a 35 dp band with 4 dp margins.
        LayoutParams logoParams = new LayoutParams(-1, (int)DensityUtils.dpToPx(35.0F, this.getActivity()));
        this.logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.logoImage.setAdjustViewBounds(true);
        logoParams.addRule(13);
        logoParams.setMargins((int)DensityUtils.dpToPx(4.0F, this.getActivity()), (int)DensityUtils.dpToPx(4.0F, this.getActivity()), (int)DensityUtils.dpToPx(4.0F, this.getActivity()), (int)DensityUtils.dpToPx(4.0F, this.getActivity()));
        this.headerLayout.setGravity(16);
        if (this.logoImage != null) {
            this.headerLayout.addView(this.logoImage, logoParams);
        }

        // The 2 dp horizontal progress bar runs along the bottom of the header.
        logoParams = new LayoutParams(-1, (int)DensityUtils.dpToPx(2.0F, this.getActivity()));
        if (this.progressBar == null) {
            try {
                this.progressBar = new ProgressBar(this.getActivity(), null, android.R.attr.progressBarStyleHorizontal);
            } catch (Exception ex) {
            }
        }

        logoParams.addRule(12);
        if (this.progressBar != null) {
            this.headerLayout.addView(this.progressBar, logoParams);
        }

        if (this.footerLayout == null) {
            this.footerLayout = new RelativeLayout(this.getActivity());
        }

        // The footer is pinned to the container's bottom at 40 dp high, and its id is what the web
        // view's ABOVE rule refers to.
        LayoutParams footerParams = new LayoutParams(-1, (int)DensityUtils.dpToPx(40.0F, this.getActivity()));
        footerParams.addRule(12);
        footerParams.addRule(13);
        this.footerLayout.setLayoutParams(footerParams);

        try {
            this.footerLayout.setId(generateViewId());
        } catch (Exception ex) {
        } catch (NoSuchMethodError ex) {
        }

        if (this.footerLayout != null) {
            this.container.addView(this.footerLayout, footerParams);
        }

        // Despite its name, headerDivider goes into the footer as a 2 dp line along the footer's
        // top edge.
        logoParams = new LayoutParams(-1, (int)DensityUtils.dpToPx(2.0F, this.getActivity()));
        if (this.headerDivider == null) {
            this.headerDivider = new View(this.getActivity());
        }

        logoParams.addRule(10);
        if (this.headerDivider != null) {
            this.footerLayout.addView(this.headerDivider, logoParams);
        }

        if (this.footerContent == null) {
            this.footerContent = new RelativeLayout(this.getActivity());
        }

        if (Build.VERSION.SDK_INT >= 17) {
            try {
                this.footerContent.setId(generateViewId());
            } catch (Exception ex) {
            } catch (NoSuchMethodError ex) {
            }
        } else {
            this.footerContent.setId(-1);
        }

        LayoutParams contentParams = new LayoutParams(-1, -1);
        footerParams.addRule(13, -1);
        this.footerContent.setGravity(17);
        this.footerContent.setBackgroundColor(0);
        this.footerContent.setLayoutParams(contentParams);
        if (this.surveyText == null) {
            this.surveyText = new TextView(this.getActivity());
        }

        if (Build.VERSION.SDK_INT >= 17) {
            try {
                this.surveyText.setId(generateViewId());
            } catch (Exception ex) {
            } catch (NoSuchMethodError ex) {
            }
        } else {
            this.surveyText.setId(-1);
        }

        // The caption is vertically centred with 6 dp margins. The 24 dp high provider image is
        // placed to its right, using the caption's id, so the two read as one line.
        LayoutParams testParams = new LayoutParams(-2, -2);
        testParams.addRule(15);
        testParams.addRule(5);
        testParams.setMargins((int)DensityUtils.dpToPx(6.0F, this.getActivity()), (int)DensityUtils.dpToPx(6.0F, this.getActivity()), (int)DensityUtils.dpToPx(6.0F, this.getActivity()), (int)DensityUtils.dpToPx(6.0F, this.getActivity()));
        if (this.providerImage == null) {
            this.providerImage = new ImageView(this.getActivity());
        }

        LayoutParams imageParams = new LayoutParams(-2, (int)DensityUtils.dpToPx(24.0F, this.getActivity()));
        this.providerImage.setScaleType(ImageView.ScaleType.FIT_START);
        this.providerImage.setAdjustViewBounds(true);
        this.providerImage.setBackgroundColor(0);
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                this.providerImage.setId(generateViewId());
            } catch (Exception ex) {
            } catch (NoSuchMethodError ex) {
            }
        } else {
            this.providerImage.setId(-1);
        }

        if (this.surveyText != null) {
            this.footerContent.addView(this.surveyText, testParams);
        }

        imageParams.addRule(15);
        imageParams.addRule(1, this.surveyText.getId());
        imageParams.setMargins((int)DensityUtils.dpToPx(2.0F, this.getActivity()), 0, 0, 0);
        this.providerImage.setLayoutParams(imageParams);
        if (this.providerImage != null) {
            this.footerContent.addView(this.providerImage, imageParams);
        }

        if (this.footerContent != null) {
            this.footerLayout.addView(this.footerContent, contentParams);
        }

        // The web view fills the space between the header and footer; while both are GONE it fills
        // the whole container.
        testParams = new LayoutParams(-1, -1);
        testParams.addRule(3, this.headerLayout.getId());
        testParams.addRule(8);
        testParams.addRule(2, this.footerLayout.getId());
        if (this.surveyWebView != null) {
            this.container.addView(this.surveyWebView, testParams);
        }

        // Kept GONE until parseSurveyJsonInternal has survey data to colour them.
        this.headerLayout.setVisibility(GONE);
        this.footerLayout.setVisibility(GONE);
        if (this.container != null) {
            this.addView(this.container, layoutParams);
        }

        // A plain white full-size view that is handed to the chrome client together with the web
        // view.
        params = new LinearLayout.LayoutParams(-1, -1);
        View cv = new View(this.getActivity());
        cv.setLayoutParams(params);
        cv.setBackgroundColor(-1);
        this.chromeClient = new SurveyChromeClient(this.getActivity(), this, cv, this.surveyWebView);
        // A load error starts up to two further fetches, and the error after that reports the
        // survey as not available. Starting from 0, the first error retries with the count at 1,
        // the second at 2, and the third notifies.
        this.chromeClient.setOnLoadErrorListener(new Runnable() {
            public void run() {
                if (SurveyView.this.retryCount < 2) {
                    ++SurveyView.this.retryCount;
                    SurveyView.this.scheduleRefresh();
                } else if (SurveyView.this.notAvailableListener != null) {
                    SurveyView.this.notAvailableListener.onPollfishSurveyNotAvailable();
                }

            }
        });
        this.chromeClient.setFullscreenListener(new SurveyView$5(this));
        this.surveyWebView.setWebChromeClient(this.chromeClient);
        this.surveyWebView.configure();
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                this.surveyWebView.setId(generateViewId());
            } catch (Exception ex) {
            } catch (NoSuchMethodError ex) {
            }
        } else {
            this.surveyWebView.setId(-1);
        }

        if (Build.VERSION.SDK_INT >= 17) {
            try {
                this.container.setId(generateViewId());
            } catch (Exception ex) {
            } catch (NoSuchMethodError ex) {
            }
        } else {
            this.container.setId(-1);
        }

        // The container stays INVISIBLE until openSurveyInternal animates it in.
        this.container.setVisibility(INVISIBLE);
    }

    /**
     * Used for the first fetch, the refresh button, load-error retries and setSurveyData. It only
     * posts work, so it can be called from a constructor or a listener.
     */
    public void scheduleRefresh() {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->f()V");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->f()V");
        scheduleRefreshInternal();
        instance.stopMeasure("Lcom/pollfish/b/a;->f()V");
    }

    /**
     * The fetch is posted to this view's message queue, so it runs on the UI thread after the
     * current work. If getParams throws, for example with no data source, the not-available
     * listener is told.
     */
    public void scheduleRefreshInternal() {
        this.post(new Runnable() {
            public void run() {
                try {
                    SurveyView.this.getParams();
                } catch (Exception ex) {
                    if (SurveyView.this.notAvailableListener != null) {
                        SurveyView.this.notAvailableListener.onPollfishSurveyNotAvailable();
                    }
                }

            }
        });
    }

    /**
     * With the gate off, this returns whatever DexBridge.generateEmptyObject builds for a HashMap.
     */
    public HashMap getParams() {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->g()Ljava/util/HashMap;");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return (HashMap) DexBridge.generateEmptyObject("Ljava/util/HashMap;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->g()Ljava/util/HashMap;");
        HashMap params = getParamsInternal();
        instance.stopMeasure("Lcom/pollfish/b/a;->g()Ljava/util/HashMap;");
        return params;
    }

    /**
     * Asks the data source for parameters and branches on the result. Null does nothing, and an
     * empty map reports not available on the main thread. A non-empty map either marks a show as
     * pending and refreshes on the main thread, or, when the developer has hidden everything,
     * hides all and sends a hidden event. The map is returned as received.
     */
    public HashMap getParamsInternal() {
        HashMap params = this.dataSource.getSurveyParams();
        if (params != null) {
            if (params.size() == 0) {
                try {
                    Runnable callback = new Runnable() {
                        public void run() {
                            if (SurveyView.this.notAvailableListener != null) {
                                SurveyView.this.notAvailableListener.onPollfishSurveyNotAvailable();
                            }

                        }
                    };
                    if (this.getActivity() != null) {
                        DensityUtils.runOnMainThread(this.getActivity().getApplicationContext(), callback, 0);
                    }
                } catch (Exception ex) {
                }
            } else if (!developerHidden) {
                Runnable callback = new Runnable() {
                    public void run() {
                        // The refresh waits for the container: before buildViews has run, the
                        // callback does nothing and pendingShow stays false.
                        if (SurveyView.this.container != null) {
                            SurveyView.this.pendingShow = true;
                            SurveyView.this.refreshSurvey();
                        }

                    }
                };
                if (this.getActivity() != null) {
                    DensityUtils.runOnMainThread(this.getActivity().getApplicationContext(), callback, 0);
                }
            } else {
                this.hideAll(true);
            }
        }

        return params;
    }

    /**
     * Returns null when the gate is off.
     */
    public SurveyData getSurveyData() {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->h()Lcom/pollfish/classes/b;");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->h()Lcom/pollfish/classes/b;");
        SurveyData data = getSurveyDataInternal();
        instance.stopMeasure("Lcom/pollfish/b/a;->h()Lcom/pollfish/classes/b;");
        return data;
    }

    public SurveyData getSurveyDataInternal() {
        return this.surveyData;
    }

    public void hidePollfish() {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->i()V");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->i()V");
        hidePollfishInternal();
        instance.stopMeasure("Lcom/pollfish/b/a;->i()V");
    }

    /**
     * Sets the global hidden flag and the static per-view flag, then forces a hide, so an open
     * panel closes and is reported hidden.
     */
    public void hidePollfishInternal() {
        Log.w("PollFish", "Developer called hide Pollfish");

        try {
            SurveyGlobals.hiddenByDeveloper = true;
            this.setHidden(true);
            this.hideAll(true);
        } catch (Exception ex) {
        }

    }

    public void showPollfish() {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->j()V");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->j()V");
        showPollfishInternal();
        instance.stopMeasure("Lcom/pollfish/b/a;->j()V");
    }

    /**
     * Clears both flags. If parameters have already arrived while shown, it refreshes to bring
     * back the invite or the panel; otherwise nothing appears until the next fetch.
     */
    public void showPollfishInternal() {
        Log.w("PollFish", "Developer called show Pollfish");
        SurveyGlobals.hiddenByDeveloper = false;
        this.setHidden(false);
        if (this.pendingShow) {
            try {
                this.refreshSurvey();
            } catch (Exception ex) {
            }
        }

    }

    public boolean isPendingShow() {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->k()Z");
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->k()Z");
        boolean pending = isPendingShowInternal();
        instance.stopMeasure("Lcom/pollfish/b/a;->k()Z");
        return pending;
    }

    /**
     * True once a fetch has delivered parameters while the panel was not hidden by the developer.
     */
    public boolean isPendingShowInternal() {
        return this.pendingShow;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the gate off, the view measures 0 by 0 and takes no space in the activity.
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            this.setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;->onKeyDown(ILandroid/view/KeyEvent;)Z");
        // The superclass still receives the key, but false is returned whatever it did.
        if (!DexBridge.isSDKEnabled("com.pollfish")) {
            super.onKeyDown(keycode, e);
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;->onKeyDown(ILandroid/view/KeyEvent;)Z");
        boolean handled = onKeyDownInternal(keycode, e);
        instance.stopMeasure("Lcom/pollfish/b/a;->onKeyDown(ILandroid/view/KeyEvent;)Z");
        return handled;
    }

    /**
     * Returns true only when the back key arrives while a built panel is OPEN and hiding it does
     * not throw, so the key is consumed only in that case.
     */
    public boolean onKeyDownInternal(int keycode, KeyEvent e) {
        boolean handled = false;
        // the back key closes an open survey
        if (keycode == 4 && this.container != null && this.state == SurveyState.OPEN) {
            try {
                this.setFocusableInTouchMode(true);
                this.requestFocus();
                this.hideSurvey(true, true);
                handled = true;
            } catch (Exception ex) {
                handled = false;
            }
        }

        return handled;
    }

    // accessors for the split bodies of this view's inner classes (SurveyView$N)
    static Activity getActivity(SurveyView view) { return view.getActivity(); }
    static SurveyWebView getWebView(SurveyView view) { return view.surveyWebView; }
    static Button getInviteButton(SurveyView view) { return view.inviteButton; }
    static ProgressBar getProgressBar(SurveyView view) { return view.progressBar; }
    static void setHidden(SurveyView view, boolean isHidden) { view.setHidden(isHidden); }
    // the page calls on its bridge thread, which may not touch the views: the hide runs on the main thread
    static void hideAll(SurveyView view, boolean forced) { DensityUtils.runOnMainThread(view.getContext(), () -> view.hideAll(forced), 0); }
    static SurveyData getSurveyData(SurveyView view) { return view.surveyData; }
    static SurveyData getSurveyConfig(SurveyView view) { return view.surveyData; }
    static ClientConfig getConfig(SurveyView view) { return view.config; }
    static ResponseListener getEventHandler(SurveyView view) { return view.eventHandler; }
    /**
     * These return static settings or plain fields under the names the inner classes use:
     * getSessionMode returns the API key and getUserId returns the session type.
     */
    static String getHost() { return apiBaseUrl; }
    static int getAppId() { return appId; }
    static String getSessionMode() { return apiKey; }
    static int getUserId(SurveyView view) { return view.sessionType; }
    /**
     * True when called on the thread of the main looper.
     */
    static boolean isMainThread() { return Looper.myLooper() == Looper.getMainLooper(); }
    static PollfishOpenedListener getOpenedListener(SurveyView view) { return view.openedListener; }
    static PollfishClosedListener getClosedListener(SurveyView view) { return view.closedListener; }
    static PollfishReceivedSurveyListener getReceivedListener(SurveyView view) { return view.receivedListener; }
    static PollfishReceivedSurveyListener getReceivedSurveyListener(SurveyView view) { return view.receivedListener; }
    static PollfishCompletedSurveyListener getCompletedListener(SurveyView view) { return view.completedListener; }
    static PollfishCompletedSurveyListener getCompletedSurveyListener(SurveyView view) { return view.completedListener; }
    static PollfishUserNotEligibleListener getNotEligibleListener(SurveyView view) { return view.notEligibleListener; }
    static PollfishUserNotEligibleListener getUserNotEligibleListener(SurveyView view) { return view.notEligibleListener; }
    static PollfishUserRejectedSurveyListener getRejectedListener(SurveyView view) { return view.rejectedListener; }
    static PollfishUserRejectedSurveyListener getUserRejectedSurveyListener(SurveyView view) { return view.rejectedListener; }
    static PollfishSurveyNotAvailableListener getFallbackNotAvailableListener(SurveyView view) { return view.fallbackNotAvailableListener; }
    /**
     * The inner classes keep their redirect dialog here, so a later call can find or replace the
     * one already created.
     */
    static AlertDialog getRedirectDialog(SurveyView view) { return view.dialog; }
    static void setRedirectDialog(SurveyView view, AlertDialog dialog) { view.dialog = dialog; }
    static boolean isRedirectPromptSkipped(SurveyView view) { return view.silent; }
    /**
     * The three methods below share spareCount: updateProgress adds one, getProgress reads it, and
     * setState overwrites it with the given value.
     */
    static void updateProgress(SurveyView view) { view.spareCount++; }
    static int getProgress(SurveyView view) { return view.spareCount; }
    static void setState(SurveyView view, int progress) { view.spareCount = progress; }

    static {
        // Loading the class is logged and, when the gate is on, timed as an empty measurement.
        Logger.d("Pollfish|SafeDK: Execution> Lcom/pollfish/b/a;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.pollfish")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.pollfish", "Lcom/pollfish/b/a;-><clinit>()V");
            instance.stopMeasure("Lcom/pollfish/b/a;-><clinit>()V");
        }
    }

    /**
     * Click handler attached when the invite animates in. Taps count only while the invite is
     * VISIBLE: the panel opens if it has been built and the developer has not hidden it, and the
     * invite is then moved out or hidden as openSurveyInternal also does. Exceptions are dropped
     * so a tap cannot crash the host.
     */
    private class InviteClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (SurveyView.this.inviteButton.getVisibility() == 0) {
                    if (SurveyView.this.container != null && !SurveyView.developerHidden) {
                        SurveyView.this.openSurvey();
                    }

                    if (!SurveyView.this.config.isCustomMode()) {
                        SurveyView.this.setButtonVisible(true);
                    } else {
                        SurveyView.this.setButtonVisible(false);
                    }
                }
            } catch (Exception ex) {
            }

        }
    }
}
