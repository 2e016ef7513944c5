/*
 * Wraps a native ad for an app. Request settings such as zone, keywords, test mode and location
 * are passed to `nativeAdRequest`. Content getters read `adResponse` and return null, or NaN for
 * the rating, until a response is present. Load, click, impression and listener calls go unchanged
 * to `NativeAdImpl`. The nested `GenericViews` builds ready-made Android views from one or more
 * ads: it inflates a layout, binds the ad's fields, wires taps to `click`, and in most builders
 * records an impression. The icons adapter also plays a load animation on its rows one at a time,
 * using a queue guarded by a lock.
 */
package com.dorvofen.advertising;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvofen.advertising.internal.AdRequestImpl;
import com.dorvofen.advertising.internal.NativeAdImpl;
import com.dorvofen.advertising.internal.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes `nativeAdRequest` and `adResponse`, which come from `NativeAdImpl` because they
 * are not declared here; the content getters depend on `adResponse` being set by the superclass's
 * load path.
 */
public class PwNativeAd extends NativeAdImpl {

    /**
     * Package-private factory that reuses a request the caller already built, so several ads can
     * share one set of request settings.
     */
    static PwNativeAd getInstance(Context context, PwAdRequest adRequest) {
        return new PwNativeAd(context, adRequest);
    }

    /**
     * Public entry point; builds a new request for the zone through `AdRequestImpl.getInstance`,
     * so this ad owns its request and shares it with nothing.
     */
    public static PwNativeAd getInstance(Context context, String zone) {
        AdRequestImpl adRequest = AdRequestImpl.getInstance(zone);
        return new PwNativeAd(context, adRequest);
    }
    
    /**
     * For internal use only.<br>
     * Creates a request for a native ad using a {@link PwAdRequest} you provide.<br>
     * Use this interface if you wish to share one ad request between multiple ad types.
     * 
     * @param context Your {@link android.app.Activity}.
     * @param adRequest The {@link PwAdRequest} to use for this ad.
     */
    private PwNativeAd(Context context, PwAdRequest adRequest) {
        // The superclass keeps the given request, and the setters below write into that same
        // object.
        super(context, adRequest);
    }
    
    /**
     * Get the zone for this ad request.
     */
    public String getZone() {
        // Reads the zone straight from the shared request, so a change made through another ad
        // that uses the same request shows up here.
        return nativeAdRequest.getZone();
    }
    
    /**
     * Set the zone for this ad request.
     * @param zone The new zone for this ad request.
     */
    public void setZone(String zone) {
        nativeAdRequest.setZone(zone);
    }
    
    public List<String> getKeywords() {
        return nativeAdRequest.getKeywords();
    }
    
    public void setKeywords(List<String> keywords) {
        nativeAdRequest.setKeywords(keywords);
    }
    
    public boolean isTestMode() {
        return nativeAdRequest.isTestMode();
    }
    
    public void setTestMode(boolean testMode) {
        nativeAdRequest.setTestMode(testMode);
    }
    
    /**
     * Both coordinates are boxed `Double`s and are forwarded without checks, so a caller may pass
     * null; what the request does with null is up to `nativeAdRequest`.
     */
    public void updateLocation(Double latitude, Double longitude) {
        nativeAdRequest.setLatitude(latitude);
        nativeAdRequest.setLongitude(longitude);
    }
    
    /**
     * Kept only as a deprecated pass-through to the superclass's raw ad data; the typed getters
     * below are the intended way to read ad content.
     */
    @Deprecated
    @Override
    public String getAdData() {
        return super.getAdData();
    }

    
    /**
     * Callbacks for the result of `load`: one for a successful load and one that carries an error
     * message on failure.
     */
    public static interface PwNativeAdListener {
        public void nativeAdDidLoad(PwNativeAd nativeAd);
        public void nativeAdDidFail(PwNativeAd nativeAd, String errorMessage);
    }
    
    /**
     * Returns null until a response exists, and every string getter below follows the same
     * null-until-loaded rule, so view builders may pass null into `setText`.
     */
    public String getAdTitle() {
        if(adResponse != null) {
            return adResponse.getAdTitle();
        }
        else {
            return null;
        }
    }
    
    public String getIconUrl() {
        if(adResponse != null) {
            return adResponse.getIconUrl();
        }
        else {
            return null;
        }
    }
    
