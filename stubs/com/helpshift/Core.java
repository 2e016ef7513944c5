// Stand-in for the Helpshift support SDK (a support service, not rebuilt): only the members this tree calls.
package com.helpshift;

import android.app.Application;

/** Keeps the installed app and the logged-in user, whom the support screens show. */
public class Core {
  static Application sApplication;
  static HelpshiftUser sUser;

  public static void install(Application application, String apiKey, String domainName, String appId) {
    // The key, domain and app id are ignored, unlike Helpshift, which uses them to reach its
    // service.
    sApplication = application;
  }

  public static Application getApplication() {
    return sApplication;
  }

  public static HelpshiftUser getUser() {
    return sUser;
  }

  public static void login(HelpshiftUser user) {
    sUser = user;
  }

  public static void logout() {
    sUser = null;
  }
}
