// Stand-in for Audience Network's AdChoicesView: only named by the app.
package com.facebook.ads;

/**
 * Is not a View in this stub, unlike Audience Network's AdChoicesView, which is a layout shown in
 * the native ad.
 */
public class AdChoicesView {
}