    public String getImageUrl() {        
        if(adResponse != null) {
            return adResponse.getImageUrl();
        }
        else {
            return null;
        }
    }

    
    /**
     * NaN marks "no response", because 0 would be a valid rating; the view builders cast this to
     * float, so a NaN rating reaches `setRating` unchanged.
     */
    public double getRating() {
        if(adResponse != null) {
            return adResponse.getRating();
        }
        else {
            return Double.NaN;
        }
    }
    
    public String getHtml() {
        if(adResponse != null) {
            return adResponse.getHtml();
        }
        else {
            return null;
        }
    }
    
    public String getAdText() {
        if(adResponse != null) {
            return adResponse.getAdText();
        }
        else {
            return null;
        }
    }

    public String getCta() {
        if(adResponse != null) {
            return adResponse.getCta();
        }
        else {
            return null;
        }
    }
    
    /**
     * Delegates unchanged to `NativeAdImpl`; the view builders call this each time they bind an ad
     * to a view.
     */
    @Override
    public void trackImpression() {
        super.trackImpression();
    }
    
    @Override
    public void click(Context providedContext) {
        super.click(providedContext);
    }

    /**
     * Returns whether or not an ad has been loaded into the ad request.<br>
     * 
     * NOTE: Always call this after {@link #load()}is called to determine whether an ad has been loaded properly.
     * 
     * @return Returns <code>true</code> if ad has been loaded, <code>false</code> otherwise.
     */
    @Override
    public boolean isLoaded() {
        return super.isLoaded();
    }
    
    /**
     * Makes the request to fetch an ad from the ad server.
     */
    @Override
    public void load() {
        super.load();
    }
    
    /**
     * Cancels a load if the load is still taking place.<br>
     * Ex. If waiting for an ad response, calling <code>cancelLoad()</code> will cancel receiving the ad.
     */
    @Override
    public void cancelLoad() {
        super.cancelLoad();
    }
    
    /**
     * Sets the listener for a PwNativeAd request.
     * 
     * @param listener The listener for this ad request.
     */
    @Override
    public void setListener(PwNativeAdListener listener) {
        super.setListener(listener);
    }    
    
