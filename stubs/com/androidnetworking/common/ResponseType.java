// Stand-in for the Fast Android Networking library (not served): only the members this tree calls.
package com.androidnetworking.common;

public enum ResponseType {
  STRING,
  OK_HTTP_RESPONSE
}
