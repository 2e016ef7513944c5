// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react.uimanager.events;

public abstract class Event {
  private final int mViewTag;

  protected Event(int viewTag) {
    mViewTag = viewTag;
  }

  public int getViewTag() {
    return mViewTag;
  }

  public abstract String getEventName();

  public abstract void dispatch(RCTEventEmitter rctEventEmitter);
}