    /**
     * Static helpers that turn loaded ads into complete views; each expects the ad's getters to
     * return content, which means calling them after a successful load.
     */
    public static class GenericViews {
        /**
         * Builds a single row with icon, title, read-only star rating and a call-to-action button.
         */
        public static View getNewsFeedView(final Context context, final PwNativeAd ad) {
            View view = LayoutInflater.from(context).inflate(R.layout.native_news_feed, null);
            // The layout is inflated with a null parent, which drops the root's XML layout
            // attributes, so params are set here in code to give the view a defined size.
            view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            
            ImageView iconView = (ImageView) view.findViewById(R.id.imageViewAdIcon);
            TextView tvAdTitle = (TextView) view.findViewById(R.id.textViewAdTitle);
            RatingBar rbStar = (RatingBar) view.findViewById(R.id.ratingBarStars);
            // Disabled so the stars only display the ad's rating and cannot be changed by touch.
            rbStar.setEnabled(false);
            Button btnAction = (Button) view.findViewById(R.id.buttonCta);
            
            Utils.getBitmapFromUrl(iconView, ad.getIconUrl());
            tvAdTitle.setText(ad.getAdTitle());
            rbStar.setRating((float) ad.getRating());
            btnAction.setText(ad.getCta());
            // The anonymous listener captures the final `context` and `ad`, so a tap always opens
            // this ad with the context passed in here.
            btnAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.click(context);
                }
            });
            
            // The impression is recorded when the view is built, not when it appears on screen.
            ad.trackImpression();
            
            return view;
        }
        
        /**
         * Wraps a `ListView` whose adapter keeps a reference to the caller's list rather than a
         * copy, so the rows follow whatever that list holds.
         */
        public static View getAppWallView(final Context context, List<PwNativeAd> ads) {
            View view = LayoutInflater.from(context).inflate(R.layout.native_app_wall, null);
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            
            ListView lvAds = (ListView) view.findViewById(R.id.list_app_wall_view);
            
            AppWalAdapter adapter = new AppWalAdapter(context, ads);
            
            lvAds.setAdapter(adapter);
            
            return view;
        }
        
        /**
         * List adapter that draws one row per ad, using a view holder so that recycled rows skip
         * repeated `findViewById` lookups.
         */
        public static class AppWalAdapter extends BaseAdapter {
            private Context mContext;
            private List<PwNativeAd> mAds;
            
            
            
            public AppWalAdapter(Context context, List<PwNativeAd> ads) {
                mContext = context;
                mAds = ads;
            }
            
            @Override
            public int getCount() {
                return mAds.size();
            }

            @Override
            public Object getItem(int position) {
                // Rows are not exposed through `getItem` or `getItemId`; `getView` reads the ad
                // straight from `mAds` by position.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final PwNativeAd ad = mAds.get(position);

                // A new row is inflated and its holder stored as the tag only when the `ListView`
                // has no recycled view to offer; a recycled row already carries its holder.
                if(convertView == null) {
                    // Inflating with the parent but `attachToRoot` false keeps the XML layout
                    // params and leaves adding the row to the `ListView`.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.native_app_wall_item, parent, false);
                    
                    ViewHolder holder = new ViewHolder();
                    holder.mIconView = (ImageView) convertView.findViewById(R.id.imageViewAdIcon);
                    holder.mTextTitle = (TextView) convertView.findViewById(R.id.textViewAdTitle);
                    holder.mRatingBarStars = (RatingBar) convertView.findViewById(R.id.ratingBarStars);
                    holder.mRatingBarStars.setEnabled(false);
                    holder.mButtonCta = (Button) convertView.findViewById(R.id.buttonCta);
                    
                    convertView.setTag(holder);
                }
                
                ViewHolder holder = (ViewHolder) convertView.getTag();
                
                Utils.getBitmapFromUrl(holder.mIconView, ad.getIconUrl());
                holder.mTextTitle.setText(ad.getAdTitle());
                holder.mRatingBarStars.setRating((float) ad.getRating());
                holder.mButtonCta.setText(ad.getCta());

                // The listener is replaced on every bind, so a recycled row sends its tap to the
                // ad now at this position and not to the row's previous ad.
                holder.mButtonCta.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.click(mContext);
                    }
                });
                
                // Runs on every bind, so scrolling a row out of view and back calls
                // `trackImpression` again for the same ad.
                ad.trackImpression();

                return convertView;
            }
            
            static class ViewHolder {
                ImageView mIconView;
                TextView mTextTitle;
                RatingBar mRatingBarStars;
                Button mButtonCta;
            }
            
        }
        
        /**
         * Builds a single-image tile. The icon URL is preferred and the main image URL is the
         * fallback. If both are empty the `ImageView` keeps whatever the layout gives it. The
         * whole image acts as the click target.
         */
        public static View getContentWallView(final Context context, final PwNativeAd ad) {
            View view = LayoutInflater.from(context).inflate(R.layout.native_content_wall, null);
            view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            
            ImageView iconView = (ImageView) view.findViewById(R.id.imageViewAdIcon);
            
            if(!TextUtils.isEmpty(ad.getIconUrl())) {
                Utils.getBitmapFromUrl(iconView, ad.getIconUrl());
            }
            else if(!TextUtils.isEmpty(ad.getImageUrl())) {
                Utils.getBitmapFromUrl(iconView, ad.getImageUrl());
            }
            
            iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.click(context);
                }
            });
            
            ad.trackImpression();
            
            return view;
        }

        /**
         * Shows ads as a list of icons with a close button; the caller supplies the close listener
         * and decides what closing means.
         */
        public static View getIconsView(Context context, List<PwNativeAd> ads, OnClickListener closeButtonListener) {
            View view = LayoutInflater.from(context).inflate(R.layout.native_ad_icons, null);
            view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            
            ListView lvIcons = (ListView) view.findViewById(R.id.icons_view);
            
            IconsAdapter adapter = new IconsAdapter(context, ads);
            
            lvIcons.setAdapter(adapter);
            
            view.findViewById(R.id.close_button).setOnClickListener(closeButtonListener);
            
            return view;
        }
        
        /**
         * Besides binding icons, this adapter chains a fade-in style load animation across the
         * rows the first time they are bound.
         */
        public static class IconsAdapter extends BaseAdapter {
            /**
             * True until the animation queue has drained once; after that, bound rows are shown at
             * once without animation.
             */
            private boolean animatingLoad = true;
            /**
             * FIFO queue of rows waiting for their turn; it is locked with `synchronized` both
             * where rows are added and where the end-of-animation callback removes them.
             */
            private List<View> viewsToAnimate = new ArrayList<View>();
            /**
             * The row whose load animation is running; the end callback clears the animation on
             * this view before moving to the next.
             */
            private View loadingView;
            private Context mContext;
            private List<PwNativeAd> mAds;
            
            public IconsAdapter(Context context, List<PwNativeAd> ads) {
                mContext = context;
                mAds = ads;
            }
            
            @Override
            public int getCount() {
                return mAds.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final PwNativeAd ad = mAds.get(position);
                
                if(convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.native_icon_item, parent, false);
                    
                    ViewHolder holder = new ViewHolder();
                    holder.mIcon = (ImageView) convertView.findViewById(R.id.icon_view);
                    
                    convertView.setTag(holder);
                }
                
                ViewHolder holder = (ViewHolder) convertView.getTag();
                
                // Icons are always loaded from the icon URL; unlike the content wall, there is no
                // fallback to the main image.
                Utils.getBitmapFromUrl(holder.mIcon, ad.getIconUrl());
                
                holder.mIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.click(mContext);
                    }
                });
                
                ad.trackImpression();
                
                // The first icon starts the load animation; the others are queued and animated one after another
                if(animatingLoad) {
                    // Only position 0 starts the chain. For example, if rows 0, 1 and 2 are bound
                    // in one pass, row 0 animates while rows 1 and 2 are queued. When row 0 ends,
                    // row 1 starts, then row 2. When row 2 ends, the queue is empty and
                    // `animatingLoad` becomes false.
                    if(position == 0) {
                        loadingView = convertView;
                        // Each row is made visible just as its own animation starts, so queued
                        // rows become visible only when their turn comes.
                        loadingView.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.icons_view_load);
                        animation.setAnimationListener(new LoadAnimationListener());
                        loadingView.startAnimation(animation);
                    }
                    else {
                        synchronized(viewsToAnimate) {
                            viewsToAnimate.add(convertView);
                        }
                    }
                }
                else {
                    // Once the chain has finished, rows are made visible directly, whether they
                    // are new or recycled.
                    convertView.setVisibility(View.VISIBLE);
                }
                
                return convertView;
            }
            
            /**
             * Each animation gets its own listener instance; its end callback either starts the
             * next queued row or ends the load phase.
             */
            private class LoadAnimationListener implements AnimationListener {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clears the finished animation so the view is no longer tied to it before the
                    // next row's animation starts.
                    loadingView.setAnimation(null);
                    
                    synchronized(viewsToAnimate) {
                        // An empty queue ends the load phase for good; `animatingLoad` is never
                        // set back to true in this code.
                        if(viewsToAnimate.isEmpty()) {
                            animatingLoad = false;
                        }
                        else {
                            // Taking index 0 keeps rows animating in the order they were queued,
                            // which is the order `getView` bound them.
                            loadingView = viewsToAnimate.remove(0);
                            loadingView.setVisibility(View.VISIBLE);
                            Animation nextAnimation = AnimationUtils.loadAnimation(mContext, R.anim.icons_view_load);
                            nextAnimation.setAnimationListener(new LoadAnimationListener());
                            loadingView.startAnimation(nextAnimation);
                        }
                    }
                }
    
                @Override
                public void onAnimationRepeat(Animation animation) {}
    
                @Override
                public void onAnimationStart(Animation animation) {}
                
            }
            
            static class ViewHolder {
                ImageView mIcon;
            }
        }

        /**
         * Full-width card that loads two images, the small icon and the main ad image, plus title,
         * rating, body text and a call-to-action button.
         */
        public static View getContentStreamView(final Context context, final PwNativeAd ad) {
            View view = LayoutInflater.from(context).inflate(R.layout.native_content_stream, null);
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            
            ImageView iconView = (ImageView) view.findViewById(R.id.imageViewAdIcon);
            TextView tvAdTitle = (TextView) view.findViewById(R.id.textViewAdTitle);
            RatingBar rbStar = (RatingBar) view.findViewById(R.id.ratingBarStars);
            rbStar.setEnabled(false);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageViewAd);
            TextView tvAdText = (TextView) view.findViewById(R.id.textViewAdText);
            Button btnAction = (Button) view.findViewById(R.id.buttonCta);
            
            Utils.getBitmapFromUrl(iconView, ad.getIconUrl());
            tvAdTitle.setText(ad.getAdTitle());
            rbStar.setRating((float) ad.getRating());
            // The main image comes from `getImageUrl`, separate from the icon loaded above, so
            // both URLs are fetched for this layout.
            Utils.getBitmapFromUrl(imageView, ad.getImageUrl());
            tvAdText.setText(ad.getAdText());
            btnAction.setText(ad.getCta());
            btnAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.click(context);
                }
            });
            
            ad.trackImpression();
            
            return view;
        }
        
        /**
         * Return a view representing the App wall 3Up placement
         * @param centerAlignType the gravity applied to the row of ads
         * @return A view representing the App wall 3Up advertisement.
         */
        public static View get3UpView(final Context context, List<PwNativeAd> ads, int centerAlignType) {
            // Horizontal strip of fixed-size tiles; the caller's gravity value decides how the row
            // of tiles sits inside the full-width wrapper.
            LinearLayout layoutWrapper = new LinearLayout(context);
            layoutWrapper.setOrientation(LinearLayout.HORIZONTAL);
            layoutWrapper.setGravity(centerAlignType);
            layoutWrapper.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // One tile is added for each ad in the list; the loop does not cap the count at three.
            for (PwNativeAd ad : ads) {
                View view = LayoutInflater.from(context).inflate(R.layout.native_3up_item, null);
                // The tile and its inner container both take their width and height from the same
                // dimension resources, so every tile has the same size.
                view.setLayoutParams(new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.native_3_up_width), context.getResources().getDimensionPixelSize(R.dimen.native_3_up_height)));

                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_child_ad_container);
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.native_3_up_width), context.getResources().getDimensionPixelSize(
                        R.dimen.native_3_up_height));
                // Equal left and right margins from `native_margin_3_up` space the tiles apart;
                // top and bottom margins are zero.
                relativeLayoutParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.native_margin_3_up), 0, context.getResources().getDimensionPixelSize(R.dimen.native_margin_3_up), 0);
                relativeLayout.setLayoutParams(relativeLayoutParams);

                ImageView icon = (ImageView) view.findViewById(R.id.imageViewAdIcon);
                TextView title = (TextView) view.findViewById(R.id.title_ad);
                TextView text = (TextView) view.findViewById(R.id.text_ad);
                Button buttonCta = (Button) view.findViewById(R.id.btn_action);

                Utils.getBitmapFromUrl(icon, ad.getIconUrl());
                title.setText(ad.getAdTitle());
                text.setText(ad.getAdText());
                buttonCta.setText(ad.getCta());
                buttonCta.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.click(context);
                    }
                });
                
                // Inserting at index 0 puts each new tile before the earlier ones, so ads [A, B,
                // C] appear as C, B, A from left to right.
                if (null != view)
                    layoutWrapper.addView(view, 0);
            }

            return layoutWrapper;
        }

        /**
         * Single card whose width comes from `native_clean_width` while its height wraps its
         * content.
         */
        public static View getCleanView(final Context context, final PwNativeAd ad) {
            View view = LayoutInflater.from(context).inflate(R.layout.native_clean, null);
            view.setLayoutParams(new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.native_clean_width), LayoutParams.WRAP_CONTENT));
            
            ImageView icon = (ImageView) view.findViewById(R.id.imageViewAdIcon);
            TextView title = (TextView) view.findViewById(R.id.tvAdTitle);
            TextView text = (TextView) view.findViewById(R.id.tvAdDescription);
            Button buttonCta = (Button) view.findViewById(R.id.btnAction);
            
            Utils.getBitmapFromUrl(icon, ad.getIconUrl());
            title.setText(ad.getAdTitle());
            text.setText(ad.getAdText());
            buttonCta.setText(ad.getCta());
            // Like `get3UpView`, this builder wires the click but does not call `trackImpression`
            // on the ad.
            buttonCta.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.click(context);
                }
            });
            
            return view;
        }
    }

}
