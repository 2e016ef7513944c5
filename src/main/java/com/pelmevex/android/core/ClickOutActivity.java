/*
 * Shows a web page named by the launching Intent's "url" extra in a full-screen activity, under a
 * dark 60dp toolbar holding a shortened title and a "Done" label that closes it. onCreate first
 * asks DexBridge whether the SDK package is enabled and finishes at once if not; otherwise it
 * times safedk_ClickOutActivity_onCreate with StartTimeStats. That method reads the extras through
 * the null-tolerant static wrappers, then builds the toolbar and WebView. Back presses walk the
 * WebView history before closing, and every touch is passed to DetectTouchUtils before normal
 * dispatch.
 */
package com.pelmevex.android.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.LocationBridge;
import com.safedk.android.internal.partials.PelmeVexNetworkBridge;
import com.safedk.android.utils.Logger;

@SuppressLint("SetJavaScriptEnabled")
public class ClickOutActivity extends Activity {
	
	/**
	 * Read from the "url" extra in getIntentData and handed to the WebView once, when the layout
	 * is built.
	 */
	private String url;
	/**
	 * Null when the extra is absent; longer values are cut to 14 characters plus "..." before
	 * display.
	 */
	private String title;
	/**
	 * Assigned only in addeWebViewToLayout, which runs only when the "url" extra exists;
	 * onBackPressed reads it.
	 */
	private WebView webView;

	private ClickOutActivity(StartTimeStats stats) {
		super();
		Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/core/ClickOutActivity;-><init>()V");
		DexBridge.startMeasureIfSDKEnabled("com.pelmevex.android|Lcom/pelmevex/android/core/ClickOutActivity;-><init>()V");
	}

	/**
	 * Android creates activities through this public no-argument constructor; it runs the private
	 * one, which starts a timing measure, then stops that measure.
	 */
	public ClickOutActivity() {
		this(StartTimeStats.getInstance());
		Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/core/ClickOutActivity;-><init>()V");
		StartTimeStats.getInstance().stopMeasure("Lcom/pelmevex/android/core/ClickOutActivity;-><init>()V");
	}

	/**
	 * Holds the real creation work and runs only from onCreate, inside its timing window; without
	 * a "url" extra nothing is built and the activity finishes.
	 */
	protected void safedk_ClickOutActivity_onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(safedk_Intent_hasExtra(getIntent(), "url")) {
			getIntentData();
			createLayout();
		} else {
			finish();
		}
	}
	
	/**
	 * Titles over 15 characters are cut: a 20-character title becomes its first 14 characters plus
	 * "...", 17 in all, while a 15-character title is kept as is.
	 */
	private void getIntentData() {
		url = safedk_Intent_getStringExtra(getIntent(), "url");
		title = safedk_Intent_getStringExtra(getIntent(), "title");
		if(title != null && title.length() > 15) {
			title = title.substring(0,14)+"...";
		}
	}
	
	/**
	 * The toolbar is added before the WebView so it sits above the page in the vertical layout.
	 */
	private void createLayout(){
		LinearLayout layout = new LinearLayout(getApplicationContext());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));	
		layout.setOrientation(LinearLayout.VERTICAL);
		addToolbar(layout);
		addeWebViewToLayout(layout);
		setContentView(layout);
	}
	
	private void addToolbar(LinearLayout layout) {
		try {
			RelativeLayout rl = new RelativeLayout(this);
			// 60dp is converted to pixels for the screen density, e.g. 120 px at density 2.0.
			int sizeInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, sizeInPixel));
			rl.setBackgroundColor(Color.DKGRAY);
			rl.setVisibility(View.VISIBLE);
			rl.setGravity(Gravity.CENTER);
			TextView titleView = createTitle();
			TextView done = createDone(titleView);
			if(done!=null)
				rl.addView(done);
			if(titleView!=null)
				rl.addView(titleView);
			layout.addView(rl);
		} catch (Exception e) {
		}
	}

	/**
	 * Aligning to both parent edges stretches the title across the toolbar, so Gravity.CENTER
	 * centers the text; id 23 lets the "Done" view anchor to it.
	 */
	private TextView createTitle() {
		TextView tv = new TextView(this);
		tv.setText(title);
		tv.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_END, -1);
        
		tv.setLayoutParams(params);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		tv.setId(23);
		return tv;
	}
	
	/**
	 * Needs the title view already built, since its baseline and bottom rules point at the title's
	 * id; the right margin of 20 is in raw pixels, and a click finishes the activity.
	 */
	private TextView createDone(TextView view) {
		TextView tv = new TextView(this);
		tv.setText("Done");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		params.addRule(RelativeLayout.ALIGN_BASELINE, view.getId());
		params.addRule(RelativeLayout.ALIGN_BOTTOM, view.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_END, -1);
        params.setMargins(0, 0, 20, 0);
        		 
		tv.setGravity(Gravity.RIGHT);
		tv.setLayoutParams(params);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return tv;
	}
	
	private void addeWebViewToLayout(LinearLayout layout) {
		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Settings and the client must be in place before the URL is loaded below.
		setWebViewProperties();
		if(webView!=null)
			layout.addView(webView);
		PelmeVexNetworkBridge.webviewLoadUrl(webView, url);
	}

	/*
	 * Method To Load WebView Properties
	 */
	private void setWebViewProperties() {
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// enabling javadcript
		// setMediaPlaybackRequiresUserGesture exists only from API 17, so older devices skip it
		// and keep the gesture requirement.
		if(android.os.Build.VERSION.SDK_INT >= 17){
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
		// With a WebViewClient set, links open inside this WebView, which is what lets
		// onBackPressed step back through them.
		webView.setWebViewClient(new WebViewClient());
	}

	/**
	 * Goes back one page while WebView history remains, and only then closes the activity.
	 */
	@Override
	public void onBackPressed() {
		if(webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}

	/*
	 * Null-safe, logged wrappers around Intent extra lookups
	 */
	public static String safedk_Intent_getStringExtra(Intent intent, String name) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
		// With no Intent it returns DexBridge's empty String object; otherwise a missing extra
		// yields null from getStringExtra.
		if(intent == null) {
			return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
		}
		return intent.getStringExtra(name);
	}

	/**
	 * Logs the call, then reports false for a null Intent instead of throwing.
	 */
	public static boolean safedk_Intent_hasExtra(Intent intent, String name) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->hasExtra(Ljava/lang/String;)Z");
		if(intent == null) {
			return false;
		}
		return intent.hasExtra(name);
	}

	/**
	 * Each touch is reported to DetectTouchUtils before the normal dispatch, whose result is
	 * returned unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me)
	{
		DexBridge.isSDKEnabled("com.pelmevex.android");
		DetectTouchUtils.activityOnTouch(me);
		return super.dispatchTouchEvent(me);
	}

	/**
	 * super.onCreate must run even on the disabled path, because finishing without it makes
	 * Android throw; location access is monitored before the timed creation work.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/core/ClickOutActivity;->onCreate(Landroid/os/Bundle;)V");
		if(!DexBridge.isSDKEnabled("com.pelmevex.android")) {
		    super.onCreate(savedInstanceState);
		    finish();
		    return;
		}
		LocationBridge.monitorLocationAccess("com.pelmevex.android", getIntent(), "onCreate");
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/core/ClickOutActivity;->onCreate(Landroid/os/Bundle;)V");
		safedk_ClickOutActivity_onCreate(savedInstanceState);
        stats.stopMeasure("Lcom/pelmevex/android/core/ClickOutActivity;->onCreate(Landroid/os/Bundle;)V");
	}
	
}
