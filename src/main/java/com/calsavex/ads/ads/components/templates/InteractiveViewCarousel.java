/*
 * Lays out a carousel-style ad template: a ViewPager container sits above, or in horizontal
 * landscape beside, a bottom block holding the app icon, name, rating bar and a call-to-action
 * button. setupLayout first styles and positions the app-info views and the button through their
 * layout-param methods. It then puts the pager in carouselAndVideoLayout and the app info and
 * button in bottomLayout, and adds both containers to mainLayout in that order. Every placement
 * depends on the inherited orientation, layoutInLandscape and scaleFactor values, and scaleFactor
 * multiplies each size constant into pixels. updateMainLayout reruns the four layout-param methods
 * and rebuilds only the pager, so a configuration change reuses the other views.
 */
package com.calsavex.ads.ads.components.templates;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.calsavex.ads.ads.tools.Utils;

public class InteractiveViewCarousel extends InteractiveView {

    public InteractiveViewCarousel(Context context, String assetKeysListJsonString, String assetValuesJsonString) {
        super(context, assetKeysListJsonString, assetValuesJsonString);
    }

    @Override
    protected void setupLayout() {
        // App info and the button are configured before anything is attached, so their params
        // already match the current orientation when bottomLayout receives them.
        setupAppInfoLayout();

        setupCtaButton();
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Horizontal only when the device is landscape and layoutInLandscape is exactly
        // "horizontal"; the && keeps equals from being reached in portrait, and every other case,
        // including landscape with "vertical", falls back to a vertical stack.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && layoutInLandscape.equals("horizontal")) {
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else if (mainLayout.getOrientation() != LinearLayout.VERTICAL) {
            mainLayout.setOrientation(LinearLayout.VERTICAL);
        }

        mainLayout.setBackgroundColor(Color.BLACK);

        // LayoutTransition animates children being added, removed or shown and hidden; it is only
        // set on API 11 and above, where the class exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mainLayout.setLayoutTransition(new LayoutTransition());
        }

        // Children go into mainLayout in a fixed order: the pager container first, so it lands on
        // top in a vertical stack or at the left in a horizontal row, and bottomLayout second.
        setLayoutParamsForCarouselAndVideoLayout();
        if (viewPager != null)
            carouselAndVideoLayout.addView(viewPager);

        if (carouselAndVideoLayout != null)
            mainLayout.addView(carouselAndVideoLayout);

        setLayoutParamsForBottomLayout();
        if (appInfoLayout != null)
            bottomLayout.addView(appInfoLayout);

        if (ctaButton != null)
            bottomLayout.addView(ctaButton);

