// Stand-in for React Native (host runtime, not run here): only the members this tree calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * The context modules run in. JS modules are proxies that hand each call to the host's
 * InvocationHandler (set by the host that plays the JS side); without a host they are logged.
 */
public class ReactContext extends ContextWrapper {
  private static InvocationHandler sJsHost = (proxy, method, args) -> {
    Log.d("ReactContext", "JS call " + method.getName() + " " + Arrays.toString(args));
    return null;
  };
  /**
   * One activity for all contexts, unlike React Native, where each context keeps its own weak
   * reference to its current activity.
   */
  private static Activity sCurrentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public static void setJSHost(InvocationHandler host) {
    sJsHost = host;
  }

  public static void setCurrentActivity(Activity activity) {
    sCurrentActivity = activity;
  }

  public Activity getCurrentActivity() {
    return sCurrentActivity;
  }

  public boolean hasCurrentActivity() {
    return sCurrentActivity != null;
  }

  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface}, sJsHost);
  }
}
