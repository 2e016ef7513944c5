/*
 * Shows an HTML end card as a full-screen interstitial. The constructor reads markup, click URL,
 * size and impression URLs from the response's endCard object and copies markup and click URL back
 * into the response. showAd renders the card, makes the window background transparent and locks
 * the current orientation. Container listeners close the card from its close button and, once
 * closing is enabled, from the back key. The impression is counted once, on open, firing every
 * impression URL.
 */
package com.calsavex.ads.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.calsavex.ads.ads.components.Container;
import com.calsavex.ads.ads.components.OmController;
import com.calsavex.ads.exceptions.DioSdkInternalException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndCard extends Interstitial.InterstitialHtml {
    public static final String TAG = "END_CARD";
    private String markup;
    /**
     * Width and height from the end card's w and h keys, 0 when absent.
     */
    private int width;
    private int height;
    private String clickUrl;
    /**
     * Impression URLs fired in order on the first impression; empty if parsing failed.
     */
    private List<String> impressions = new ArrayList<String>();
    /**
     * Passed to the container as closeButtonDelay, in milliseconds.
     */
    public static final int SHOW_CLOSE_BUTTON_COUNTDOWN_IN_MILLIS = 5000;

    public EndCard(String requestId, JSONObject rawResponse, JSONObject flatAd) {
        super(requestId, rawResponse, flatAd);
        loadFromJson(requestId, rawResponse);

        // Store the end card markup and click URL in the ad data
        try {
            // These keys are written only after the superclass constructor has run.
            rawResponse.put("markup", markup);
            rawResponse.put("clickTracking", clickUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadFromJson(String requestId, JSONObject rawResponse) {
        try {
            // A missing endCard object throws before any field is set, leaving markup and clickUrl
            // null and the sizes 0.
            JSONObject endCard = rawResponse.getJSONObject("endCard");
            this.requestId = requestId;

            markup = endCard.optString("markup", "");
            clickUrl = endCard.optString("clickUrl", "");
            width = endCard.optInt("w", 0);
            height = endCard.optInt("h", 0);

            // A missing impressions array throws after markup, click URL and size are already set,
            // so those values are kept and the list stays empty.
            JSONArray impressionArray = endCard.getJSONArray("impressions");
            for (int i = 0; i < impressionArray.length(); i++) {
                String impression = impressionArray.getString(i);
                impressions.add(impression);
            }

            Log.d(TAG, "EndCard Initialized");
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            Log.e(TAG, "EndCard Initialize Error    ");

        }
    }

    @Override
    public void showAd(Context context) {
        // An unloaded card closes its host at once; the context must be an Activity or the cast
        // throws.
        if (!loaded) {
            Log.d(TAG, "EndCard is not loaded, skipping EndCard ");
            ((Activity)context).finish();
            return;
        }

        this.context = new WeakReference<>(context);
        renderComponents(context);
        try {
            // If render throws, the background and orientation steps are skipped and the error is
            // only printed.
            render(context);
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lockOrientation(activity);
        } catch (DioSdkInternalException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupContainerFeatures() {
        this.container.setFeature("closeButton", true);
        this.container.setFeature("rotate", false);
        this.container.setFeature("mraidAd", true);

        this.container.setOption("paddingY", 0);
        this.container.setOption("paddingX", 0);
        this.container.setOption("closeButtonDelay", SHOW_CLOSE_BUTTON_COUNTDOWN_IN_MILLIS);

        // Five units through getPxToDp, used as the frame padding below.
        int paddingInPixels = getPxToDp(5);
        this.container.getLayout().setBackgroundColor(Color.BLACK);

        // Hides and closes the ad when the container's close button is used.
        this.container.setOnCloseListener(new Container.OnCloseListener() {
            @Override
            public void onClose() {
                setViewable(false);
                setContainerState("hidden");

                closeAd();
            }
        });

        this.container.setOnOpenListener(new Container.OnOpenListener() {
            @Override
            public void onOpen() {
                // The close button's view is passed along with the web view when the session is
                // created.
                setOmAdSession(OmController.getInstance().createHtmlAdSession(webView, container.getCloseButtonContainedView()));

                markImpressed();
            }
        });

        this.container.setOnCloseEnabledListener(new Container.OnCloseEnabledListener() {
            @Override
            public void onCloseEnabled() {
                // The back key takes effect only once the container enables closing, which waits
                // for the close button delay.
                if (activity == null) return;
                activity.setBackEnabled(true);

                WebView innerWebView = getCurrentWebView();
                if (innerWebView != null) {
                    innerWebView.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Only key-down of Back closes the ad; returning false passes every
                            // other key to the web view.
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    setViewable(false);
                                    setContainerState("hidden");

                                    closeAd();

                                    return true;
                                }
                            }

                            return false;
                        }
                    });
                }
            }
        });

        View containerFrame = this.container.getContainedView();
        if (containerFrame != null) {
            containerFrame.setPadding(paddingInPixels, paddingInPixels, paddingInPixels, paddingInPixels);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                        new int[]{Color.parseColor("#AAAAAA"),
                                Color.parseColor("#DDDDDD")});

                // The final setColor gives the frame a solid white fill, with a 3 px black stroke
                // and 15 px rounded corners.
                gradient.setCornerRadius(15f);
                gradient.setStroke(3, Color.parseColor("#000000"));
                gradient.setColor(Color.WHITE);

                containerFrame.setBackground(gradient);
            }
        }
    }

    public String getMarkup() {
        return markup;
    }

    public void lockOrientation(Activity parent) {
        int orientation = parent.getResources().getConfiguration().orientation;

        // Any orientation other than portrait, including undefined, is locked to landscape; the
        // USER variants still allow the reversed form of each.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        } else {
            parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
    }

    public void unlockOrientation(Activity parent) {
        parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    protected void markImpressed() {
        // The flag is set before beacons and listeners run, so a repeated open or call cannot
        // count the impression twice.
        if (!impressed) {
            Log.d(TAG, "Impression event on placement " + placementId);

            openTime = System.currentTimeMillis();

            impressed = true;

            callImpBeacon();
            OmController.getInstance().impressionOccured(this.omAdSession);
            if (eventListener != null) eventListener.onShown(this);
        }
    }

    @Override
    protected void callImpBeacon() {
        // Only this card's own impression URLs are fired; an empty list sends nothing.
        if (this.impressions.size() > 0) {
            for (String impTrack : this.impressions) {
                callBeacon(impTrack);
                Log.d(TAG, "Calling beacon for impression:  " + impTrack);
            }
        }
    }

    @Override
    protected void callMetricTracking(String event) {
        // adLoad is only logged for end cards; other events go to the superclass, and a null event
        // throws NullPointerException.
        if (event.equals("adLoad")) {
            Log.d(TAG, "Calling " + event + " method on EndCard (no beacon)");
        } else {
            super.callMetricTracking(event);
        }
    }

    public void initHtmlTestEndCard() {
        // Replaces the click URL and markup with fixed test content; the copies already written
        // into the response are not updated.
        clickUrl = "https://adnetwork.example";
        markup = "<html><body>\n" +
                "\t\t\t\t\t<script src=\"mraid.js\"></script>\n" +
                "\t\t\t\t\t<img id=\"img1\" src=\"https://cdn.adnetwork.example/ctvbins/asset/static/320_480.jpeg\" width=\"100%\"/>\n" +
                "\t\t\t\t\t<script>\n" +
                "\t\t\t\t\t\tdocument.getElementById(\"img1\").addEventListener(\"touch\", function() {\n" +
                "\t\t\t\t\t\t    document.write(\"<img src=\\\"https://appsrv.adnetwork.example/click?msessId=5cbd9b3d7c77a&tls=19695406_43_20&p=5133\\\" />\");\n" +
                "\t\t\t\t\t\t    mraid.close(); \n" +
                "\t\t\t\t\t\t})\n" +
                "\t\t\t\t\t</script>\n" +
                "\t\t\t\t\t</body>\n" +
                "\t\t\t\t\t</html>";
    }

    public void initTestEndCard() {
        // Loads fixed test markup that adds mraid.js and a remote script tag at run time; like the
        // other test setup, it leaves the response keys unchanged.
        clickUrl = "https://adnetwork.example";
        markup = "<img src=\"data:image/png,adpartner\" style=\"display:none\" onerror=\"(function (a) {\n" +
                " var m = document.createElement('script');\n" +
                " m.src = 'mraid.js';\n" +
                " a.parentNode.insertBefore(m, a);\n" +
                " var s = document.createElement('script');\n" +
                " s.src = 'https://ads.adpartner.example?g=38542&r='+Math.round(Math.random()*99999);\n" +
                " s.async = true;\n" +
                " a.parentNode.insertBefore(s, a);\n" +
                " })(this);\"/>";
    }
}
