/*
 * Turns the video template into a rewarded ad by wrapping mainLayout in a FrameLayout, rootLayout,
 * which getView returns in place of mainLayout. When a video starts with a non-empty reward name,
 * an uppercase reward message is placed over the layout and kept invisible until the video
 * completes or is skipped. After the video, onCompleteOrSkip and showEndCard give the carousel
 * container weight 1 so it takes the spare space in mainLayout. The reward name and amount are
 * read when startVideo runs, so they must be set before it; the text height comes from
 * setRewardedTextViewHeight.
 */
package com.calsavex.ads.ads.components.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavex.ads.ads.components.VideoPlayer;

import java.util.Locale;

public class RewardedVideoView extends InteractiveViewVideo {
    private String rewardName;

    private int rewardAmount;
    private int rewardTextHeight;
    private FrameLayout rootLayout;
    private FrameLayout rewardTextLayout;
    private TextView rewardTextView;
    private View dividerView;

    public RewardedVideoView(Context context, String assetKeysListJsonString, String assetValuesJsonString) {
        super(context, assetKeysListJsonString, assetValuesJsonString);
    }

    /**
     * Sets the Name of the reward.
     * Value that will be displayed in the reward text label (if RewardName exists)
     * 'You just earned 1 '[RewardName]' in UPPERCASE letters.
     * @param rewardName String, name of the reward
     */
    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    /**
     * Sets the amount of the reward.
     * Absolute integer value, that will be displayed in the reward text. (if RewardName exists)
     * Values: 0, 1, 2, 3, 4, 5, ...
     * @param rewardAmount value in Integer
     */
    public void setRewardAmount(int rewardAmount) {
        // Negative amounts are stored as their absolute value, so -3 becomes 3; Integer.MIN_VALUE
        // has no positive int and stays negative.
        this.rewardAmount = Math.abs(rewardAmount);
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();

        // The wrapper views are created only after super.setupLayout has built mainLayout, since
        // they take its context and rootLayout then adds mainLayout as its first child.
        rootLayout = new FrameLayout(mainLayout.getContext());
        rewardTextLayout = new FrameLayout(mainLayout.getContext());
        rewardTextView = new TextView(mainLayout.getContext());
        dividerView = new View(mainLayout.getContext());

        arrangeViews();
    }

    private void arrangeViews() {
        setupRootLayoutParams();
        setupRewardTextLayout();

        if (mainLayout != null)
            rootLayout.addView(mainLayout);
    }

    private void setupRootLayoutParams() {
        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        rootLayout.setLayoutParams(rootLayoutParams);
    }

    /**
     * The text layout spans the width at wrap-content height; the divider gets a 1-unit scaled
     * height pinned to the bottom and a white color.
     */
    private void setupRewardTextLayout() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
        );

        rewardTextLayout.setLayoutParams(layoutParams);

        if (rewardTextView != null)
            rewardTextLayout.addView(rewardTextView);

        FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
        1 * scaleFactor
        );
        dividerParams.gravity = Gravity.BOTTOM;

        dividerView.setLayoutParams(dividerParams);
        dividerView.setBackgroundColor(Color.WHITE);
    }

    private void styleRewardText() {
        rewardTextView.setText(buildRewardText());
        rewardTextView.setGravity(Gravity.CENTER);
        rewardTextView.setTextColor(Color.WHITE);
        rewardTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        rewardTextView.setTypeface(Typeface.DEFAULT_BOLD);
        rewardTextView.setBackgroundColor(Color.BLACK);
        // Alpha 127 out of 255 makes the black backing roughly half transparent; it works on the
        // drawable that setBackgroundColor just created, so it must come after that call.
        rewardTextView.getBackground().setAlpha(127);
    }

    private String buildRewardText() {
        // Only amounts above 1 add an "s" to the name, so amount 3 with "coin" gives "YOU JUST
        // EARNED 3 COINS!" while 0 and 1 keep the singular; Locale.US keeps number formatting and
        // uppercasing the same on every device language.
        if (rewardAmount > 1) {
            return String.format(Locale.US, "You just earned %d %ss!", rewardAmount, rewardName).toUpperCase(Locale.US);
        } else {
            return  String.format(Locale.US, "You just earned %d %s!", rewardAmount, rewardName).toUpperCase(Locale.US);
        }
    }

    private void setRewardTextLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                rewardTextHeight
        );

        rewardTextView.setLayoutParams(layoutParams);
    }

    @Override
    protected void setLayoutParamsForCarouselAndVideoLayout() {
        // Unlike the parent, no fixed height or weight is used in any orientation; the container
        // wraps its content until onCompleteOrSkip or showEndCard adds a weight.
        LinearLayout.LayoutParams carouselAndVideoLayoutParams =  new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        carouselAndVideoLayout.setLayoutParams(carouselAndVideoLayoutParams);
    }

    @Override
    public void startVideo(double videoLength) {
        // As in the parent, nothing starts without a video. The overlay is added only for a
        // non-empty reward name, and stays invisible until the video finishes.
        if (videoUri == null)
            return;

        if (rewardName != null && !rewardName.isEmpty()) {
            styleRewardText();

            // getParent() == null keeps a second startVideo from adding the layout again, which
            // would throw because a view can have only one parent; added after mainLayout, it is
            // drawn above it.
            if (rewardTextLayout != null && rewardTextLayout.getParent() == null)
                rootLayout.addView(rewardTextLayout);

            rewardTextLayout.setVisibility(View.INVISIBLE);
        }

        viewPager.setVisibility(View.GONE);
        setupVideoPlayer();
        videoPlayer.start(videoUri, videoLength);
        videoPlayer.addOnCompleteListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onComplete() { onCompleteOrSkip(); }
        });

        videoPlayer.addOnSkipListener(new VideoPlayer.OnSkipListener() {
            @Override
            public void onSkip() { onCompleteOrSkip(); }
        });
    }

    protected void onCompleteOrSkip() {
        hideVideoView();
        // The cast holds because setLayoutParamsForCarouselAndVideoLayout sets LinearLayout
        // params; the weight is changed on that object in place, and a later call of that method,
        // as in updateMainLayout, replaces it with one without weight.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)carouselAndVideoLayout.getLayoutParams();
        layoutParams.weight = 1;
        // This only shows on screen if startVideo attached rewardTextLayout, which needs a
        // non-empty reward name.
        rewardTextLayout.setVisibility(View.VISIBLE);
    }

    public void setRewardedTextViewHeight(int ctaHeight) {
        // The height is twice the given value times scaleFactor, so ctaHeight 24 with scaleFactor
        // 3 gives 144 px, and it is applied to rewardTextView at once.
        rewardTextHeight = 2 * ctaHeight * scaleFactor;
        setRewardTextLayoutParams();
    }

    @Override
    public View getView() {
        return rootLayout;
    }

    /**
     * True while the player's view is visible; hideVideoView sets it GONE, so this turns false
     * after completion, skip, stopVideo or showEndCard.
     */
    public boolean isRewardedVideoShown() { return videoPlayer.getView().getVisibility() == View.VISIBLE; }

    public void showEndCard() {
        // Same steps as onCompleteOrSkip but without revealing the reward text.
        hideVideoView();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)carouselAndVideoLayout.getLayoutParams();
        layoutParams.weight = 1;
    }

    @Override
    public void removeReferences() {
        // This class's own wrapper references are cleared before the parent releases its own.
        rewardTextLayout = null;
        rootLayout = null;
        super.removeReferences();
    }

}
