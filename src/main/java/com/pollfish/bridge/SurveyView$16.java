/*
 * Runnable that reverses the shown state. When the config enables hardware acceleration on API 19
 * or higher, it switches the web view to a software layer and then notifies
 * DensityUtils.onSurveyHidden. After that it pauses the web view and its timers and calls onHidden
 * on it.
 */
package com.pollfish.bridge;

import android.view.View;

import com.pollfish.util.DensityUtils;

class SurveyView$16 implements Runnable {
    final SurveyView surveyView;

    SurveyView$16(final SurveyView surveyView) {
        this.surveyView = surveyView;
    }

    public void run() {
        try {
            if (SurveyView.getSurveyConfig(surveyView) != null) {
                if (android.os.Build.VERSION.SDK_INT >= 19) {
                    if (SurveyView.getSurveyConfig(surveyView).isHardwareAccelerationEnabled())
                        SurveyView.getWebView(surveyView).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }

            DensityUtils.onSurveyHidden(SurveyView.getActivity(surveyView));
        }
        catch (NoSuchMethodError ex) {
        }
        catch (Exception e) {
        }

        // Errors in the layer step or in onSurveyHidden, including NoSuchMethodError, are caught
        // above, so pausing and onHidden still happen.
        if (SurveyView.getWebView(surveyView) != null) {
            SurveyView.getWebView(surveyView).onPause();
            SurveyView.getWebView(surveyView).pauseTimers();
        }
        // Notifies the web view that the survey is hidden.
        if (SurveyView.getWebView(surveyView) != null)
            SurveyView.getWebView(surveyView).onHidden();
    }
}
