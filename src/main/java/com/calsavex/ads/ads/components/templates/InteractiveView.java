/*
 * Base for interactive ad templates that place a carousel of creative images, app details and a
 * call-to-action button inside one LinearLayout, with video hooks that do nothing here. The
 * constructor builds every child view from the application context and records the display
 * orientation and a whole-number density scale. It then hands off to the subclass's setupLayout;
 * subclasses supply arrangement and layout params through the abstract hooks. setCreatives fills
 * the ViewPager carousel, whose page scaling and negative page margins depend on orientation, the
 * landscape layout mode and the creatives' orientation. Orientation changes arrive through the
 * listener and trigger updateMainLayout.
 */
package com.calsavex.ads.ads.components.templates;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calsavex.ads.Controller;
import com.calsavex.ads.DioGenericActivity;
import com.calsavex.ads.DioImageView;
import com.calsavex.ads.ads.components.VideoPlayer;

import java.util.ArrayList;

public abstract class InteractiveView implements DioGenericActivity.OnOrientationChangeListener{

    public interface OnCtaButtonClickListener{
        void onClick();
    }

    public static final String LAYOUT_HORIZONTAL = "horizontal";
    public static final String LAYOUT_VERTICAL = "vertical";

    /**
     * Display density as a whole number, used as a pixel multiplier for page margins and bitmap
     * decoding. Densities under 2 are truncated, so 1.5 gives 1, while higher ones are rounded, so
     * 2.625 gives 3.
     */
    protected int scaleFactor;

    protected OnCtaButtonClickListener onCtaButtonClickListener;

    protected FrameLayout carouselAndVideoLayout;
    protected LinearLayout mainLayout;
    protected VideoPlayer videoPlayer;
    protected ViewPager viewPager;
    protected RelativeLayout appInfoLayout;
    protected LinearLayout bottomLayout;
    protected ImageView appIcon;
    protected TextView appName;
    protected RatingBar appRatingBar;
    protected Button ctaButton;

    protected Uri videoUri;
    protected ArrayList<Uri> creatives;

    protected int orientation;
    protected String layoutInLandscape;
    protected String imageOrientation;

    /**
     * Pager index to restore; -1 means none, letting setupViewPager pick a default page.
     */
    protected int currentViewPagerItem;

    protected final int PAGER_HEIGHT_PORTRAIT = 380;

    /**
     * Page overlap amounts that are multiplied by scaleFactor. setViewPagerPageMargin may
     * overwrite some of them on this instance, and the new value then stays for later calls.
     */
    protected int PAGER_ITEM_MARGIN_PORTRAIT_FOR_LANDSCAPE_IMAGES = 125;
    protected int PAGER_ITEM_MARGIN_PORTRAIT_FOR_PORTRAIT_IMAGES = 210;
    protected int PAGER_ITEM_MARGIN_LANDSCAPE_FOR_LANDSCAPE_IMAGES = 235;
    protected int PAGER_ITEM_MARGIN_LANDSCAPE_FOR_PORTRAIT_IMAGES = 450;

    protected int backgroundColor;