        if (bottomLayout != null)
            mainLayout.addView(bottomLayout);
    }

    @Override
    protected void setLayoutParamsForCarouselAndVideoLayout() {
        LinearLayout.LayoutParams carouselAndVideoLayoutParams;

        // Portrait gives the pager area a fixed height, so with scaleFactor 2 it is 760 px tall
        // with a 32 px top margin; landscape instead gives it weight 1 so it shares space along
        // mainLayout's axis with bottomLayout.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            carouselAndVideoLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (380 * scaleFactor)
            );
            carouselAndVideoLayoutParams.topMargin = 16 * scaleFactor;
        } else {
            carouselAndVideoLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            carouselAndVideoLayoutParams.weight = 1;
        }

        carouselAndVideoLayout.setLayoutParams(carouselAndVideoLayoutParams);
    }

    @Override
    protected void setLayoutParamsForBottomLayout() {
        LinearLayout.LayoutParams bottomLayoutParams =  new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // In horizontal landscape both this column and the pager area are MATCH_PARENT wide, so
        // LinearLayout takes the overflow back by weight: in a 900 px row the pager area (weight
        // 1) keeps about 600 px and this column (weight 2) about 300 px, less the left margin.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (layoutInLandscape.equals("horizontal")) {
                bottomLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                bottomLayoutParams.weight = 2;
                bottomLayoutParams.leftMargin = 4 * scaleFactor;
                bottomLayout.setOrientation(LinearLayout.VERTICAL);
            } else {
                // In vertical landscape the bottom block becomes a row; app info and the button
                // each take width 0 with weight 1 in their own methods, so they split it evenly.
                bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
                bottomLayoutParams.topMargin = 4 * scaleFactor;
            }
            bottomLayout.setGravity(Gravity.CENTER);
        } else {
            // Portrait stacks app info over the button.
            bottomLayout.setOrientation(LinearLayout.VERTICAL);
        }

        bottomLayout.setLayoutParams(bottomLayoutParams);
    }

    @Override
    protected void setupAppInfoLayout() {
        // IDs are assigned before the layout params are built, because the RelativeLayout rules
        // there anchor the name to appIcon's ID and the rating bar to appName's ID.
        appIcon.setId(Utils.generateViewId());
        appName.setId(Utils.generateViewId());

        setLayoutParamsForAppInfoLayout();
        appName.setTextColor(Color.WHITE);
        appName.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        appName.setTypeface(Typeface.DEFAULT_BOLD);

        // The rating bar shows five stars, and its progress drawable is tinted yellow.
        appRatingBar.setNumStars(5);
        DrawableCompat.setTint(appRatingBar.getProgressDrawable(), Color.YELLOW);

        if (appIcon != null)
            appInfoLayout.addView(appIcon);

        if (appName != null)
            appInfoLayout.addView(appName);

        if (appRatingBar != null)
            appInfoLayout.addView(appRatingBar);
    }

    @Override
    protected void setLayoutParamsForAppInfoLayout() {
        LinearLayout.LayoutParams appInfoLayoutParams;
        RelativeLayout.LayoutParams appIconLayoutParams;
        RelativeLayout.LayoutParams appNameLayoutParams;
        RelativeLayout.LayoutParams appRatingBarLayoutParams;

        // Three cases: portrait spans the width; vertical landscape takes width 0 with weight 1,
        // sharing the bottom row equally with the button; horizontal landscape spans the bottom
        // column's width.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            appInfoLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            appInfoLayoutParams.topMargin = 8 * scaleFactor;
        } else if (layoutInLandscape.equals("vertical")){
            appInfoLayoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            appInfoLayoutParams.weight = 1;
            appInfoLayoutParams.topMargin = 4 * scaleFactor;
            appInfoLayoutParams.bottomMargin = 4 * scaleFactor;
        } else {
            appInfoLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
        }

        appInfoLayout.setLayoutParams(appInfoLayoutParams);

        // The icon defaults to 50 by 50 scaled units at the left edge; in horizontal landscape it
        // is replaced by a 100 by 100 icon centered across the column, so with scaleFactor 3 it is
        // 300 px square and 96 px from the top.
        appIconLayoutParams = new RelativeLayout.LayoutParams(
               50 * scaleFactor,
               50 * scaleFactor
        );

        if (orientation == Configuration.ORIENTATION_LANDSCAPE && layoutInLandscape.equals("horizontal")) {
            appIconLayoutParams = new RelativeLayout.LayoutParams(
                    100 * scaleFactor,
                    100 * scaleFactor
            );
            appIconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            appIconLayoutParams.topMargin = 32 * scaleFactor;
        } else {
            appIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            appIconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        appIcon.setLayoutParams(appIconLayoutParams);

        appNameLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        // The name goes under the icon in horizontal landscape and to its right otherwise; the
        // rating bar is then placed under the name and left-aligned with it in both cases, so it
        // follows whichever placement was chosen.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && layoutInLandscape.equals("horizontal")) {
            appNameLayoutParams.addRule(RelativeLayout.BELOW, appIcon.getId());
            appNameLayoutParams.topMargin = 16 * scaleFactor;
            appNameLayoutParams.leftMargin = 16 * scaleFactor;
        } else {
            appNameLayoutParams.addRule(RelativeLayout.RIGHT_OF, appIcon.getId());
            appNameLayoutParams.leftMargin = 8 * scaleFactor;
        }

        appName.setLayoutParams(appNameLayoutParams);

        appRatingBarLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        appRatingBarLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, appName.getId());
        appRatingBarLayoutParams.addRule(RelativeLayout.BELOW, appName.getId());
        appRatingBar.setLayoutParams(appRatingBarLayoutParams);
    }

    @Override
    protected void setupCtaButton() {
        setLayoutParamsForCtaButton();
        ctaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        ctaButton.setTextColor(Color.WHITE);
        ctaButton.setBackgroundColor(Color.argb(255, 244, 122, 66));
        // onCtaButtonClickListener is read at click time, so a listener set after setup still
        // receives clicks; with none set the tap does nothing.
        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCtaButtonClickListener != null)
                    onCtaButtonClickListener.onClick();
            }
        });
    }

    @Override
    protected void setLayoutParamsForCtaButton() {
        LinearLayout.LayoutParams ctaButtonLayoutParams;

        // Portrait puts the button 56 scaled units below the app info; vertical landscape gives it
        // half of the bottom row through width 0 and weight 1; horizontal landscape makes it full
        // column width, inset 16 units on each side and 48 below the app info.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ctaButtonLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            ctaButtonLayoutParams.topMargin = 56 * scaleFactor;
        } else if (layoutInLandscape.equals("vertical")) {
                ctaButtonLayoutParams = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                ctaButtonLayoutParams.weight = 1;
                ctaButtonLayoutParams.leftMargin = 2 * scaleFactor;
        } else {
            ctaButtonLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            ctaButtonLayoutParams.topMargin = 48 * scaleFactor;
            ctaButtonLayoutParams.leftMargin = 16 * scaleFactor;
            ctaButtonLayoutParams.rightMargin = 16 * scaleFactor;
        }

        ctaButton.setLayoutParams(ctaButtonLayoutParams);
    }

    @Override
    protected void updateMainLayout() {
        // Only mainLayout's orientation is switched here; bottomLayout's own orientation is set
        // again by setLayoutParamsForBottomLayout below.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && layoutInLandscape.equals("horizontal")) {
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else if (mainLayout.getOrientation() != LinearLayout.VERTICAL) {
            mainLayout.setOrientation(LinearLayout.VERTICAL);
        }

        // The page index is read from the old pager before it is removed, since afterwards
        // viewPager refers to the new instance.
        currentViewPagerItem = viewPager.getCurrentItem();

        // A fresh ViewPager is built with the container's context and set up again instead of
        // reusing the old one, then appended to carouselAndVideoLayout.
        carouselAndVideoLayout.removeView(viewPager);
        viewPager = new ViewPager(carouselAndVideoLayout.getContext());
        setupViewPager();
        if (viewPager != null)
            carouselAndVideoLayout.addView(viewPager);

        // All four layout-param methods are rerun because each one reads orientation and
        // layoutInLandscape, which may have changed since setupLayout.
        setLayoutParamsForCarouselAndVideoLayout();
        setLayoutParamsForBottomLayout();
        setLayoutParamsForAppInfoLayout();
        setLayoutParamsForCtaButton();
    }
}
