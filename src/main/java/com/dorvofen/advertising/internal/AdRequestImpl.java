/*
 * Deprecated PwAdRequest implementation built on AdRequest, with a fluent BuilderImpl. The builder
 * collects zone, test mode, keywords, placement type and custom parameters, and copies the
 * collections it is given. getPwAdRequest passes the builder to the private constructor, which
 * copies those values into the AdRequest fields. Location tracking is accepted but ignored: both
 * the builder and the request report false.
 */
package com.dorvofen.advertising.internal;

import com.dorvofen.advertising.PwAdRequest;
import com.dorvofen.advertising.internal.adview.AdRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @hide
 *
 */
@Deprecated
public final class AdRequestImpl extends AdRequest implements PwAdRequest {

	/**
	 * @hide
	 * 
	 */
	public static final class BuilderImpl implements PwAdRequest.Builder {

		private boolean isTestMode = false;
		/**
		 * Defaults are empty collections, not null, so the getters never return null; the setters
		 * copy their argument, and a null argument resets the field to empty.
		 */
		private List<String> keywords = Collections.emptyList();
		private PwAdRequest.PlacementType placementType = null;
		private Map<String, String> customParameters = Collections.emptyMap();
		
		private String zone;

		public BuilderImpl(String zone) {
			this.zone = zone;
		}

		@Override
		public PwAdRequest getPwAdRequest() {
			return new AdRequestImpl(this);
		}

		public String getZone() {
			return zone;
		}
		
		@Override
		public Map<String, String> getCustomParameters() {
			return Collections.unmodifiableMap(customParameters);
		}

		@Override
		public PwAdRequest.Builder setCustomParameters(Map<String, String> customParameters) {
			if (customParameters == null)
				this.customParameters = Collections.emptyMap();
			else
				this.customParameters = new HashMap<String, String>(customParameters);

			return this;
		}

		@Override
		public boolean isTestMode() {
			return this.isTestMode;
		}

		@Override
		public PwAdRequest.Builder setTestMode(boolean isTestMode) {
			this.isTestMode = isTestMode;

			return this;
		}

		public boolean isLocationTrackingEnabled() {
			return false;
		}

		/**
		 * The flag is discarded, and isLocationTrackingEnabled stays false.
		 */
		@Override
		public PwAdRequest.Builder setLocationTrackingEnabled(boolean enabled) {
			return this;
		}

		@Override
		public List<String> getKeywords() {
			return Collections.unmodifiableList(this.keywords);
		}

		@Override
		public PwAdRequest.Builder setKeywords(List<String> keywords) {
			if (keywords == null)
				this.keywords = Collections.emptyList();
			else
				this.keywords = new ArrayList<String>(keywords);

			return this;
		}

		@Override
		public PwAdRequest.PlacementType getPlacementType() {
			return this.placementType;
		}

		@Override
		public PwAdRequest.Builder setPlacementType(PwAdRequest.PlacementType placementType) {
			this.placementType = placementType;

			return this;
		}

		
	}

	private Map<String, String> customParameters = Collections.emptyMap();

	/**
	 * @hide
	 */
	private AdRequestImpl(PwAdRequest.Builder builder) {
		// The placement type is converted to the AdRequest video type through Utils.getVideoType,
		// and getPlacementType converts it back through the helper of the same name.
		super(builder.getZone());
		
		this.setTestMode(builder.isTestMode());
		this.setKeywords(builder.getKeywords());
		this.setVideoPlacementType(Utils.getVideoType(builder.getPlacementType()));
		// When built from BuilderImpl, this keeps the builder's unmodifiable view. A later
		// setCustomParameters on the builder swaps in a new map, so it does not change this
		// request.
		this.customParameters = builder.getCustomParameters();
		
	}
	
	/**
	 * @hide
	 */
	private AdRequestImpl(String zone) {
		super(zone);
	}

	/**
	 * @hide
	 */
	public static AdRequestImpl getInstance(String zone) {
		return new AdRequestImpl(zone);
	}

	@Override
	public boolean isLocationTrackingEnabled() {
		return false;
	}

	@Override
	public Map<String, String> getCustomParameters() {
		return this.customParameters;
	}

	@Override
	public PwAdRequest.PlacementType getPlacementType() {
		return Utils.getVideoType(this.getVideoPlacementType());
	}
}
