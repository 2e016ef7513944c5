// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react.uimanager;

import android.view.ViewGroup;

public abstract class ViewGroupManager<T extends ViewGroup> extends BaseViewManager<T, Object> {
}
