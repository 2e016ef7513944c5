/*
 * Runs the app under Robolectric as its JS side and user would, one script line at a time. The
 * constructor starts the stub servers and sets up the device, and boot launches MainActivity and
 * indexes native modules and view managers by name. run parses a line, dispatches it to a handler,
 * and then calls settle, which drains the main looper and starts any activities and services the
 * app asked for. Everything observable goes through print into out, which tests filter with lines.
 * The screens stack holds activity controllers, with the current one on top.
 */
package com.solravel.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.google.android.gms.ads.identifier.service.AdvertisingIdService;
import com.nortafen.notouch.altbeacon.beacon.BeaconManager;
import com.solravel.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import stubservers.StubServers;

/**
 * Plays the JS side of the app and its user under Robolectric, one script line a step, and prints
 * what the app shows and sends (see README).
 */
public class Host {
  /**
   * A marker that parse puts in the argument list for each @. call compares it by identity, so no
   * JSON value can match it.
   */
  private static final Object CALLBACK = new Object();
  /** Whether lines are printed as well as collected (the host run prints them, tests read them). */
  public static boolean echo;
  /**
   * Synchronized because callbacks and events can be printed from threads other than the test's.
   * lines copies it before reading.
   */
  public final List<String> out = Collections.synchronizedList(new ArrayList<>());
  private final Map<String, NativeModule> modules = new HashMap<>();
  private final Map<String, ViewManager> managers = new HashMap<>();
  /**
   * Keyed by manager name, so a second view of the same kind replaces the first as the target of
   * command lines.
   */
  private final Map<String, View> views = new HashMap<>();
  /**
   * The bottom entry is MainActivity, pushed by boot. launch pushes each activity opened from
   * there, and settle pops finished ones.
   */
  private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
  private final Application app = RuntimeEnvironment.getApplication();
  private ReactNativeHost reactHost;

  public Host() {
    StubServers.startAll();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // the network permissions the manifest asks for, granted at install
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    // the device: a WebView, Play Store and Play services' advertising id service; media files play for 3 s
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
    // Installing a package with this name lets Play Store presence checks succeed.
    PackageInfo store = new PackageInfo();
    store.packageName = "com.android.vending";
    shadowOf(app.getPackageManager()).installPackage(store);
    // Binding with this intent yields the real AdvertisingIdService binder from a
    // Robolectric-built service.
    Intent adId = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(adId, new ComponentName("com.google.android.gms",
        AdvertisingIdService.class.getName()), Robolectric.setupService(AdvertisingIdService.class).onBind(adId));
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    // JS receives native output through this proxy. emit becomes "event <name> <json>" and
    // receiveEvent becomes "viewevent <name> <json>", with its arguments 1 and 2 as name and
    // payload. Every other method does nothing.
    ReactContext.setJSHost((proxy, method, args) -> {
      if (method.getName().equals("emit")) {
        print("event " + args[0] + " " + json(args[1]));
      } else if (method.getName().equals("receiveEvent")) {
        print("viewevent " + args[1] + " " + json(args[2]));
      }
      return null;
    });
  }

  /** Launches MainActivity as the launcher would, with an optional URL it is opened with. */
  public Host boot(String data) {
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    if (data != null) {
      launch.setData(Uri.parse(data));
    }
    // Location permissions are granted before MainActivity is created, so its start-up can use
    // them.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    // setup takes the activity through create, start and resume before it becomes the bottom
    // screen.
    screens.push(Robolectric.buildActivity(MainActivity.class, launch).setup());
    reactHost = ((ReactApplication) app).getReactNativeHost();
    // Scripts name modules by getName, e.g. DIInterstitialManagerAndroid.
    for (NativeModule module : reactHost.getNativeModules()) {
      modules.put(module.getName(), module);
    }
    for (ViewManager manager : reactHost.getViewManagers()) {
      managers.put(manager.getName(), manager);
    }
    // Lets start-up work that is already due run, and opens whatever the launch started, before
    // boot returns.
    settle();
    return this;
  }

  public Host boot() {
    return boot(null);
  }

  @SuppressWarnings("unchecked")
  public <T extends NativeModule> T module(String name) {
    return (T) modules.get(name);
  }

  public Activity top() {
    // Requires boot to have run, since screens is empty before that.
    return screens.peek().get();
  }

  public void print(String line) {
    out.add(line);
    if (echo) {
      System.out.println(line);
    }
  }

  /** Lines printed so far that start with the prefix. */
  public List<String> lines(String prefix) {
    List<String> result = new ArrayList<>();
    // Copied first, so a print from another thread during the loop cannot break the iteration.
    for (String line : new ArrayList<>(out)) {
      if (line.startsWith(prefix)) {
        result.add(line);
      }
    }
    return result;
  }

