/*
 * Runnable that sets the web view's layer type from the config, then calls onShown on the web
 * view, invalidates the SurveyView so it redraws and requests focus for it.
 */
package com.pollfish.bridge;

import android.view.View;

class SurveyView$12 implements Runnable {
    final SurveyView surveyView;

    SurveyView$12(final SurveyView surveyView) {
        this.surveyView = surveyView;
    }

    public void run() {
        try {
            if (SurveyView.getSurveyConfig(surveyView) != null) {
                // The layer type is set only on API 19 or higher and only when a config exists: a
                // hardware layer if hardware acceleration is enabled, a software layer otherwise.
                if (android.os.Build.VERSION.SDK_INT >= 19) {
                    if (SurveyView.getSurveyConfig(surveyView).isHardwareAccelerationEnabled())
                        SurveyView.getWebView(surveyView).setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    else
                        SurveyView.getWebView(surveyView).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }

        }
        catch (NoSuchMethodError ex) {
        }
        catch (Exception e) {
        }

        // Errors in the layer step, including NoSuchMethodError, are caught above, so these steps
        // still run.
        if (SurveyView.getWebView(surveyView) != null)
            SurveyView.getWebView(surveyView).onShown();
        surveyView.invalidate();
        surveyView.requestFocus();
    }
}
