package com.dorvofen.advertising.internal;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Abstraction to make an AdActivity capable of hosting multiple types of content, not just from AdView.
 */
public abstract class AdActivityContentWrapper {

	/**
	 * @param parentActivity - The PwAdActivity container hosting this wrapper
	 * @return A view containing the content this wrapper is representing
	 */
	public abstract View getContentView(PwAdActivity parentActivity);
	
	/**
	 * @return true if the parent PwAdActivity should display the close button
	 */
	public boolean shouldClose() {
		// Defaults to showing the close button; wrappers that must keep the user on the content
		// override this to return false.
		return true;
	}
	
	/**
	 * When the parent PwAdActivity hosting this wrapper is resumed, this method will be called. 
	 */
	public void startContent() {}
	
	/**
	 * When the parent PwAdActivity hosting this wrapper is paused, this method will be called.
	 */
	public void stopContent() {}
	
	/**
	 * When the parent PwAdActivity hosting this wrapper is being destroyed, this method will be called.
	 */
	public abstract void done();
	
	/**
	 * @return {@link android.view.ViewGroup.LayoutParams} that determine the position and size of the content view.
	 */
	public ViewGroup.LayoutParams getContentLayoutParams() {
		// FrameLayout params because the host places content in a FrameLayout; the content keeps
		// its own size and is centered.
		return new FrameLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT, 
        		ViewGroup.LayoutParams.WRAP_CONTENT,
        		Gravity.CENTER);
	}
	
	

}
