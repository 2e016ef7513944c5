/*
 * Boots the app through Host, the way its script runs it, and checks the app's own native modules.
 * These are the start events in NativeLogger, the logger bridge, invite URL delivery, settings
 * intents and the KPRewardedManagerAndroid rewarded flow. Results are read back from Host's
 * recorded lines, each prefixed by its kind such as event, intent or callback, or from
 * Robolectric's ShadowLog.
 */
package com.solravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solravel.host.Host;
import com.solravel.invite.Invite;
import com.solravel.logging.NativeLogger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The app's own jobs, each driven from the start as the host script drives them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void startCreatesModulesAndLogsStartEvents() throws Exception {
    Thread.sleep(30); // time passes between the app's creation and its activity's start
    Host host = new Host().boot();
    // The rewarded module already exists right after boot, before any call to it.
    assertTrue(host.module("KPRewardedManagerAndroid") != null);
    host.run("wait 100");
    String logs = String.valueOf(NativeLogger.getInstance().getLogs());
    for (String event : new String[] {"main_application_start", "main_activity_start",
        "main_activity_init_libraries", "affinity_react_package_create_native_modules"}) {
      assertTrue(event, logs.contains("\"name\":\"" + event + "\""));
    }
    JSONObject start = null;
    // If several main_activity_start entries were logged, the last one is kept; if none was, start
    // stays null and the next assertion fails.
    for (Object entry : NativeLogger.getInstance().getLogs()) {
      if (String.valueOf(entry).contains("\"name\":\"main_activity_start\"")) {
        start = new JSONObject(String.valueOf(entry));
      }
    }
    // The 30 ms slept before boot must be counted in the time before React Native.
    assertTrue(start.getJSONObject("custom").getLong("total_time_before_react_native") >= 30);
  }

  @Test
  public void loggerManagerLogsTheMessage() throws Exception {
    new Host().boot().run("call NativeLoggerManagerAndroid.log \"from js\"");
    assertTrue(ShadowLog.getLogsForTag("NativeLogger").stream().anyMatch(l -> l.msg.equals("Log: from js")));
  }

  @Test
  public void inviteUrlComesFromTheLaunchIntent() throws Exception {
    // Invite is a process-wide instance, so its URL is reset first to keep a value set earlier
    // from reaching this test.
    Invite.getInstance().setInviteUrl(null);
    Host plain = new Host().boot();
    plain.run("call InviteManagerAndroid.getInviteUrl");
    // With no invite URL, getInviteUrl emits no event at all, not even one carrying null.
    assertEquals(0, plain.lines("event").size());

    // Booting with a URL launches the app with it, and getInviteUrl then emits
    // hasFacebookInviteUrl with the slashes JSON-escaped.
    Host invited = new Host().boot("https://example.org/invite/7");
    invited.run("call InviteManagerAndroid.getInviteUrl");
    assertEquals("event hasFacebookInviteUrl {\"inviteUrl\":\"https:\\/\\/example.org\\/invite\\/7\"}",
        invited.lines("event").get(0));
  }

  @Test
  public void intentManagerOpensSettingsScreens() throws Exception {
    Host host = new Host().boot();
    host.run("call LRIntentManager.openNewIntent \"android.settings.SETTINGS\"");
    host.run("call LRIntentManager.openNewIntent \"android.settings.APPLICATION_DETAILS_SETTINGS\"");
    // The general settings action carries no data, logged as null, while the app details action
    // gets package:com.solravel as its data.
    assertEquals("intent android.settings.SETTINGS null", host.lines("intent").get(0));
    assertEquals("intent android.settings.APPLICATION_DETAILS_SETTINGS package:com.solravel", host.lines("intent").get(1));
  }

  @Test
  public void kiipRewardedSessionFetchShowAndReward() throws Exception {
    Host host = new Host().boot();
    host.run("call KPRewardedManagerAndroid.setTargeting {\"userId\":\"u1\"}");
    // setTargeting with a userId starts a session, reported by exactly one
    // kiipStartSessionFinished event.
    assertTrue(host.lines("event kiipStartSessionFinished").size() == 1);
    host.run("call KPRewardedManagerAndroid.fetch {\"placement\":\"bonus\"} @ @");
    host.run("call KPRewardedManagerAndroid.show {\"placement\":\"bonus\"} @");
    // The first quoted string of the fetch callback is taken as the ad token, and show must call
    // back with that same token.
    String token = host.lines("callback KPRewardedManagerAndroid.fetch#1").get(0).split("\"")[1];
    assertEquals("callback KPRewardedManagerAndroid.show#1 [\"" + token + "\"]", host.lines("callback KPRewardedManagerAndroid.show").get(0));
    assertTrue(host.lines("event onAdPresent").get(0).contains("\"adPlacement\":\"bonus\""));
    // Clicking Claim rewards with the placement as the contentId, and the ad is dismissed exactly
    // once.
    host.run("click Claim");
    assertTrue(host.lines("event onAdRewarded").get(0).contains("\"contentId\":\"bonus\""));
    assertEquals(1, host.lines("event onAdDismiss").size());
  }

  @Test
  public void kiipWithoutUserIdShowsNoReward() throws Exception {
    Host host = new Host().boot();
    host.run("call KPRewardedManagerAndroid.setTargeting {}");
    host.run("call KPRewardedManagerAndroid.show {\"placement\":\"bonus\"} @");
    // Without a userId, show calls back with null and no ad is presented.
    assertEquals("callback KPRewardedManagerAndroid.show#1 [null]", host.lines("callback").get(0));
    assertEquals(0, host.lines("event onAdPresent").size());
  }
}
