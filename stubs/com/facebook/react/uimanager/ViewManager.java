// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

import java.util.Map;

import javax.annotation.Nullable;

public abstract class ViewManager<T extends View, C> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public T createView(ThemedReactContext reactContext) {
    return createViewInstance(reactContext);
  }

  public void onDropViewInstance(T view) {
  }

  protected void onAfterUpdateTransaction(T view) {
  }

  /** What the UI manager calls once a batch of props has been set on a view. */
  public void onAfterUpdate(T view) {
    onAfterUpdateTransaction(view);
  }

  public @Nullable Map<String, Integer> getCommandsMap() {
    return null;
  }

  public void receiveCommand(T root, int commandId, @Nullable ReadableArray args) {
  }

  public @Nullable Map getExportedCustomDirectEventTypeConstants() {
    return null;
  }
}
