package com.garleno.sdk.trackers;

import androidx.annotation.NonNull;

import com.iab.omid.library.youappi.adsession.h;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Inserts verification script tags into ad HTML, just before a closing body tag.
 */
class ScriptInjector2 {

  /**
   * Contains two capturing groups, one that contains all the contents until where we want to insert the script tags,
   * i.e: before the closing tag, and another with the actual closing tag.
   * <p>
   * We use the "dot" metachar to match line terminators, as (?s) sets the "Dotall mode" for the rest of the pattern.
   * <p>
   * The greedy ".*" makes the pattern match the last closing body tag when there are several.
   * <p>
   * Only set when the SDK is enabled at class initialization.
   */
  private static Pattern bodyPattern;

  private final ScriptTagBuilder tagBuilder;

  static {
    Logger.d("GarleNo|SafeDK: Execution> Lcom/garleno/sdk/trackers/d;-><clinit>()V");
    // bodyPattern is compiled only when this SDK is enabled at class initialization. Otherwise it
    // stays null, and injectScripts would throw NullPointerException.
    if (DexBridge.isSDKEnabled("com.garleno.ai.sdk")) {
      StartTimeStats instance = StartTimeStats.getInstance();
      instance.startMeasure("com.garleno.ai.sdk", "Lcom/garleno/sdk/trackers/d;-><clinit>()V");
      safedk_ScriptInjector2_clinit();
      instance.stopMeasure("Lcom/garleno/sdk/trackers/d;-><clinit>()V");
    }
  }

  static void safedk_ScriptInjector2_clinit() {
    bodyPattern = Pattern.compile("(?s)(.*)(</\\s*body\\s*>)");
  }

  ScriptInjector2() {
    this.tagBuilder = new ScriptTagBuilder();
  }

  @NonNull
  String injectScripts(@NonNull List<h> scripts, @NonNull String html) {
    String scriptTags = tagBuilder.buildScriptTags(scripts);
    Matcher matcher = bodyPattern.matcher(html);
    // quoteReplacement stops any $ or backslash in the tags from being read as group references.
    // $1 and $2 put the captured content and the closing tag back around them. If the HTML has no
    // closing body tag, nothing matches and it comes back unchanged. With an empty list, the tags
    // are an empty string and the HTML is unchanged.
    String injected = matcher.replaceFirst("$1" + Matcher.quoteReplacement(scriptTags) + "$2");
    return injected;
  }

}
