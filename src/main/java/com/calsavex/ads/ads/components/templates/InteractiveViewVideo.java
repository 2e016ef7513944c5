/*
 * Extends the carousel template so a video can play in the pager's place. startVideo hides the
 * pager, renders the VideoPlayer into carouselAndVideoLayout and starts it. Completion, skip and
 * stopVideo all end in hideVideoView, which stops the player, hides its view and brings the pager
 * back.
 */
package com.calsavex.ads.ads.components.templates;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calsavex.ads.ads.components.VideoPlayer;

public class InteractiveViewVideo extends InteractiveViewCarousel {

    public InteractiveViewVideo(Context context, String assetKeysListJsonString, String assetValuesJsonString) {
        super(context, assetKeysListJsonString, assetValuesJsonString);
        // The player is assigned only after the parent constructor has returned.
        videoPlayer = new VideoPlayer();
    }

    @Override
    protected void setupVideoPlayer() {
        videoPlayer.render(mainLayout.getContext());

        setLayoutParamsForVideoPlayer();

        RelativeLayout videoView = videoPlayer.getView();
        if (videoView != null)
            carouselAndVideoLayout.addView(videoView);
    }

    @Override
    protected void setLayoutParamsForVideoPlayer() {
        FrameLayout.LayoutParams videoPlayerLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        videoPlayer.setLayoutParams(videoPlayerLayoutParams);
    }

    @Override
    public void startVideo(double videoLength) {
        // Without a video URI nothing changes and the pager stays visible.
        if (videoUri == null)
            return;

        // The pager is hidden first and the player's view goes into the same container, so the
        // video occupies the carousel area.
        viewPager.setVisibility(View.GONE);
        setupVideoPlayer();
        videoPlayer.start(videoUri, videoLength);
        videoPlayer.addOnCompleteListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onComplete() {
                hideVideoView();
            }
        });
        videoPlayer.addOnSkipListener(new VideoPlayer.OnSkipListener() {
            @Override
            public void onSkip() {
                hideVideoView();
            }
        });
    }

    @Override
    public void stopVideo() {
        hideVideoView();
    }

    @Override
    protected void hideVideoView() {
        videoPlayer.stop();
        videoPlayer.getView().setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
    }

    @Override
    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    protected void updateMainLayout() {
        super.updateMainLayout();

        // The pager rebuilt by super starts visible, so while the video view is still showing the
        // pager is hidden again.
        if (videoPlayer.getView().getVisibility() == View.VISIBLE)
            viewPager.setVisibility(View.GONE);
    }

}
