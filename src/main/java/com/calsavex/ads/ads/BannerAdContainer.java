/*
 * Hosts one banner ad inside a caller-supplied ViewGroup. bindTo asks the placement's ad provider
 * for an ad, renders it once with the stored context, sizes its view from the placement's
 * full-width and frameless flags, and moves the view into the parent. The bound flag makes
 * repeated bindTo calls no-ops until unbindFrom clears it. getAdView makes a suitable empty
 * parent.
 */
package com.calsavex.ads.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calsavex.ads.BannerPlacement;
import com.calsavex.ads.Controller;
import com.calsavex.ads.Placement;
import com.calsavex.ads.ads.supers.BannerAdInterface;
import com.calsavex.ads.ads.supers.VideoAd;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;

public class BannerAdContainer {
	/**
	 * True only after a view has been added to a parent; checked first by bindTo.
	 */
	private boolean bound;
	private View view;
	private Context context;
	/**
	 * Holds the unit argument, used as the ad request id within the placement.
	 */
	private String placementId;
	private Placement placement;
	private AdUnit adUnit;

	public BannerAdContainer(Context ctx, BannerPlacement placement, String unit) {
		context = ctx;
		this.placementId = unit;
		this.placement = placement;

		bound = false;
	}

	public void bindTo(ViewGroup parent) {
		if (bound)
			return;

		try {
			loadAd(this.placement.getAdRequestById(placementId).getAdProvider().getAd());
		} catch (DioSdkException e) {
			Log.e(this.getClass().getSimpleName(), e.getLocalizedMessage());
		}

		// With no ad unit or view, the container stays unbound, so a later bindTo call retries.
		if (adUnit == null || view == null)
			return;

		RelativeLayout.LayoutParams adLayoutParams;

		boolean isFullWidth = ((BannerPlacement)placement).isFullWidth();
		boolean isFrameless = ((BannerPlacement)placement).isFrameless();


		if (isFullWidth) {
			// Full-width banners take the device's pixel width; a frameless video keeps its own
			// aspect ratio, so a 640 by 360 ad on a 1080 px screen gets 0.5625 × 1080 = 607 px
			// after the cast.
			int screenWidth = Controller.getInstance().deviceDescriptor.getPxWidth();
			int adHeight;
			if (isFrameless && adUnit instanceof VideoAd) {
				adHeight = (int)(((float) adUnit.getHeight() / adUnit.getWidth()) * screenWidth);
			} else {
				// Other full-width ads scale the width by 0.8333333, so a 1200 px screen gives a
				// height just under 1000 px, truncated by the cast.
				adHeight = (int) (0.8333333f * screenWidth);
			}

			adLayoutParams = new RelativeLayout.LayoutParams(screenWidth, adHeight);
		}
		else {
			// Both branches request 300 by 250, each passed through getPxToDp.
			if (isFrameless && adUnit instanceof VideoAd) {
				adLayoutParams = new RelativeLayout.LayoutParams(adUnit.getPxToDp(300), adUnit.getPxToDp(250));
			} else {
				adLayoutParams = new RelativeLayout.LayoutParams(adUnit.getPxToDp(300), adUnit.getPxToDp(250));
			}
		}

		adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// view is not null here, because bindTo returns early when rendering threw inside loadAd.
		view.setLayoutParams(adLayoutParams);

		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Replaces the parent's own layout params with full width and wrap-content height.
		parent.setLayoutParams(containerParams);

		// Make sure that the ad view is not on another bannerAdContainer
		ViewGroup bannerAdParent = (ViewGroup) view.getParent();
		if (bannerAdParent != null) {
			bannerAdParent.removeView(view);
		}

		if (view != null) {
			parent.addView(view);
		}

		bound = true;
	}

	public void unbindFrom(ViewGroup parent) {
		if (parent != null) {
			// Removes every child of the parent, not only the ad view; bound is cleared even when
			// parent is null.
			parent.removeAllViews();
		}

		bound = false;
	}

	public boolean isBoundToParent() {
		return bound;
	}

	public void updateContext(Context newContext) {
		// Only affects ads rendered later; an ad already rendered keeps the context it was given.
		this.context = newContext;
	}

	private void loadAd(AdUnit ad) throws DioSdkException {
		// A null ad leaves any earlier adUnit and view in place, so a rebind can reattach the
		// previous view.
		if (ad == null)
			return;

		if (!(ad instanceof BannerAdInterface))
			throw new DioSdkException("trying to load a non-infeed ad as infeed");

		adUnit = ad;

		try {
			// Rendering happens once per ad unit, so an ad moved between containers keeps its
			// existing view.
			if (!adUnit.hasBeenRendered()) {
				adUnit.render(context);
			}
			this.view = ((BannerAdInterface) adUnit).getView();
		} catch (DioSdkInternalException e) {
			// Render failures are only logged; view keeps its earlier value, which makes bindTo
			// return early if it is still null.
			Log.e(this.getClass().getSimpleName(), e.getLocalizedMessage());
		} catch (AdViewException e) {
			Log.e(this.getClass().getSimpleName(), "Player is not defined");
		}
	}

	public static RelativeLayout getAdView(Context context) {
		RelativeLayout adContainer = new RelativeLayout(context);
		adContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		return adContainer;
	}
}