  public void run(String line) throws Exception {
    // Blank lines and lines starting with # do nothing, so scripts can hold comments.
    line = line.trim();
    if (line.isEmpty() || line.startsWith("#")) {
      return;
    }
    // Split into at most three parts, verb, target and rest, so JSON with spaces stays whole. For
    // example, "call X.fetch {...} @ @" gives target X.fetch and rest "{...} @ @".
    String[] word = line.split("\\s+", 3);
    String rest = word.length > 2 ? word[2] : "";
    switch (word[0]) {
      case "call":
        call(word[1], parse(rest));
        break;
      case "view":
        // Only the first parsed value is used, and it must be a JSON object of props.
        view(word[1], (JSONObject) parse(rest).get(0));
        break;
      case "command":
        command(word[1], rest);
        break;
      case "wait":
        waitFor(Long.parseLong(word[1]));
        break;
      case "back":
        back();
        break;
      case "click":
        // "click " is six characters, so the rest of the line is the text to find, spaces
        // included.
        click(line.substring(6).trim());
        break;
      case "intent":
        intent(word[1], rest);
        break;
      case "page":
        page(word[1], rest);
        break;
      case "beacon": // beacon <uuid> <major> <minor> <rssi>: an iBeacon advertisement the radio hears
        // Beacon lines are split on every space: uuid, major, minor, rssi.
        String[] b = line.split("\\s+");
        BeaconManager.getInstanceForApplication(app).scan(b[1], Integer.parseInt(b[2]), Integer.parseInt(b[3]), Integer.parseInt(b[4]));
        break;
      case "location": // location <lat> <lng>: a GPS fix
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(word[1]));
        // The latitude is word 1 and the longitude is the rest of the line.
        fix.setLongitude(Double.parseDouble(rest));
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        break;
      default:
        throw new IllegalArgumentException("Unknown host line: " + line);
    }
    // Settling after every line means the next line sees the activities and services this one
    // caused.
    settle();
  }

  // ---- JS calls

  private void call(String target, List<Object> args) throws Exception {
    String[] names = target.split("\\.");
    NativeModule module = modules.get(names[0]);
    if (module == null) {
      throw new IllegalArgumentException("No module " + names[0]);
    }
    // Only @ReactMethod methods with the same number of parameters as script arguments can be
    // called. The first match found, going up the class chain, is used.
    Method method = find(module.getClass(), names[1], args.size(), true);
    Class<?>[] types = method.getParameterTypes();
    Object[] values = new Object[types.length];
    int callbacks = 0;
    for (int i = 0; i < types.length; i++) {
      // Callbacks are numbered per call in argument order. For "fetch {...} @ @" they are fetch#1
      // and fetch#2, and each prints its result array as JSON.
      if (args.get(i) == CALLBACK) {
        final String name = target + "#" + (++callbacks);
        values[i] = (Callback) (Object... result) -> print("callback " + name + " " + json(result));
      } else {
        values[i] = convert(args.get(i), types[i]);
      }
    }
    method.invoke(module, values);
  }

  private static Method find(Class<?> type, String name, int count, boolean reactMethod) {
    // Superclasses are searched too, and setAccessible lets methods that are not public be
    // invoked.
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      for (Method method : c.getDeclaredMethods()) {
        if (method.getName().equals(name) && method.getParameterCount() == count
            && (!reactMethod || method.isAnnotationPresent(ReactMethod.class))) {
          method.setAccessible(true);
          return method;
        }
      }
    }
    throw new IllegalArgumentException("No method " + name + "/" + count + " on " + type.getName());
  }

  /** JSON arguments, with @ for a callback. */
  private static List<Object> parse(String text) throws Exception {
    List<Object> args = new ArrayList<>();
    JSONTokener tokener = new JSONTokener(text);
    // nextClean returns 0 at the end of the text. @ is not JSON, so it is taken as the callback
    // marker, and any other character is pushed back so nextValue reads a whole value. For
    // example, "{\"a\":1} @ @" gives [object, CALLBACK, CALLBACK].
    for (char c = tokener.nextClean(); c != 0; c = tokener.nextClean()) {
      if (c == '@') {
        args.add(CALLBACK);
      } else {
        tokener.back();
        args.add(tokener.nextValue());
      }
    }
    return args;
  }

  private static Object convert(Object value, Class<?> type) throws Exception {
    // Both a missing value and JSON null reach the method as Java null.
    if (value == null || value == JSONObject.NULL) {
      return null;
    } else if (type == ReadableMap.class || value instanceof JSONObject) {
      return toMap((JSONObject) value);
    } else if (type == ReadableArray.class || value instanceof JSONArray) {
      return toArray((JSONArray) value);
    } else if (type == int.class || type == Integer.class) {
      return ((Number) value).intValue();
    } else if (type == double.class || type == Double.class) {
      return ((Number) value).doubleValue();
    } else if (type == float.class || type == Float.class) {
      return ((Number) value).floatValue();
    } else if (type == String.class) {
      return String.valueOf(value);
    }
    // Anything else, such as a Boolean, is passed through unchanged.
    return value;
  }

  private static WritableNativeMap toMap(JSONObject json) throws Exception {
    WritableNativeMap map = new WritableNativeMap();
    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
      String key = keys.next();
      Object value = json.get(key);
      if (value == JSONObject.NULL) {
        map.putNull(key);
      } else if (value instanceof JSONObject) {
        map.putMap(key, toMap((JSONObject) value));
      } else if (value instanceof JSONArray) {
        map.putArray(key, toArray((JSONArray) value));
      } else if (value instanceof Boolean) {
        map.putBoolean(key, (Boolean) value);
      } else if (value instanceof Integer) {
        // Only values that JSON parsed as Integer become ints. Longs and doubles both go in as
        // doubles, so 3000000000 arrives as a double.
        map.putInt(key, (Integer) value);
      } else if (value instanceof Number) {
        map.putDouble(key, ((Number) value).doubleValue());
      } else {
        map.putString(key, String.valueOf(value));
      }
    }
    return map;
  }

  private static WritableNativeArray toArray(JSONArray json) throws Exception {
    WritableNativeArray array = new WritableNativeArray();
    for (int i = 0; i < json.length(); i++) {
      Object value = json.get(i);
      if (value == JSONObject.NULL) {
        array.pushNull();
      } else if (value instanceof JSONObject) {
        array.pushMap(toMap((JSONObject) value));
      } else if (value instanceof JSONArray) {
        array.pushArray(toArray((JSONArray) value));
      } else if (value instanceof Boolean) {
        array.pushBoolean((Boolean) value);
      } else if (value instanceof Integer) {
        array.pushInt((Integer) value);
      } else if (value instanceof Number) {
        array.pushDouble(((Number) value).doubleValue());
      } else {
        array.pushString(String.valueOf(value));
      }
    }
    return array;
  }

  static String json(Object value) {
    // Callback results arrive as Object[] and print as a JSON array, so one token prints as
    // ["tok"] and a null result as [null].
    if (value instanceof Object[]) {
      JSONArray array = new JSONArray();
      for (Object item : (Object[]) value) {
        array.put(wrap(item));
      }
      return array.toString();
    }
    return String.valueOf(wrap(value));
  }

  private static Object wrap(Object value) {
    if (value instanceof ReadableMap) {
      // Bridge maps and arrays are turned back into JSON through their HashMap and ArrayList
      // forms.
      return new JSONObject(((ReadableMap) value).toHashMap());
    } else if (value instanceof ReadableArray) {
      return new JSONArray(((ReadableArray) value).toArrayList());
    }
    // null becomes JSONObject.NULL so it prints as null inside arrays.
    return value == null ? JSONObject.NULL : JSONObject.wrap(value);
  }

  // ---- views

  private void view(String name, JSONObject props) throws Exception {
    ViewManager manager = managers.get(name);
    // Views are created in a ThemedReactContext for the current top activity, as React Native
    // would create them.
    View view = manager.createView(new ThemedReactContext(reactHost.getReactApplicationContext(), top()));
    // Each view gets a fresh id.
    view.setId(View.generateViewId());
    for (Iterator<String> keys = props.keys(); keys.hasNext(); ) {
      String key = keys.next();
      Method setter = prop(manager.getClass(), key);
      // A @ReactProp setter takes the view and then the value, so parameter 1 gives the type to
      // convert to.
      setter.invoke(manager, view, convert(props.get(key), setter.getParameterTypes()[1]));
    }
    // onAfterUpdate runs once, after all props are set, as it would after a React update.
    manager.onAfterUpdate(view);
    ((ViewGroup) top().findViewById(android.R.id.content)).addView(view);
    views.put(name, view);
  }

  /**
   * getMethods covers public and inherited setters, matched by the name given in the annotation.
   */
  private static Method prop(Class<?> type, String name) {
    for (Method method : type.getMethods()) {
      ReactProp prop = method.getAnnotation(ReactProp.class);
      if (prop != null && prop.name().equals(name)) {
        return method;
      }
    }
    throw new IllegalArgumentException("No prop " + name + " on " + type.getName());
  }

  private void command(String name, String rest) throws Exception {
    String[] word = rest.split("\\s+", 2);
    ViewManager manager = managers.get(name);
    // "visibilityChanged [true]" passes [true] as arguments, and a command with nothing after it
    // gets an empty array. The command id comes from the manager's own command map.
    WritableNativeArray args = word.length > 1 ? toArray(new JSONArray(word[1])) : new WritableNativeArray();
    manager.receiveCommand(views.get(name), (Integer) manager.getCommandsMap().get(word[0]), args);
  }

  // ---- the user and Android

  private void waitFor(long ms) throws InterruptedException {
    // Steps of 20 ms, e.g. 15 steps for "wait 300". Each step sleeps for real so background
    // threads such as network calls progress, then moves the main looper clock by the same amount.
    for (long waited = 0; waited < ms; waited += 20) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      // the device fires the app's wall-clock alarms that are due
      ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
      ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
      // Alarms are compared with the wall clock, and at most one due alarm fires per step.
      if (alarm != null && alarm.triggerAtTime <= System.currentTimeMillis()) {
        alarms.fireAlarm(alarm);
      }
      settle();
    }
  }

  private Dialog dialog() {
    // Reversed so the most recently shown dialog is tried first. Only one still showing is
    // returned.
    List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
    Collections.reverse(shown);
    for (Dialog dialog : shown) {
      if (dialog.isShowing()) {
        return dialog;
      }
    }
    return null;
  }

  /**
   * A showing dialog takes the back press before the activity does.
   */
  private void back() {
    Dialog dialog = dialog();
    if (dialog != null) {
      dialog.onBackPressed();
    } else {
      top().onBackPressed();
    }
  }

  private void click(String text) {
    View view = null;
    Dialog dialog = dialog();
    if (dialog != null) {
      // The dialog is searched before the activity. The first view in depth-first order whose text
      // or content description equals the text exactly is clicked, and subtrees that are not
      // visible are skipped.
      view = findText(dialog.getWindow().getDecorView(), text);
    }
    if (view == null) {
      view = findText(top().getWindow().getDecorView(), text);
    }
    if (view == null) {
      throw new IllegalArgumentException("Nothing shows " + text);
    }
    view.performClick();
  }

  private static View findText(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) {
      return null;
    }
    if ((view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())))
        || text.equals(String.valueOf(view.getContentDescription()))) {
      return view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = findText(group.getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Collects the non-empty texts of visible views in depth-first order, for the screen line launch
   * prints.
   */
  private static void texts(View view, List<String> texts) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(String.valueOf(((TextView) view).getText()));
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private void intent(String kind, String rest) throws Exception {
    // Format: "intent <kind> <class or action> <json extras>". A name that loads as a class sets
    // the component, and otherwise it becomes the action.
    String[] word = rest.split("\\s+", 2);
    Intent intent = new Intent();
    try {
      intent.setClass(app, Class.forName(word[0]));
    } catch (ClassNotFoundException e) {
      intent.setAction(word[0]);
    }
    JSONObject extras = word.length > 1 ? new JSONObject(word[1]) : new JSONObject();
    for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
      String key = keys.next();
      Object value = extras.get(key);
      // The extra named data becomes the intent's URI rather than an extra.
      if (key.equals("data")) {
        intent.setData(Uri.parse(String.valueOf(value)));
      } else if (value instanceof Boolean) {
        intent.putExtra(key, (Boolean) value);
      } else if (value instanceof Integer) {
        intent.putExtra(key, (Integer) value);
      } else if (value instanceof Number) {
        intent.putExtra(key, ((Number) value).doubleValue());
      } else {
        intent.putExtra(key, String.valueOf(value));
      }
    }
    // broadcast and service are explicit kinds, and any other kind starts an activity.
    if (kind.equals("broadcast")) {
      app.sendBroadcast(intent);
    } else if (kind.equals("service")) {
      startService(intent);
    } else {
      launch(intent);
    }
  }

  private void startService(Intent intent) throws Exception {
    // The component must be set, so service lines have to name a class. The service is created and
    // then sent one start command with id 1.
    Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent)
        .create().startCommand(0, 1);
  }

  /** Starts an activity of the app as Android would, or prints an intent for another app. */
  private void launch(Intent intent) throws Exception {
    // An intent without a component is resolved through the package manager. Only activities in
    // the app's own package are launched, and anything else is printed as "intent <action>
    // <data>", the line tests check for outgoing links.
    ComponentName component = intent.getComponent();
    if (component == null) {
      ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
      if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
        component = new ComponentName(app, info.activityInfo.name);
      }
    }
    if (component == null || !component.getPackageName().equals(app.getPackageName())) {
      print("intent " + intent.getAction() + " " + intent.getData());
      return;
    }
    // The current top screen is paused and stopped before the new activity is set up, in the order
    // Android uses.
    screens.peek().pause().stop();
    ActivityController<? extends Activity> screen =
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(component.getClassName()), intent).setup();
    screens.push(screen);
    List<String> texts = new ArrayList<>();
    texts(screen.get().getWindow().getDecorView(), texts);
    // Example: screen stubads.AdScreen ["DraraTix p1"].
    print("screen " + component.getClassName() + " " + new JSONArray(texts));
  }

  /**
   * Returns the first WebView in depth-first order, or null.
   */
  private WebView webView(View view) {
    if (view instanceof WebView) {
      return (WebView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        WebView found = webView(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private void page(String what, String rest) throws Exception {
    // The WebView is taken from a showing dialog first, then from the top activity. Failing both,
    // it is the last one ShadowLoadingWebView recorded.
    Dialog dialog = dialog();
    WebView webView = dialog != null ? webView(dialog.getWindow().getDecorView()) : null;
    if (webView == null) {
      webView = webView(top().getWindow().getDecorView());
    }
    if (webView == null) {
      webView = ShadowLoadingWebView.last;
    }
    ShadowWebView shadow = shadowOf(webView);
    if (what.equals("finished")) {
      // "page finished" reports the last loaded URL as finished to the WebViewClient.
      shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
    } else if (what.equals("go")) {
      final Uri url = Uri.parse(rest.trim());
      // "page go <url>" acts as a main-frame GET with a user gesture. The WebView loads the URL
      // itself only if the client does not take it over.
      WebResourceRequest request = new WebResourceRequest() {
        @Override public Uri getUrl() { return url; }
        @Override public boolean isForMainFrame() { return true; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return true; }
        @Override public String getMethod() { return "GET"; }
        @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
      };
      if (!shadow.getWebViewClient().shouldOverrideUrlLoading(webView, request)) {
        webView.loadUrl(url.toString());
      }
    } else {
      // Any other form is "page <any word> <interface.method> <json args>". The method is found by
      // name and argument count on the object registered under that interface name, without
      // needing @ReactMethod.
      String[] word = rest.split("\\s+", 2);
      String[] names = word[0].split("\\.");
      Object target = shadow.getJavascriptInterface(names[0]);
      List<Object> args = parse(word.length > 1 ? word[1] : "");
      Method method = find(target.getClass(), names[1], args.size(), false);
      Object[] values = new Object[args.size()];
      for (int i = 0; i < values.length; i++) {
        values[i] = convert(args.get(i), method.getParameterTypes()[i]);
      }
      // a WebView calls its JavaScript interfaces on its own bridge thread
      FutureTask<Object> js = new FutureTask<>(() -> method.invoke(target, values));
      new Thread(js, "JavaBridge").start();
      // get blocks until the bridge thread ends, and a non-null result is printed as "js
      // <interface.method> <result>".
      Object result = js.get();
      if (result != null) {
        print("js " + word[0] + " " + result);
      }
    }
  }

  /** Runs what is due on the main looper, then the activities and services the app started. */
  @SuppressWarnings("unchecked")
  public void settle() {
    try {
      // Runs every due task on the main looper first, since that work is what may start activities
      // and services.
      shadowOf(Looper.getMainLooper()).idle();
      Intent intent;
      while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
        // Each started activity is launched in order, with the looper idled after each, because a
        // launch can start further activities.
        launch(intent);
        shadowOf(Looper.getMainLooper()).idle();
      }
      while ((intent = shadowOf(app).getNextStartedService()) != null) {
        if (intent.getComponent() == null) {
          continue; // bound in another app (Play services)
        }
        // Explicit services are built and started, with the looper idled after each.
        startService(intent);
        shadowOf(Looper.getMainLooper()).idle();
      }
      // Finished activities are popped and the one below is restarted and resumed. MainActivity at
      // the bottom is never popped, e.g. an ad activity that finished on Close returns to it.
      while (screens.size() > 1 && top().isFinishing()) {
        screens.pop().pause().stop().destroy();
        screens.peek().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
      }
    } catch (Exception e) {
      // Checked exceptions are wrapped, so settle can be called from code that does not declare
      // them.
      throw new RuntimeException(e);
    }
  }
}
