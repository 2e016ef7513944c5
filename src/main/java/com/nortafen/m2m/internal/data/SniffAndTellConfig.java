/*
 * Keeps survey and notification counters in memory and mirrors them in a private SharedPreferences
 * file named by SHARED_PREFS. The constructor loads every value, the setters change only the
 * in-memory copy, and save() or reset() write them back.
 */
package com.nortafen.m2m.internal.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SniffAndTellConfig {
	public static final String SHARED_PREFS = "inmarket.sniffandtell";
    String survey_id;
	long sleep_for_next_notify_wild = 0;
	long range_for_next_notify_wild = 0;
    long range_for_survey = 1;
    long surveyTimesatamp  = 0;

	/**
	 * Held for the object's lifetime so that save() can reopen the preferences later.
	 */
	Context context;
	
	public SniffAndTellConfig(Context context) {
		this.context = context;
		
		// Mode 0 is MODE_PRIVATE. The fallback values match the field initializers, so absent keys
		// yield the same state as defaults; for example, range_for_survey becomes 1.
		SharedPreferences mPrefs = context.getSharedPreferences(SHARED_PREFS, 0);
		
		setRange_for_next_notify_wild(mPrefs.getLong("range_for_next_notify_wild", 0));
		setSleep_for_next_notify_wild(mPrefs.getLong("sleep_for_next_notify_wild", 0));
		setRange_for_survey(mPrefs.getLong("range_for_survey",1));
        // A missing id reads as null and a missing timestamp as 0, which matches save() removing
        // both keys together.
        setSurvey_id(mPrefs.getString("survey_id",null));
        setSurveyTimesatamp(mPrefs.getLong("survey_timestamp",0));
	}

	/**
	 * Restores defaults in memory, then saves them; the null id removes the stored survey id and
	 * timestamp.
	 */
	public void reset() {
		sleep_for_next_notify_wild = 0;
		range_for_next_notify_wild = 0;
		range_for_survey = 1;
		survey_id = null;
		surveyTimesatamp  = 0;
		save();
	}
	
	public void save() {
		SharedPreferences mPrefs = context.getSharedPreferences(SHARED_PREFS, 0);
		SharedPreferences.Editor mEditor = mPrefs.edit();
		
		mEditor.putLong("range_for_next_notify_wild", getRange_for_next_notify_wild());
		mEditor.putLong("sleep_for_next_notify_wild", getSleep_for_next_notify_wild());
		mEditor.putLong("range_for_survey", getRange_for_survey());
        // The id and its timestamp are written together when an id is set; a null id removes
        // both stored values.
        if (getSurvey_id() != null) {
			mEditor.putString("survey_id", getSurvey_id());
			mEditor.putLong("survey_timestamp", getSurveyTimesatamp());
		} else {
			mEditor.remove("survey_id");
			mEditor.remove("survey_timestamp");
		}

		// commit() writes to disk before returning, so the calling thread waits for it. Its
		// boolean success result is not checked here.
		mEditor.commit();
	}

	public long getRange_for_next_notify_wild() {
		return range_for_next_notify_wild;
	}

	public void setRange_for_next_notify_wild(long range_for_next_notify_wild) {
		this.range_for_next_notify_wild = range_for_next_notify_wild;
	}

	public long getRange_for_survey() {
		return range_for_survey;
	}

	public void setRange_for_survey(long range_for_survey) {
		this.range_for_survey = range_for_survey;
	}

	public long getSleep_for_next_notify_wild() {
		return sleep_for_next_notify_wild;
	}

	public void setSleep_for_next_notify_wild(long sleep_for_next_notify_wild) {
		this.sleep_for_next_notify_wild = sleep_for_next_notify_wild;
	}

	
    public String getSurvey_id() {
        return survey_id;
    }

    public void setSurvey_id(String survey_id) {
        this.survey_id = survey_id;
    }

	public long getSurveyTimesatamp() {
		return surveyTimesatamp;
	}

	public void setSurveyTimesatamp(long surveyTimesatamp) {
		this.surveyTimesatamp = surveyTimesatamp;
	}
}
