/*
 * Boots the app's Host and sends it script lines that call RNHelpshiftManager bridge methods,
 * click buttons, press back or deliver a service intent. Each support screen that opens is
 * recorded as a "screen" line listing its visible texts, in opening order, so the assertions index
 * host.lines("screen") by position. The tests cover user and breadcrumb state across login and
 * logout, how option maps turn into screen lines, the rate-app alert, and NotificationService
 * cancelling a campaign notification.
 */
package com.helpshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.solravel.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** RNHelpshiftManager and the campaign NotificationService, driven from the start. */
@RunWith(RobolectricTestRunner.class)
public class HelpshiftTest {
  /**
   * Common prefix of every recorded support screen line; the activity name is followed by a JSON
   * array of its texts.
   */
  private static final String SCREEN = "screen com.helpshift.support.SupportActivity ";

  @Test
  public void supportScreensShowUserBreadCrumbsAndOptions() throws Exception {
    Host host = new Host().boot();
    host.run("call RNHelpshiftManager.login \"u7\" \"Ann\" \"ann@example.org\"");
    host.run("call RNHelpshiftManager.leaveBreadCrumb \"opened shop\"");
    host.run("call RNHelpshiftManager.showConversation {\"enableContactUs\":\"AFTER_VIEWING_FAQS\","
        + "\"fullPrivacy\":\"NO\",\"metadata\":{\"level\":3,\"tags\":[\"vip\"]}}");
    // fullPrivacy "NO" shows as false, and the tags list appears a second time as hs-tags inside
    // the custom metadata.
    assertEquals(SCREEN + "[\"Conversation\",\"User: Ann <ann@example.org>\",\"Breadcrumbs: opened shop\","
        + "\"enableContactUs: AFTER_VIEWING_FAQS\",\"fullPrivacy: false\","
        + "\"hs-custom-metadata: {hs-tags=[vip], level=3, tags=[vip]}\",\"Solravel\"]", host.lines("screen").get(0));
    // Back closes the screen. The user and breadcrumbs persist until logout and clearBreadCrumbs
    // below.
    host.run("back");
    host.run("call RNHelpshiftManager.logout");
    host.run("call RNHelpshiftManager.clearBreadCrumbs");
    host.run("call RNHelpshiftManager.showConversation {\"enableContactUs\":\"YES\"}");
    // After logout and clearing, no user or breadcrumb lines appear, and the option value YES is
    // shown as ALWAYS.
    assertEquals(SCREEN + "[\"Conversation\",\"enableContactUs: ALWAYS\",\"Solravel\"]", host.lines("screen").get(1));
    host.run("back");
    host.run("call RNHelpshiftManager.showFAQs {\"showSearchOnNewConversation\":true}");
    host.run("back");
    // A null section id opens no screen, which the final count of five screens confirms.
    host.run("call RNHelpshiftManager.showFAQSection null {}");
    // The unrecognised enableContactUs value leaves no option line on the section-7 screen.
    host.run("call RNHelpshiftManager.showFAQSection \"7\" {\"enableContactUs\":\"maybe\"}");
    host.run("back");
    host.run("call RNHelpshiftManager.showSingleFAQ \"42\" {\"enableContactUs\":\"NEVER\"}");
    assertEquals(SCREEN + "[\"FAQs\",\"showSearchOnNewConversation: true\",\"Solravel\"]", host.lines("screen").get(2));
    assertEquals(SCREEN + "[\"FAQ section 7\",\"Solravel\"]", host.lines("screen").get(3));
    assertEquals(SCREEN + "[\"FAQ 42\",\"enableContactUs: NEVER\",\"Solravel\"]", host.lines("screen").get(4));
    assertEquals(5, host.lines("screen").size());
  }

  @Test
  public void rateAppAlertOpensTheStoreOrDoesNotShow() throws Exception {
    Host host = new Host().boot();
    // An empty store URL makes the alert not show, logged as "Alert did not show"; only the second
    // call records a screen.
    host.run("call RNHelpshiftManager.showAlertToRateApp \"\"");
    host.run("call RNHelpshiftManager.showAlertToRateApp \"market://details?id=com.solravel\"");
    // Clicking Rate app fires a VIEW intent at the given market URL and logs the Rate app outcome.
    host.run("click Rate app");
    assertEquals(SCREEN + "[\"Rate app?\",\"Rate app\",\"Feedback\",\"Close\",\"Solravel\"]", host.lines("screen").get(0));
    assertEquals("intent android.intent.action.VIEW market://details?id=com.solravel", host.lines("intent").get(0));
    assertTrue(ShadowLog.getLogsForTag("HelpshiftManager").stream().map(l -> l.msg).toList()
        .containsAll(java.util.List.of("AlertToRateAppListener: Alert did not show", "AlertToRateAppListener: Rate app")));
  }

  @Test
  public void notificationServiceCancelsTheCampaignNotificationAndRecordsTheEvent() throws Exception {
    Host host = new Host().boot();
    Context app = RuntimeEnvironment.getApplication();
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // This posts a notification under tag c9 and id 1, so the service has one active notification
    // to cancel.
    manager.notify("c9", 1, new Notification());
    // The campaignId c9 matches the notification's tag. Afterwards no notification is active, and
    // the log line records the type and the campaign id.
    host.run("intent service com.helpshift.campaigns.services.NotificationService {\"campaignId\":\"c9\",\"type\":2}");
    assertEquals(0, manager.getActiveNotifications().length);
    assertTrue(ShadowLog.getLogsForTag("Helpshift").stream().anyMatch(l -> l.msg.equals("campaign event 2 c9")));
  }
}
