// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react.uimanager;

import android.view.View;

/**
 * Empty here, unlike React Native's BaseViewManager, which also supplies the shared view props
 * such as opacity and transform.
 */
public abstract class BaseViewManager<T extends View, C> extends ViewManager<T, C> {
}
