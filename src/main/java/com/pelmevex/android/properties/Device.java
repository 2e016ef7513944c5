/*
 * Gathers device facts into one shared instance: carrier name, connection kind, screen size, an IP
 * address, the WebView user agent, the advertising ID with its opt-out state, and phone or tablet
 * type. setDeviceProperties runs the init steps in turn, and callers then read the values through
 * the getters. Most steps catch their own failures and store a fallback value.
 * getTrackStatus(false) forces the opted-out state and also zeroes the coordinates held by the App
 * instance.
 */
package com.pelmevex.android.properties;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pelmevex.android.utils.Loggy;
import com.safedk.android.internal.partials.PelmeVexNetworkBridge;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.apache.http.conn.util.InetAddressUtils;

public class Device {
  private static Device device;

  private String deviceId;
  private String carrier;
  private String connection;
  private String screenSize;
  private String deviceType;
  private int screenHeight;
  private int screenWidth;
  private String userAgent;
  private String ipAddress;
  /**
   * True when the user limits ad tracking, when the ID lookup fails, or after
   * getTrackStatus(false).
   */
  private boolean advertisingOptOutEnabled;

  private String TAG = App.class.getSimpleName();

  public static synchronized Device getInstance() {
    if (device == null) {
      device = new Device();
    }
    return device;
  }

  /**
   * The steps do not depend on each other's results; initDeviceType has no try block, so an
   * exception there reaches the caller.
   */
  public void setDeviceProperties(Context context) {
    initCarrier(context);
    initConnectionType(context);
    initScreenSize(context);
    initIPAddress();
    initUserAgent(context);
    initAdvertisingID(context);
    initDeviceType(context);
  }

  private void initCarrier(Context context) {
    try {
      TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      carrier = manager.getNetworkOperatorName();
      // An empty or null operator name is stored as "no-carrier", the same value used when the
      // lookup throws.
      if (carrier == null || carrier.isEmpty()) {
        carrier = "no-carrier";
      }
    } catch (Exception e) {
      Loggy.log(TAG, "Could not get carrier");
      carrier = "no-carrier";
    }
  }

  private void initConnectionType(Context context) {
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = PelmeVexNetworkBridge.connectivityManagerGetActiveNetworkInfo(connectivityManager);
      // A null active network means "None"; any type other than WiFi, including Ethernet, is
      // reported as "Carrier".
      if(networkInfo == null ){
        connection = "None";
      }else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        connection = "WiFi";
      } else {
        connection = "Carrier";
      }
    } catch (Exception e) {
      Loggy.log(TAG, "Could not get connection info");
      connection = "None";
    }
  }
  
  @SuppressWarnings("deprecation")
  public void initScreenSize(Context context) {
    try {
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      // API 13 and later reads both dimensions through Display.getSize; older releases use the
      // deprecated width and height getters.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
      } else {
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // deprecated
      }
      // Height comes first. For example, a display 1920 tall and 1080 wide gives "1920x1080".
      screenSize = "" + screenHeight + "x" + screenWidth;
    } catch (Exception e) {
      Loggy.log(TAG, "Could not get connection screen size");
      // Uses whatever dimensions are already stored, which are 0x0 if none were ever set.
      screenSize = "" + screenHeight + "x" + screenWidth;
    }
  }

  private void initIPAddress() {
    // Reset first so an earlier value does not survive; it stays empty if no non-loopback address
    // is found.
    ipAddress = "";
    try {
      // There is no break, so each non-loopback address overwrites the previous one and the last
      // one enumerated wins.
      for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        for (InetAddress inetAddress : Collections.list(intf.getInetAddresses())) {
          if (!inetAddress.isLoopbackAddress()) {
            String tmp = inetAddress.getHostAddress().toUpperCase();
            //IPv4 addresses are taken as they are
            if (InetAddressUtils.isIPv4Address(tmp)) {
              ipAddress = tmp;
              // For IPv4 this only skips the second, identical assignment below.
              continue;
            } else {
              // strip the IPv6 zone index
              int punctuation = tmp.indexOf('%');
              // For example, "FE80::1%WLAN0" becomes "FE80::1"; an address without '%' is kept
              // unchanged.
              if (punctuation >= 0) {
                tmp = tmp.substring(0, punctuation);
              }
            }
            ipAddress = tmp;
          }
        }
      }
    } catch (Exception e) {
      Loggy.tracker("unable to read ip address", e);
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  @SuppressWarnings("deprecation")
  @SuppressLint("NewApi")
  private void initUserAgent(Context context) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        userAgent = WebSettings.getDefaultUserAgent(context.getApplicationContext());
      } else {
        WebView webView = new WebView(context.getApplicationContext());
        userAgent = webView.getSettings().getUserAgentString();
        // Destroys the temporary WebView once its default user agent string has been read.
        webView.destroy();
      }
    } catch (Exception e) {
      Loggy.log(TAG, "Could not get user agent info");
      userAgent = "";
    }
  }

  private void initAdvertisingID(Context context) {
    try {
      // Any exception from this lookup goes to the catch, which treats the user as opted out.
      AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
      advertisingOptOutEnabled = adInfo.isLimitAdTrackingEnabled();
      // The real ID is stored only when the user has not limited ad tracking; otherwise the
      // constant ID is stored.
      if (!advertisingOptOutEnabled) {
        deviceId = adInfo.getId();
      } else {
        deviceId = "00000000-0000-0000-0000-000000000000";
      }

    } catch (Exception e) {
      advertisingOptOutEnabled = true;
      deviceId = "00000000-0000-0000-0000-000000000000";
    }
  }

  private void initDeviceType(Context context) {
    if (isTablet(context)) {
      deviceType = "AndroidTablet";
    } else {
      deviceType = "AndroidPhone";
    }
  }

  private boolean isTablet(Context context) {
    // Masks out the size class of screenLayout; LARGE or XLARGE counts as a tablet, and SMALL,
    // NORMAL or undefined counts as a phone.
    boolean isLargeLayout = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    boolean isXLargeLayout = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    return isLargeLayout || isXLargeLayout;
  }

  /**
   * set tracking properties if ad opt out
   * @param isTracking whether tracking is allowed
   */
  public void getTrackStatus(boolean isTracking) {
      // Despite its name this method returns nothing. Passing true does nothing; passing false
      // sets the opted-out state and clears the coordinates in App. A later initAdvertisingID run
      // can restore the real ID.
      if (!isTracking) {
        advertisingOptOutEnabled = true;
        deviceId = "00000000-0000-0000-0000-000000000000";
        App.getInstance().canTrackLatLon(isTracking);
      }
  }
  
  public void setDeviceId(String id) {
    // Not validated; it holds until the next initAdvertisingID run or getTrackStatus(false).
    deviceId = id;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getCarrier() {
    return carrier;
  }

  public String getConnection() {
    return connection;
  }

  public String getScreenSize() {
    return screenSize;
  }

  public int getScreenHeight() {
    return screenHeight;
  }

  public int getScreenWidth() {
    return screenWidth;
  }

  public String getDeviceType() {
    return deviceType;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public String getIpAddress() {
    return ipAddress;
  }

  public boolean isAdvertisingOptOutEnabled() {
    return advertisingOptOutEnabled;
  }
}
