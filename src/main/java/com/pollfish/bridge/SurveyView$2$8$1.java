/*
 * Chrome client that copies the page load progress onto the SurveyView's progress bar and tints
 * the bar with the config colours. Below 100, the track takes the progress background colour and
 * the filled part takes the progress colour; at 100 both take the background colour. For example,
 * at 40 the bar shows 40 percent in the progress colour over the background, and at 100 it becomes
 * one solid colour. Tinting happens only on API 21 or higher, and a missing config returns early
 * after the progress value is set.
 */
package com.pollfish.bridge;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class SurveyView$2$8$1 extends WebChromeClient {

    final SurveyView$2$8 outer;

    SurveyView$2$8$1(final SurveyView$2$8 outer) {
        this.outer = outer;
    }

    public void onProgressChanged(WebView view, int progress) {
        if (SurveyView.getProgressBar(outer.outer.surveyView) != null) {
            SurveyView.getProgressBar(outer.outer.surveyView).setProgress(progress);

            // Color.parseColor throws on a malformed colour string, and the catch keeps that
            // inside the callback, with the progress value already set.
            try {
                int foregroundColour = 0;
                if (progress == 100) {
                    if (SurveyView.getSurveyConfig(outer.outer.surveyView) == null)
                        return;
                    foregroundColour = Color.parseColor(SurveyView.getSurveyConfig(outer.outer.surveyView).getProgressBackgroundColor());
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        SurveyView.getProgressBar(outer.outer.surveyView).setProgressBackgroundTintList(ColorStateList.valueOf(foregroundColour));
                        SurveyView.getProgressBar(outer.outer.surveyView).setProgressTintList(ColorStateList.valueOf(foregroundColour));
                    }
                } else {
                    if (SurveyView.getSurveyConfig(outer.outer.surveyView) == null)
                        return;
                    foregroundColour = Color.parseColor(SurveyView.getSurveyConfig(outer.outer.surveyView).getProgressColor());
                    int backgroundColour = Color.parseColor(SurveyView.getSurveyConfig(outer.outer.surveyView).getProgressBackgroundColor());
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        SurveyView.getProgressBar(outer.outer.surveyView).setProgressBackgroundTintList(ColorStateList.valueOf(backgroundColour));
                        SurveyView.getProgressBar(outer.outer.surveyView).setProgressTintList(ColorStateList.valueOf(foregroundColour));
                    }
                }
            }
            catch (Exception e) {}
        }
    }

}
