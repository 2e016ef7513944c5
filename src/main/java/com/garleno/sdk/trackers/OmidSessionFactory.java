/*
 * Builds and starts Open Measurement ad sessions for either a native view or a WebView, through a
 * layer of SafeDK-gated wrappers around the OMID library. Both entry points first pass
 * ensureCompatible, which throws when the library is neither ready nor version-compatible. They
 * then build a session context from owner values and a configuration that carries the partner from
 * getPartner. The view path also loads script text through OmsdkScriptLoader and passes it with
 * the verification resources, while the web path passes the WebView itself. startSession then
 * creates the session, hands it the ad view, and feeds any extra views to registerAdViews.
 */
package com.garleno.sdk.trackers;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iab.omid.library.youappi.a;
import com.iab.omid.library.youappi.adsession.b;
import com.iab.omid.library.youappi.adsession.c;
import com.iab.omid.library.youappi.adsession.d;
import com.iab.omid.library.youappi.adsession.f;
import com.iab.omid.library.youappi.adsession.g;
import com.iab.omid.library.youappi.adsession.h;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Package-private and made only of static members; no fields, so no state is shared between calls.
 */
class OmidSessionFactory {

  /**
   * Compatibility is checked before anything else, so a disabled or incompatible library throws
   * RuntimeException before any asset is read. An IOException from reading the script asset
   * propagates to the caller, and no session is created.
   */
  @NonNull
  static b createViewSession(@NonNull View adView, @NonNull List<h> verificationScriptResources, @Nullable String customReferenceData) throws IOException {
    Context context = adView.getContext();
    ensureCompatible(context);
    // Both owner arguments take the value of safedk_getNativeOwner, with the flag false; the web
    // path differs only in taking safedk_getJavaScriptOwner as the second owner.
    c context2 = safedk_createAdSessionContext(safedk_getNativeOwner(), safedk_getNativeOwner(), false);
    String omsdkScript = OmsdkScriptLoader.readOmsdkScript(context);
    d adSessionConfiguration = safedk_createNativeAdSession(getPartner(), omsdkScript, verificationScriptResources, customReferenceData);
    // An empty list is passed, so registerAdViews loops zero times for native sessions.
    return startSession(context2, adSessionConfiguration, adView, Collections.emptyList());
  }

  /**
   * Unlike the view path, this reads no asset and declares no checked exception. The WebView goes
   * into the configuration and is also the view handed to the session, while friendlyViews reach
   * registerAdViews after it.
   */
  @NonNull
  static b createWebViewSession(@NonNull WebView webView, @NonNull List<View> friendlyViews, @Nullable String customReferenceData) {
    ensureCompatible(webView.getContext());
    c context = safedk_createAdSessionContext(safedk_getNativeOwner(), safedk_getJavaScriptOwner(), false);
    d adSessionConfiguration = safedk_createWebAdSession(getPartner(), webView, customReferenceData);
    return startSession(context, adSessionConfiguration, webView, friendlyViews);
  }

  /**
   * Shared tail of both paths. The session is created from the context and configuration, adView
   * is handed over before the list of views, and the same session object is returned.
   */
  private static b startSession(
      @NonNull c context,
      @NonNull d adSessionConfiguration,
      @NonNull View adView,
      @NonNull List<View> friendlyViews
  ) {
    b session = safedk_createAdSession(context, adSessionConfiguration);
    safedk_registerAdView(session, adView);
    registerAdViews(session, friendlyViews);
    return session;
  }

  /**
   * Calls safedk_createPartner on every call with fixed name and version strings, rather than
   * keeping one partner in a field.
   */
  private static g getPartner() {
    return safedk_createPartner("Garleno", "4.4.6");
  }

