// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.ReactContext;

/** Hands each event to JS at once (React Native batches them per frame). */
public class EventDispatcher {
  private final ReactContext mReactContext;

  public EventDispatcher(ReactContext reactContext) {
    mReactContext = reactContext;
  }

  public void dispatchEvent(Event event) {
    event.dispatch(mReactContext.getJSModule(RCTEventEmitter.class));
  }
}
