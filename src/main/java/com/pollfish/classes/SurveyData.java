/*
 * Wraps the server's survey answer in one JSONObject and reads each field on demand with a
 * default, so a missing key never throws. getSurveyInfo turns the nested "survey" object into a
 * SurveyInfo. setFinished is the only write; shouldSkipDisplay reads that flag back, and toJson
 * carries it into the text.
 */
package com.pollfish.classes;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.pollfish.constants.Position;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The survey the server offers, with the look of its panel, kept as the server's JSON.
 */
public class SurveyData {
    /**
     * Parsed once in the constructor and read live by every getter, so a value put here shows up
     * in toJson and in later reads.
     */
    private JSONObject json;

    public SurveyData(String surveyJson) throws JSONException {
        // Throws JSONException on text that is not a JSON object, so a built SurveyData never
        // holds a null json.
        this.json = new JSONObject(surveyJson);
    }

    public String getSurveyId() {
        // Returns null rather than an empty string when the key is absent. SurveyRequestTask's
        // putOpt then leaves survey_id out of the request.
        return this.json.optString("survey_id", null);
    }

    /**
     * The offered survey, or null when the server had none for this user.
     */
    public JSONObject getReceivedSurvey() {
        return this.json.optJSONObject("survey");
    }

    public SurveyInfo getSurveyInfo() {
        JSONObject survey = getReceivedSurvey();
        if (survey == null) {
            return null;
        }
        // A missing price becomes 0. A missing incidence rate, length or reward value becomes -1,
        // which marks an absent value. A missing class or reward name becomes null.
        return new SurveyInfo(survey.optInt("survey_price", 0), survey.optInt("survey_ir", -1), survey.optInt("survey_loi", -1), survey.optString("survey_class", null), survey.optString("reward_name", null), survey.optInt("reward_value", -1));
    }

    public void setFinished(boolean finished) {
        try {
            // The flag is stored in the JSON itself, so it survives toJson and any rebuild from
            // that text.
            this.json.put("finished", finished);
        } catch (JSONException ex) {
        }
    }

    // a finished survey is not offered again
    public boolean shouldSkipDisplay() {
        return this.json.optBoolean("finished", false);
    }

    public boolean hasAccepted() {
        return this.json.optBoolean("has_accepted", false);
    }

    public String toJson() {
        return this.json.toString();
    }

    public String getSurveyContent() {
        // An absent content gives an empty page rather than null.
        return this.json.optString("content", "");
    }

    public String getSurveyExtras() {
        // The "{}" default keeps the extras parseable as a JSON object in
        // SurveyWebView.loadSurveyWithData.
        return this.json.optString("extras", "{}");
    }

    public int getDisplayMode() {
        return this.json.optInt("display_mode", 0);
    }

    public int getWidthPercentage() {
        // Both percentages default to 100, meaning the full width or height.
        return this.json.optInt("width_percentage", 100);
    }

    public int getHeightPercentage() {
        return this.json.optInt("height_percentage", 100);
    }

    public String getHeaderColor() {
        return this.json.optString("header_color", "#FFFFFF");
    }

    public String getHeaderTextColor() {
        return this.json.optString("header_text_color", "#000000");
    }

    public String getFooterColor() {
        return this.json.optString("footer_color", "#FFFFFF");
    }

    public String getFooterTextColor() {
        return this.json.optString("footer_text_color", "#000000");
    }

    public String getProgressColor() {
        return this.json.optString("progress_color", "#2E7D32");
    }

    public String getProgressBackgroundColor() {
        return this.json.optString("progress_background_color", "#C8E6C9");
    }

    public String getOverlayColor() {
        return this.json.optString("overlay_color", "#55000000");
    }

    public String getLogoPath() {
        return this.json.optString("logo_path", "/logo.png");
    }

    public boolean isCloseOnClickEnabled() {
        return this.json.optBoolean("close_on_click", true);
    }

    public boolean isHardwareAccelerationEnabled() {
        return this.json.optBoolean("hardware_acceleration", false);
    }

    /**
     * The invite indicator: a plain rounded square in the survey's indicator colour. Its size in
     * dp is written to sizes.
     */
    public Drawable createIndicatorDrawable(Activity activity, Position position, int[] sizes) {
        // Both entries get the same value, so the caller must pass an array of at least two. With
        // no indicator_size, sizes becomes {48, 48}.
        sizes[0] = sizes[1] = this.json.optInt("indicator_size", 48);
        GradientDrawable drawable = new GradientDrawable();
        // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse, and
        // the exception leaves this method.
        drawable.setColor(Color.parseColor(this.json.optString("indicator_color", "#1565C0")));
        // GradientDrawable takes the radius in pixels, not dp, so the corners look smaller on
        // denser screens.
        drawable.setCornerRadius(12.0F);
        return drawable;
    }
}
