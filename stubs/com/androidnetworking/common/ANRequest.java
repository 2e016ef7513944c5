// Stand-in for the Fast Android Networking library (not served): only the members this tree calls.
package com.androidnetworking.common;

/** A request and the form its caller wants the response in. */
public class ANRequest {
  private final ResponseType mResponseType;

  public ANRequest(ResponseType responseType) {
    mResponseType = responseType;
  }

  public ResponseType getResponseAs() {
    return mResponseType;
  }
}