    public InteractiveView(Context context, String horizontalOrientation, String creativesOrientation) {
        // Every view is built from the application context rather than the one passed in.
        Context ctx = context.getApplicationContext();
        mainLayout = new LinearLayout(ctx);
        if (Build.VERSION.SDK_INT >= 17) {
            mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        carouselAndVideoLayout = new FrameLayout(ctx);
        viewPager = new ViewPager(ctx);
        appInfoLayout = new RelativeLayout(ctx);
        appIcon = new ImageView(ctx);
        appName = new TextView(ctx);
        appRatingBar = new RatingBar(ctx, null, android.R.attr.ratingBarStyleSmall);
        ctaButton = new Button(ctx);
        bottomLayout = new LinearLayout(ctx);
        creatives = new ArrayList<>();

        orientation = ctx.getResources().getConfiguration().orientation;

        layoutInLandscape = horizontalOrientation;
        imageOrientation = creativesOrientation;

        if (ctx.getResources().getDisplayMetrics().density < 2){
            scaleFactor = (int) ctx.getResources().getDisplayMetrics().density;
        }else{
            scaleFactor = Math.round(ctx.getResources().getDisplayMetrics().density);
        }

        backgroundColor = Color.BLACK;
        currentViewPagerItem = -1;

        // Runs the subclass's setupLayout inside this constructor, before any subclass field
        // initializers have run, so it may rely only on the fields assigned above.
        setupLayout();
    }

    /**
     * Hooks each subclass fills in; setupLayout is called once from the constructor, and
     * updateMainLayout on each orientation change.
     */
    protected abstract void setupLayout();
    protected abstract void updateMainLayout();
    protected abstract void setLayoutParamsForCarouselAndVideoLayout();
    protected abstract void setLayoutParamsForAppInfoLayout();
    protected abstract void setLayoutParamsForCtaButton();
    protected abstract void setLayoutParamsForBottomLayout();
    protected abstract void setupAppInfoLayout();
    protected abstract void setupCtaButton();

    public void setOnCtaButtonClickListener(InteractiveView.OnCtaButtonClickListener listener) {
        onCtaButtonClickListener = listener;
    }

    /**
     * The video methods are empty here and getVideoPlayer returns null; a subclass that shows
     * video overrides them.
     */
    protected void hideVideoView(){}

    protected void setupVideoPlayer(){}

    public void startVideo(double playFromProgress) { }

    public VideoPlayer getVideoPlayer() {
        return null;
    }

    public void stopVideo() {}

    protected void setLayoutParamsForVideoPlayer() {}

    protected void setupViewPager(){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(layoutParams);

        // Keeps up to three pages on each side of the current one attached, so neighbouring
        // creatives stay built.
        viewPager.setOffscreenPageLimit(3);

        // The adapter is created only on the first call and kept afterwards. Because getCount
        // reads the creatives field, a list replaced by setCreatives is picked up after its
        // notifyDataSetChanged.
        if (viewPager.getAdapter() == null) {
            PagerAdapter pagerAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return creatives.size();
                }

                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    ImageView imageView = new DioImageView(container.getContext());
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Above target SDK 17 the image is loaded straight from its URI. Otherwise the
                    // file path is decoded with equal source and target density, which leaves the
                    // bitmap at its stored pixel size.
                    int targetSdk = Controller.getInstance().getTargetSdkVersion();
                    if(targetSdk > 17) {
                        imageView.setImageURI(creatives.get(position));
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inDensity = scaleFactor;
                        options.inTargetDensity = scaleFactor;
                        Bitmap bitmap = BitmapFactory.decodeFile(creatives.get(position).getPath(), options);
                        imageView.setImageBitmap(bitmap);
                        if (imageView == null) return imageView;
                    }
                    container.addView(imageView);
                    return imageView;
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    container.removeView((View)object);
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                    return view == o;
                }
            };
            viewPager.setAdapter(pagerAdapter);
        }

        // The scaling transformer is installed only for two or more creatives, so a single image
        // keeps its normal size.
        if (creatives.size() > 1) {
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                private final float minScaleNear = 0.6f;
                private final float maxScaleNear = 0.7f;
                private final float minScaleFar = 0.7f;
                private final float maxScaleFar = 0.9f;


                @Override
                public void transformPage(@NonNull View page, float position) {
                    float minScale;
                    float maxScale;
                    // Portrait, or a horizontal landscape layout with landscape images, uses the
                    // smaller near scales; every other case uses the far scales.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT || (layoutInLandscape.equals(LAYOUT_HORIZONTAL) && imageOrientation.equals("landscape"))) {
                        minScale = minScaleNear;
                        maxScale = maxScaleNear;
                    } else {
                        minScale = minScaleFar;
                        maxScale = maxScaleFar;
                    }
                    // Pages within one width of centre shrink with distance but not below
                    // minScale, pages further away get 0, and the result is then capped at
                    // maxScale. With the near scales, position 0 gives 1 capped to 0.7, position
                    // 0.5 gives max(0.6, 0.5) = 0.6, and position 1.5 gives 0. This local value
                    // shadows the scaleFactor field.
                    float scaleFactor =  position >= -1 && position <= 1 ? Math.max(minScale, 1 - Math.abs(position)) : 0;
                    if (scaleFactor > maxScale) scaleFactor = maxScale;
                    if (Build.VERSION.SDK_INT >= 11) {
                        page.setScaleX(scaleFactor);
                        page.setScaleY(scaleFactor);
                    }
                }
            });
        }

        // A saved index wins. Otherwise, with three or more creatives the pager opens on the
        // second page, leaving one page on each side; with fewer it stays on the first.
        if (currentViewPagerItem != -1) {
            viewPager.setCurrentItem(currentViewPagerItem);
        } else if (creatives.size() > 2) {
            viewPager.setCurrentItem(1);
        }

        setViewPagerPageMargin();

    }

    /**
     * Sets a negative margin so adjacent pages overlap by scaleFactor times the chosen amount; for
     * instance, portrait with landscape images at scaleFactor 3 gives -375 pixels.
     */
    protected void setViewPagerPageMargin(){
        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            if (imageOrientation.equals("landscape")){
                viewPager.setPageMargin(-scaleFactor*PAGER_ITEM_MARGIN_PORTRAIT_FOR_LANDSCAPE_IMAGES);
            }else{
                // In portrait with portrait images at scaleFactor 1, the amount becomes 320,
                // giving a margin of -320.
                if (scaleFactor == 1){
                    PAGER_ITEM_MARGIN_PORTRAIT_FOR_PORTRAIT_IMAGES = 320;
                }
                viewPager.setPageMargin(-scaleFactor*PAGER_ITEM_MARGIN_PORTRAIT_FOR_PORTRAIT_IMAGES);
            }
        }else{
            if (imageOrientation.equals("landscape")){

                // Landscape with landscape images: the horizontal layout switches the amount to
                // 135, so at scaleFactor 2 the margin is -270 instead of -470.
                if (layoutInLandscape.equals(LAYOUT_HORIZONTAL)){
                    PAGER_ITEM_MARGIN_LANDSCAPE_FOR_LANDSCAPE_IMAGES = 135;
                }

                viewPager.setPageMargin(-scaleFactor*PAGER_ITEM_MARGIN_LANDSCAPE_FOR_LANDSCAPE_IMAGES);
            }else{
                // Landscape with portrait images: 500 for a vertical layout at scaleFactor 1, 215
                // for a horizontal layout at any scale, and the initial 450 otherwise.
                if (scaleFactor == 1 && layoutInLandscape.equals(LAYOUT_VERTICAL)){
                    PAGER_ITEM_MARGIN_LANDSCAPE_FOR_PORTRAIT_IMAGES = 500;
                }else if (layoutInLandscape.equals(LAYOUT_HORIZONTAL)){
                    PAGER_ITEM_MARGIN_LANDSCAPE_FOR_PORTRAIT_IMAGES = 215;
                }
                viewPager.setPageMargin(-scaleFactor*PAGER_ITEM_MARGIN_LANDSCAPE_FOR_PORTRAIT_IMAGES);
            }
        }
    }

    public View getView() {
        return mainLayout;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int bgColor) {
        backgroundColor = bgColor;
    }

    public void setAppName(String appName) {
        this.appName.setText(appName);
    }

    public void setAppIconUri(Uri uri) {
        appIcon.setImageURI(uri);
    }

    public void setAppRating(float appRating) {
        appRatingBar.setRating(appRating);
    }

    public void setCtaButtonText(String btnText) {
        ctaButton.setText(btnText);
    }

    /**
     * Replaces the list and notifies an existing adapter, then reruns setupViewPager, which
     * reapplies the transformer, current item and margins for the new count.
     */
    public void setCreatives(ArrayList<Uri> creatives) {
        this.creatives = creatives;
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        setupViewPager();
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    /**
     * Stores the new orientation, which the page transformer reads on its next call, then lets the
     * subclass rearrange. Page margins change only when setViewPagerPageMargin runs again.
     */
    @Override
    public void onOrientationChange(int orientation) {
        this.orientation = orientation;
        updateMainLayout();
    }

    /**
     * Drops the pager and both containers; afterwards getView returns null, and any method that
     * touches these views must not be called.
     */
    public void removeReferences() {
        viewPager = null;
        carouselAndVideoLayout = null;
        mainLayout = null;
    }
}
