// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react.views.image;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/** An image's load start, load (with source and size), end or error, sent to JS as a view event. */
public class ImageLoadEvent extends Event {
  public static final int ON_ERROR = 1;
  public static final int ON_LOAD_START = 2;
  public static final int ON_LOAD = 3;
  public static final int ON_LOAD_END = 4;
  private static final String[] NAMES = {null, "topError", "topLoadStart", "topLoad", "topLoadEnd"};

  private final int mEventType;
  private String mImageUri;
  private int mWidth;
  private int mHeight;
  private String mErrorMessage;

  public ImageLoadEvent(int viewId, int eventType) {
    super(viewId);
    mEventType = eventType;
  }

  public ImageLoadEvent(int viewId, int eventType, String imageUri, int width, int height) {
    this(viewId, eventType);
    mImageUri = imageUri;
    mWidth = width;
    mHeight = height;
  }

  public ImageLoadEvent(int viewId, int eventType, boolean error, String errorMessage) {
    this(viewId, eventType);
    mErrorMessage = errorMessage;
  }

  @Override
  public String getEventName() {
    // Type 0 gives a null name in this stub, and any other type outside 1 to 4 throws
    // ArrayIndexOutOfBoundsException; React Native's ImageLoadEvent throws IllegalStateException
    // for a type it does not define.
    return NAMES[mEventType];
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap event = Arguments.createMap();
    if (mEventType == ON_LOAD) {
      WritableMap source = Arguments.createMap();
      source.putString("uri", mImageUri);
      source.putInt("width", mWidth);
      source.putInt("height", mHeight);
      event.putMap("source", source);
    } else if (mEventType == ON_ERROR) {
      event.putString("error", mErrorMessage);
    }
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
  }
}