  /**
   * Passes when either check holds. The OR short-circuits, so the version lookup and check run
   * only when safedk_isOmidReady returns false. Example: ready false and checkVersions true
   * passes; both false throws.
   */
  private static void ensureCompatible(@NonNull Context context) {
    // With the library disabled in SafeDK, both wrappers here return false, so every session
    // request fails at this point.
    boolean isCompatible = safedk_isOmidReady() || safedk_checkVersions(safedk_getOmidVersion(), context);
    if (!isCompatible) {
      // Unchecked, so it reaches callers of both create methods without any throws clause.
      throw new RuntimeException("Versions are incompatible");
    }
  }

  /**
   * Calls safedk_unregisterAdView once per element, in list order; a view listed twice is passed
   * twice.
   */
  private static void registerAdViews(@NonNull b session, @NonNull List<View> views) {
    for (View view : views) {
      safedk_unregisterAdView(session, view);
    }
  }

  // SafeDK-instrumented wrappers around the OMID library calls; each returns a default value when the SDK is disabled.
  public static boolean safedk_checkVersions(String omidSdkLibVersion, Context context) {
    // Each wrapper logs the target member in JVM descriptor form, then checks the gate key for the
    // OMID package before touching the library. The timing measure brackets only the library call;
    // it is started with the package key and stopped with the descriptor alone.
    Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/youappi/a;->a(Ljava/lang/String;Landroid/content/Context;)Z");
    if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
      return false;
    }
    StartTimeStats.getInstance().startMeasure("com.iab.omid.library", "Lcom/iab/omid/library/youappi/a;->a(Ljava/lang/String;Landroid/content/Context;)Z");
    boolean compatible = a.a(omidSdkLibVersion,context);
    StartTimeStats.getInstance().stopMeasure("Lcom/iab/omid/library/youappi/a;->a(Ljava/lang/String;Landroid/content/Context;)Z");
    return compatible;
  }

  public static String safedk_getOmidVersion() {
    Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/youappi/a;->a()Ljava/lang/String;");
    if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
      // The generated value goes to safedk_checkVersions, which also returns false while disabled,
      // so the outcome of ensureCompatible does not depend on it.
      return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }
    StartTimeStats.getInstance().startMeasure("com.iab.omid.library", "Lcom/iab/omid/library/youappi/a;->a()Ljava/lang/String;");
    String version = a.a();
    StartTimeStats.getInstance().stopMeasure("Lcom/iab/omid/library/youappi/a;->a()Ljava/lang/String;");
    return version;
  }

  /**
   * A false result here sends ensureCompatible on to the version check.
   */
  public static boolean safedk_isOmidReady() {
    Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/youappi/a;->b()Z");
    if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
      return false;
    }
    StartTimeStats.getInstance().startMeasure("com.iab.omid.library", "Lcom/iab/omid/library/youappi/a;->b()Z");
    boolean ready = a.b();
    StartTimeStats.getInstance().stopMeasure("Lcom/iab/omid/library/youappi/a;->b()Z");
    return ready;
  }

  /**
   * Does nothing while disabled; otherwise it forwards the view to session.a, and startSession
   * calls it once per session with the ad view.
   */
  public static void safedk_registerAdView(b session, View view) {
    Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/youappi/adsession/b;->a(Landroid/view/View;)V");
    if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
      return;
    }
    StartTimeStats.getInstance().startMeasure("com.iab.omid.library", "Lcom/iab/omid/library/youappi/adsession/b;->a(Landroid/view/View;)V");
    session.a(view);
    StartTimeStats.getInstance().stopMeasure("Lcom/iab/omid/library/youappi/adsession/b;->a(Landroid/view/View;)V");
  }

  /**
   * Returns null while disabled; within this class it is reached only after ensureCompatible has
   * passed.
   */
  public static b safedk_createAdSession(c adSessionContext, d adSessionConfiguration) {
    Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/youappi/adsession/b;->a(Lcom/iab/omid/library/youappi/adsession/c;Lcom/iab/omid/library/youappi/adsession/d;)Lcom/iab/omid/library/youappi/adsession/b;");
    if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
      return null;
    }
    StartTimeStats.getInstance().startMeasure("com.iab.omid.library", "Lcom/iab/omid/library/youappi/adsession/b;->a(Lcom/iab/omid/library/youappi/adsession/c;Lcom/iab/omid/library/youappi/adsession/d;)Lcom/iab/omid/library/youappi/adsession/b;");
    b session = b.a(adSessionContext,adSessionConfiguration);
    StartTimeStats.getInstance().stopMeasure("Lcom/iab/omid/library/youappi/adsession/b;->a(Lcom/iab/omid/library/youappi/adsession/c;Lcom/iab/omid/library/youappi/adsession/d;)Lcom/iab/omid/library/youappi/adsession/b;");
    return session;
  }

  /**
   * Forwards the view to session.b; registerAdViews is its only caller in this class.
   */
  public static void safedk_unregisterAdView(b session, View view) {
    Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/youappi/adsession/b;->b(Landroid/view/View;)V");
    if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
      return;
    }
    StartTimeStats.getInstance().startMeasure("com.iab.omid.library", "Lcom/iab/omid/library/youappi/adsession/b;->b(Landroid/view/View;)V");
    session.b(view);
    StartTimeStats.getInstance().stopMeasure("Lcom/iab/omid/library/youappi/adsession/b;->b(Landroid/view/View;)V");
  }

  /**
   * The two owners and the flag are forwarded unchanged and in order to c.a; returns null while
   * disabled.
   */
  public static c safedk_createAdSessionContext(f firstOwner, f secondOwner, boolean flag) {
    Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/youappi/adsession/c;->a(Lcom/iab/omid/library/youappi/adsession/f;Lcom/iab/omid/library/youappi/adsession/f;Z)Lcom/iab/omid/library/youappi/adsession/c;");
    if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
      return null;
    }
    StartTimeStats.getInstance().startMeasure("com.iab.omid.library", "Lcom/iab/omid/library/youappi/adsession/c;->a(Lcom/iab/omid/library/youappi/adsession/f;Lcom/iab/omid/library/youappi/adsession/f;Z)Lcom/iab/omid/library/youappi/adsession/c;");
    c adSessionContext = c.a(firstOwner,secondOwner,flag);
    StartTimeStats.getInstance().stopMeasure("Lcom/iab/omid/library/youappi/adsession/c;->a(Lcom/iab/omid/library/youappi/adsession/f;Lcom/iab/omid/library/youappi/adsession/f;Z)Lcom/iab/omid/library/youappi/adsession/c;");
    return adSessionContext;
  }

  /**
   * Configuration for the web path, taking the partner, the WebView and the reference data, which
   * callers may pass as null.
   */
  public static d safedk_createWebAdSession(g partner, WebView webView, String customReferenceData) {
    Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/youappi/adsession/d;->a(Lcom/iab/omid/library/youappi/adsession/g;Landroid/webkit/WebView;Ljava/lang/String;)Lcom/iab/omid/library/youappi/adsession/d;");
    if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
      return null;
    }
    StartTimeStats.getInstance().startMeasure("com.iab.omid.library", "Lcom/iab/omid/library/youappi/adsession/d;->a(Lcom/iab/omid/library/youappi/adsession/g;Landroid/webkit/WebView;Ljava/lang/String;)Lcom/iab/omid/library/youappi/adsession/d;");
    d adSessionConfiguration = d.a(partner,webView,customReferenceData);
    StartTimeStats.getInstance().stopMeasure("Lcom/iab/omid/library/youappi/adsession/d;->a(Lcom/iab/omid/library/youappi/adsession/g;Landroid/webkit/WebView;Ljava/lang/String;)Lcom/iab/omid/library/youappi/adsession/d;");
    return adSessionConfiguration;
  }

  /**
   * The raw List parameter takes the verification resources from createViewSession without a type
   * check; the script text and reference data are forwarded in order.
   */
  public static d safedk_createNativeAdSession(g partner, String omsdkScript, List verificationScriptResources, String customReferenceData) {
    Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/youappi/adsession/d;->a(Lcom/iab/omid/library/youappi/adsession/g;Ljava/lang/String;Ljava/util/List;Ljava/lang/String;)Lcom/iab/omid/library/youappi/adsession/d;");
    if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
      return null;
    }
    StartTimeStats.getInstance().startMeasure("com.iab.omid.library", "Lcom/iab/omid/library/youappi/adsession/d;->a(Lcom/iab/omid/library/youappi/adsession/g;Ljava/lang/String;Ljava/util/List;Ljava/lang/String;)Lcom/iab/omid/library/youappi/adsession/d;");
    d adSessionConfiguration = d.a(partner,omsdkScript,verificationScriptResources,customReferenceData);
    StartTimeStats.getInstance().stopMeasure("Lcom/iab/omid/library/youappi/adsession/d;->a(Lcom/iab/omid/library/youappi/adsession/g;Ljava/lang/String;Ljava/util/List;Ljava/lang/String;)Lcom/iab/omid/library/youappi/adsession/d;");
    return adSessionConfiguration;
  }

  /**
   * Called once per session, through getPartner.
   */
  public static g safedk_createPartner(String name, String version) {
    Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/youappi/adsession/g;->a(Ljava/lang/String;Ljava/lang/String;)Lcom/iab/omid/library/youappi/adsession/g;");
    if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
      return null;
    }
    StartTimeStats.getInstance().startMeasure("com.iab.omid.library", "Lcom/iab/omid/library/youappi/adsession/g;->a(Ljava/lang/String;Ljava/lang/String;)Lcom/iab/omid/library/youappi/adsession/g;");
    g partner = g.a(name,version);
    StartTimeStats.getInstance().stopMeasure("Lcom/iab/omid/library/youappi/adsession/g;->a(Ljava/lang/String;Ljava/lang/String;)Lcom/iab/omid/library/youappi/adsession/g;");
    return partner;
  }

  /**
   * Reads the static field f.a rather than calling a method, hence the SField tag in the log line.
   * While disabled it returns a generated empty f instead of null.
   */
  public static f safedk_getNativeOwner() {
    Logger.d("OpenMeasurement|SafeDK: SField> Lcom/iab/omid/library/youappi/adsession/f;->a:Lcom/iab/omid/library/youappi/adsession/f;");
    if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
      return (f) DexBridge.generateEmptyObject("Lcom/iab/omid/library/youappi/adsession/f;");
    }
    StartTimeStats.getInstance().startMeasure("com.iab.omid.library", "Lcom/iab/omid/library/youappi/adsession/f;->a:Lcom/iab/omid/library/youappi/adsession/f;");
    f owner = f.a;
    StartTimeStats.getInstance().stopMeasure("Lcom/iab/omid/library/youappi/adsession/f;->a:Lcom/iab/omid/library/youappi/adsession/f;");
    return owner;
  }

  /**
   * Same pattern as safedk_getNativeOwner but reads static field f.c; it is used only as the
   * second owner on the web path.
   */
  public static f safedk_getJavaScriptOwner() {
    Logger.d("OpenMeasurement|SafeDK: SField> Lcom/iab/omid/library/youappi/adsession/f;->c:Lcom/iab/omid/library/youappi/adsession/f;");
    if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
      return (f) DexBridge.generateEmptyObject("Lcom/iab/omid/library/youappi/adsession/f;");
    }
    StartTimeStats.getInstance().startMeasure("com.iab.omid.library", "Lcom/iab/omid/library/youappi/adsession/f;->c:Lcom/iab/omid/library/youappi/adsession/f;");
    f owner = f.c;
    StartTimeStats.getInstance().stopMeasure("Lcom/iab/omid/library/youappi/adsession/f;->c:Lcom/iab/omid/library/youappi/adsession/f;");
    return owner;
  }

}
