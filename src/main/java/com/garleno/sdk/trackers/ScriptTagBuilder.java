package com.garleno.sdk.trackers;

import androidx.annotation.NonNull;

import com.iab.omid.library.youappi.adsession.h;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.net.URL;
import java.util.List;

/**
 * Turns OMID verification resources into HTML script tags.
 */
class ScriptTagBuilder {

  /**
   * Joins the tags in list order with no separator. An empty list gives an empty string.
   */
  @NonNull
  String buildScriptTags(@NonNull List<h> verificationScripts) {
    StringBuilder scripts = new StringBuilder();
    for (h verificationScript : verificationScripts) {
      scripts.append(buildScriptTag(verificationScript));
    }
    return scripts.toString();
  }

  @NonNull
  private String buildScriptTag(@NonNull h verificationScript) {
    String scriptContent = safedk_getScriptContent(verificationScript);
    // The src attribute holds the URL alone; the verification parameters stand as the tag's text,
    // where the loaded script can read them. A null script content becomes an empty string here
    // rather than the text "null". The URL is concatenated through string conversion, so a null URL
    // would appear as "null".
    return "<script type=\"text/javascript\" src=\"" +
           safedk_getScriptUrl(verificationScript) + "\">" +
           (scriptContent == null ? "" : scriptContent) +
           "</script>";
  }


  public static URL safedk_getScriptUrl(h verificationScript) {
    Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/youappi/adsession/h;->b()Ljava/net/URL;");
    if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
      return (URL) DexBridge.generateEmptyObject("Ljava/net/URL;");
    }
    StartTimeStats.getInstance().startMeasure("com.iab.omid.library", "Lcom/iab/omid/library/youappi/adsession/h;->b()Ljava/net/URL;");
    URL url = verificationScript.b();
    StartTimeStats.getInstance().stopMeasure("Lcom/iab/omid/library/youappi/adsession/h;->b()Ljava/net/URL;");
    return url;
  }


  public static String safedk_getScriptContent(h verificationScript) {
    Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/youappi/adsession/h;->c()Ljava/lang/String;");
    if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
      return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
    }
    StartTimeStats.getInstance().startMeasure("com.iab.omid.library", "Lcom/iab/omid/library/youappi/adsession/h;->c()Ljava/lang/String;");
    String content = verificationScript.c();
    StartTimeStats.getInstance().stopMeasure("Lcom/iab/omid/library/youappi/adsession/h;->c()Ljava/lang/String;");
    return content;
  }
}
