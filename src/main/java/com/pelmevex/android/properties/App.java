/*
 * Gathers a snapshot of the host app into one shared instance: a random session ID, package name,
 * display label and version, the last known location, capability flags, screen orientation and the
 * app ID. setAppProperties fills everything in a fixed order, and other code reads it back through
 * the getters. The order matters because initDevicePermissions reads the geolocation flag that
 * initLocation sets. It then folds all capability flags into a single comma-joined "feat" entry of
 * the targeting map.
 */
package com.pelmevex.android.properties;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;

import com.pelmevex.android.utils.Loggy;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.PelmeVexLocationBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App {
  /**
   * Created lazily by getInstance; getAppProperties returns it without creating it, so it is null
   * until getInstance has run once.
   */
  private static App appProperties;

  private String appID;
  private String appBundle;
  private String appDisplayName;
  private String appVersion;
  private String sessionId;
  /**
   * Coordinates stay 0 and geolocation stays false unless initLocation succeeds or the setters are
   * called.
   */
  private double latitude = 0;
  private double longitude = 0;
  private boolean geolocation = false;
  private boolean vibrate;
  private boolean camera;
  private boolean calendar;
  private String orientation;
  private boolean MBCD;
  /**
   * Starts as an empty map, but initDevicePermissions replaces it with null when no feature is
   * found, so readers must handle null.
   */
  private Map<String, String> additionalTargetingFeatures = new HashMap<>();

  private String TAG = App.class.getSimpleName();

  /**
   * Synchronized so that concurrent first calls still create a single instance; the fields
   * themselves have no locking.
   */
  public static synchronized App getInstance() {
    if (appProperties == null) {
      appProperties = new App();
    }
    return appProperties;
  }

  /**
   * initLocation must run before initDevicePermissions, which reads geolocation to build the
   * feature list; appID is overwritten on every call.
   */
  public void setAppProperties(Context context, String mbAPI) {
    initSessionID();
    initAppInfo(context);
    initLocation(context);
    initDevicePermissions(context);
    initScreenOrientation(context);
    setAppID(mbAPI);
  }

  public void setAppID(String mbAPI) {
    appID = mbAPI;
  }

  /*
   * generates a UUID-like 8 - 4 - 4 - 4 - rest random hex string without the UUID class
   */
  private void initSessionID() {
    // Each hex part has at least 8 digits and at most 16, so the joined string has 16 to 32
    // characters. With two 16-digit parts, the 32 characters split as 8-4-4-4-12.
    String firstHalf = createRandomLongHexString() + createRandomLongHexString();
    sessionId = firstHalf.substring(0, 8) + "-" + firstHalf.substring(8, 12) + "-" + firstHalf.substring(12, 16) + "-"
          + firstHalf.substring(16, 20) + "-" + firstHalf.substring(20);
  }

  private String createRandomLongHexString() {
    // scale a random value in [-0.5, 0.5) to the signed long range
    double H_INT = Math.pow(2, 64);
    // Math.random() is in [0, 1), so the shifted value lies in [-0.5, 0.5). Scaling by 2^64 covers
    // roughly the whole signed long range, and a negative long formats as 16 two's-complement hex
    // digits.
    double math_random = (Math.random() - 0.5);
    //need number to be signed Long
    Long rand = (long) (H_INT * (math_random));
    // hex string, zero-padded to at least 8 characters
    String hex = String.format("%08X", rand);
    Loggy.log(TAG, "partial session id created: " + hex);
    return hex;
  }

  private void initAppInfo(Context context) {
    appBundle = context.getPackageName();
    // Used only if both label lookups below fail.
    String disName = "No_Display_Name";

    try {
      Resources appResources = context.getResources();
      // labelRes is 0 when the label is a plain string rather than a resource, and getString(0)
      // then throws, so control moves to the package manager's label.
      disName = appResources.getString(context.getApplicationInfo().labelRes);
      appDisplayName = disName;
    } catch (Exception e) {
      try {
        disName = context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0)).toString();
        appDisplayName = disName;
        Loggy.log(TAG, "Raw string" + disName);
      } catch (Exception eLabel) {
        appDisplayName = disName;
        Loggy.log(TAG, "label not found");
      }
    }

    // Kept as the version when the package lookup throws NameNotFoundException.
    String vendorName = "0.0.0.0";
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      vendorName = info.versionName;
      appVersion = vendorName;
    } catch (PackageManager.NameNotFoundException e) {
      Loggy.log(TAG, "could not find application version for package name " + context.getPackageName(), e);
      appVersion = vendorName;
    }
  }

  private void initLocation(Context context) {
    try {
      PackageManager packageManager = context.getPackageManager();
      // Either the coarse or the fine location permission is enough.
      if (packageManager.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED ||
          packageManager.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // If no location comes back, the getter calls below throw, the catch leaves geolocation
        // false, and the coordinates keep their old values.
        Location location = PelmeVexLocationBridge.locationManagerGetLastKnownLocation(locationManager, LocationManager.NETWORK_PROVIDER);
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        geolocation = true;
      }
    } catch (Exception e) {
      Loggy.log(TAG, "Couldn't access permissions");
    }
  }

  private void initDevicePermissions(Context context) {
    try {
      PackageManager packageManager = context.getPackageManager();
      // vibrate and calendar come from permission checks, but camera comes from whether some
      // activity can handle an image-capture intent, not from a camera permission.
      vibrate = (packageManager.checkPermission(Manifest.permission.VIBRATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
      calendar = (packageManager.checkPermission(Manifest.permission.WRITE_CALENDAR, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
      Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      if (safedk_Intent_resolveActivity(pictureIntent, context.getPackageManager()) != null) {
        // eligible to take a photo
        camera = true;
      } else {
        camera = false;
      }
    } catch (Exception e) {
      // If an exception occurs partway through, flags set before it keep their new values and the
      // rest keep their old ones; the feature list is still built below.
      Loggy.log(TAG, "Couldn't access permissions");
    }
    // collect supported features for targeting
    List<String> features = new ArrayList<>();
    if (geolocation) {
      features.add("geo");
    }
    if (calendar) {
      features.add("cal");
    }
    if (camera) {
      features.add("cam");
    }
    if (vibrate) {
      features.add("vib");
    }
    // Recreates the map if an earlier run set it to null.
    if (features.size() > 0 && additionalTargetingFeatures == null) {
      additionalTargetingFeatures = new HashMap<>();
    }
    if (features.size() == 0) {
      // With no features, the map becomes null and drops any entries set earlier through
      // setAdditionalTargetingFeatures.
      additionalTargetingFeatures = null;
    } else if (features.size() == 1) {
      // Only the "feat" key is written; any other entries already in the map are kept.
      additionalTargetingFeatures.put("feat", features.get(0));
    } else {
      // Joins with commas and no trailing comma. For example, geolocation, camera and vibrate give
      // "geo,cam,vib".
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < features.size() - 1; ++i) {
        buf.append(features.get(i));
        buf.append(",");
      }
      buf.append(features.get(features.size() - 1));
      additionalTargetingFeatures.put("feat", buf.toString());
    }
  }

  private void initScreenOrientation(Context context) {
    // 1 is Configuration.ORIENTATION_PORTRAIT; every other value, including undefined, is reported
    // as "landscape".
    if (context.getResources().getConfiguration().orientation == 1) {
      orientation = "portrait";
    } else {
      orientation = "landscape";
    }
  }

  /**
   * reset lat-lon values when tracking is not allowed
   * @param isTracking whether tracking is allowed
   */
  public void canTrackLatLon(boolean isTracking) {
      // Passing true changes nothing. Passing false zeroes only the coordinates and leaves the
      // geolocation flag and the "geo" feature in place.
      if (!isTracking) {
        latitude = 0;
        longitude = 0;
      }
  }

  public static App getAppProperties() {
    return appProperties;
  }

  public String getAppBundle() {
    return appBundle;
  }

  public String getAppDisplayName() {
    return appDisplayName;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public double getLatitude() {
    return latitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public boolean isGeolocation() {
    return geolocation;
  }

  public boolean canVibrate() {
    return vibrate;
  }

  public boolean canTakePhoto() {
    return camera;
  }

  public boolean canWriteCalendar() {
    return calendar;
  }

  public String getOrientation() {
    return orientation;
  }

  public String getSessionId() {
    return sessionId;
  }

  public String getAppID() {
    return appID;
  }

  public boolean isMBCD() {
    return MBCD;
  }

  public void setMBCD(boolean MBCD) {
    this.MBCD = MBCD;
  }

  /**
   * Replaces the whole map; a later initDevicePermissions run may add "feat" to it or set it to
   * null.
   */
  public void setAdditionalTargetingFeatures(Map<String, String> additionalTargetingFeatures) {
    this.additionalTargetingFeatures = additionalTargetingFeatures;
  }

  public Map<String,String> getAdditionalTargetingFeatures() {
    return additionalTargetingFeatures;
  }

  /**
   * Logs the call, then returns the bridge-made object for a null intent and otherwise resolves
   * the intent with the given manager. initDevicePermissions treats any non-null result as a
   * usable camera handler.
   */
  public static ComponentName safedk_Intent_resolveActivity(Intent intent, PackageManager packageManager) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->resolveActivity(Landroid/content/pm/PackageManager;)Landroid/content/ComponentName;");
    if (intent == null) {
      return (ComponentName) DexBridge.generateEmptyObject("Landroid/content/ComponentName;");
    }
    return intent.resolveActivity(packageManager);
  }
}
