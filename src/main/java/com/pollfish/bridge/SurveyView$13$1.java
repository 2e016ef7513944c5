/*
 * Runnable that either shows a redirect confirmation dialog or hides the survey, depending on the
 * action captured by SurveyView$13. For a "redirect" action, when the SurveyView does not skip the
 * redirect prompt, it builds a white vertical LinearLayout holding a bold title, a thin divider,
 * the message and a row of two rounded buttons. It wraps that layout in an AlertDialog, stores the
 * dialog on the SurveyView and shows it. The button listeners SurveyView$13$1$1 and
 * SurveyView$13$1$2 later dismiss that stored dialog. Any other action, or a skipped prompt, hides
 * the survey instead, and every size goes through DensityUtils.dpToPx so margins and paddings are
 * given in dp.
 */
package com.pollfish.bridge;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pollfish.util.DensityUtils;

class SurveyView$13$1 implements Runnable {
    final SurveyView$13 outer;

    SurveyView$13$1(final SurveyView$13 outer) {
        this.outer = outer;
    }

    public void run() {
        LinearLayout.LayoutParams params;
        // The match ignores case, so "Redirect" or "REDIRECT" also takes the dialog branch.
        if (outer.action.equalsIgnoreCase("redirect") && !SurveyView.isRedirectPromptSkipped(outer.surveyView)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(SurveyView.getActivity(outer.surveyView));

            LinearLayout layout = new LinearLayout(SurveyView.getActivity(outer.surveyView));
            layout.setBackgroundColor(Color.WHITE);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);

            // params becomes the outer layout's params and also the title's params, so any later
            // change to it affects both views.
            ViewGroup.LayoutParams gcl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params = (LinearLayout.LayoutParams) gcl;
            // Margins are given as left, top, right, bottom: 8, 20, 8 and 14 dp.
            params.setMargins((int) DensityUtils.dpToPx(8, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(20, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(8, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(14, SurveyView.getActivity(outer.surveyView)));

            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);
            // setGravity keeps only the last value, so CENTER replaces the CENTER_HORIZONTAL set
            // above.
            layout.setGravity(Gravity.CENTER);

            TextView titleView = new TextView(SurveyView.getActivity(outer.surveyView));
            if (titleView != null) {
                layout.addView(titleView, params);
            }

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            titleView.setTextColor(Color.BLACK);

            // Keeps the TextView's current typeface and only adds the bold style.
            titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
            // The title is padded 14 dp on the left, top and right and 4 dp on the bottom, so it
            // sits close to the divider below it.
            titleView.setPadding((int) DensityUtils.dpToPx(14, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(14, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(14, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(4, SurveyView.getActivity(outer.surveyView)));
            titleView.setText(outer.title);

            View line = new View(SurveyView.getActivity(outer.surveyView));
            line.setBackgroundColor(Color.parseColor("#ffe6e9ee"));
            // The divider is one dp tall, spans the full width and is inset 14 dp on each side
            // with 4 dp above and below.
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(1, SurveyView.getActivity(outer.surveyView)));
            LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) lp;
            lineParams.setMargins((int) DensityUtils.dpToPx(14, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(4, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(14, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(4, SurveyView.getActivity(outer.surveyView)));
            line.setLayoutParams(lineParams);
            if (line != null) {
                // Added without params, so the divider keeps the lineParams set on it just above.
                layout.addView(line);
            }

            TextView messageView = new TextView(SurveyView.getActivity(outer.surveyView));
            messageView.setText(outer.message);
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The message gets 8 dp side margins and 14 dp above and below, on top of its own
            // padding of 14, 8, 14 and 4 dp.
            messageParams.setMargins((int) DensityUtils.dpToPx(8, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(14, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(8, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(14, SurveyView.getActivity(outer.surveyView)));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            messageView.setPadding((int) DensityUtils.dpToPx(14, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(8, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(14, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(4, SurveyView.getActivity(outer.surveyView)));
            messageView.setTextColor(Color.BLACK);

            messageView.setGravity(Gravity.CENTER_HORIZONTAL);

            if (messageView != null) {
                layout.addView(messageView, messageParams);
            }

            LinearLayout buttonsLayout = new LinearLayout(SurveyView.getActivity(outer.surveyView));
            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonsLayout.setBackgroundColor(Color.WHITE);

            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // This call changes params, the object already held by the outer layout and the title,
            // not lp3; the title's margins therefore become 8, 4, 14 and 8 dp.
            params.setMargins((int) DensityUtils.dpToPx(8, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(4, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(14, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(8, SurveyView.getActivity(outer.surveyView)));
            buttonsLayout.setLayoutParams(lp3);

            TextView primaryButton = new TextView(SurveyView.getActivity(outer.surveyView));
            // Both buttons share this one layoutParams object, so each gets an 8 dp left margin
            // and a 20 dp bottom margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) DensityUtils.dpToPx(8, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(0, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(0, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(20, SurveyView.getActivity(outer.surveyView)));
            primaryButton.setText(outer.primaryLabel);
            primaryButton.setBackgroundColor(Color.parseColor("#ff246df0"));
            primaryButton.setTextColor(Color.WHITE);
            primaryButton.setLayoutParams(layoutParams);

            // Padding of 50 dp on the sides and 17 dp top and bottom sets the button's size around
            // its label.
            primaryButton.setPadding((int) DensityUtils.dpToPx(50, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(17, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(50, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(17, SurveyView.getActivity(outer.surveyView)));
            primaryButton.setGravity(Gravity.CENTER);

            // The primary button only dismisses the dialog.
            primaryButton.setOnClickListener(new SurveyView$13$1$1(this));

            // This rounded shape replaces the flat colour set above, because setBackground is
            // called after setBackgroundColor.
            GradientDrawable shape = new GradientDrawable();

            shape.setColor(Color.parseColor("#ff246df0"));

            // Corner radius 80 and stroke width 2 are raw pixels, not passed through dpToPx.
            shape.setCornerRadius(80f);
            shape.setStroke(2, Color.WHITE);

            primaryButton.setBackground(shape);

            TextView secondaryButton = new TextView(SurveyView.getActivity(outer.surveyView));

            secondaryButton.setText(outer.secondaryLabel);

            secondaryButton.setPadding((int) DensityUtils.dpToPx(50, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(17, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(50, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(17, SurveyView.getActivity(outer.surveyView)));
            secondaryButton.setGravity(Gravity.CENTER);

            GradientDrawable sbShape = new GradientDrawable();

            sbShape.setColor(Color.WHITE);

            sbShape.setCornerRadius(80f);

            sbShape.setStroke(2, Color.parseColor("#ffe6e9ee"));

            secondaryButton.setBackground(sbShape);

            secondaryButton.setTextColor(Color.BLACK);

            // The secondary button dismisses the dialog and then loads the url and updates the
            // layout.
            secondaryButton.setOnClickListener(new SurveyView$13$1$2(this));
            // The primary button is added first, so it comes first in the horizontal row.
            if (primaryButton != null) {
                buttonsLayout.addView(primaryButton, layoutParams);
                if (secondaryButton != null)
                    buttonsLayout.addView(secondaryButton, layoutParams);
            } else
                buttonsLayout.addView(secondaryButton, layoutParams);

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp2.setMargins((int) DensityUtils.dpToPx(8, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(8, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(8, SurveyView.getActivity(outer.surveyView)), (int) DensityUtils.dpToPx(8, SurveyView.getActivity(outer.surveyView)));
            if (buttonsLayout != null) {
                layout.addView(buttonsLayout, lp2);
            }

            builder.setView(layout);

            // The dialog is stored before it is shown so that the button listeners can reach it
            // through getRedirectDialog.
            SurveyView.setRedirectDialog(outer.surveyView, builder.create());
            SurveyView.getRedirectDialog(outer.surveyView).show();
        } else {
            // Both branches call hideSurvey(true, true), so "close" and any other action behave
            // the same, and exceptions from hiding are swallowed.
            boolean close = outer.action.equalsIgnoreCase("close");
            try {
                if (close) {
                    outer.surveyView.hideSurvey(true, true);
                } else {
                    outer.surveyView.hideSurvey(true, true);
                }
            }
            catch (Exception e) {}
        }
    }
}
