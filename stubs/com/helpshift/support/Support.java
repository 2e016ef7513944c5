// Stand-in for the Helpshift support SDK (a support service, not rebuilt): only the members this tree calls.
package com.helpshift.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.delegate.AuthenticationFailureReason;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Opens the support screens (SupportActivity) with the options given and keeps the breadcrumbs. */
public class Support {
  public enum EnableContactUs { ALWAYS, NEVER, AFTER_VIEWING_FAQS, AFTER_MARKING_ANSWER_UNHELPFUL }

  public interface Delegate {
    void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason);

    void conversationEnded();

    void didReceiveNotification(int newMessagesCount);

    void displayAttachmentFile(File attachmentFile);

    void newConversationStarted(String newConversationMessage);

    void sessionBegan();

    void sessionEnded();

    void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

    void userRepliedToConversation(String newMessage);
  }

  static Delegate sDelegate;
  static AlertToRateAppListener sRateAppListener;
  private static final List<String> sBreadCrumbs = new ArrayList<>();

  public static void setDelegate(Delegate delegate) {
    // The delegate is only stored. No callback is ever made through it here, while Helpshift
    // reports sessions, messages and notifications through it.
    sDelegate = delegate;
  }

  public static void leaveBreadCrumb(String breadCrumb) {
    sBreadCrumbs.add(breadCrumb);
  }

  public static void clearBreadCrumbs() {
    sBreadCrumbs.clear();
  }

  public static void showConversation(Activity activity, Map options) {
    show(activity, "Conversation", null, options);
  }

  public static void showFAQs(Activity activity, Map options) {
    show(activity, "FAQs", null, options);
  }

  public static void showFAQSection(Activity activity, String sectionId, Map options) {
    show(activity, "FAQ section", sectionId, options);
  }

  public static void showSingleFAQ(Activity activity, String questionId, Map options) {
    show(activity, "FAQ", questionId, options);
  }

  /** Asks the user to rate the app at the URL; with no URL or no installed app the alert does not show (3). */
  public static void showAlertToRateApp(String url, AlertToRateAppListener listener) {
    if (url == null || url.isEmpty() || Core.getApplication() == null) {
      listener.onAction(3);
      return;
    }
    sRateAppListener = listener;
    Core.getApplication().startActivity(intent(Core.getApplication(), "Rate app?", null, null)
        .putExtra("url", url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
  }

  private static void show(Activity activity, String screen, String id, Map<?, ?> options) {
    // The screen only lists text lines, unlike Helpshift, which shows its own FAQ and conversation
    // screens.
    activity.startActivity(intent(activity, screen, id, options));
  }

  /** The screen's lines: its title, the id it shows, the user, the breadcrumbs and the options. */
  static Intent intent(Context context, String screen, String id, Map<?, ?> options) {
    ArrayList<String> lines = new ArrayList<>();
    lines.add(id == null ? screen : screen + " " + id);
    if (Core.getUser() != null && screen.equals("Conversation")) {
      lines.add("User: " + Core.getUser());
    }
    if (!sBreadCrumbs.isEmpty() && screen.equals("Conversation")) {
      lines.add("Breadcrumbs: " + String.join(", ", sBreadCrumbs));
    }
    if (options != null) {
      for (Map.Entry<?, ?> option : new TreeMap<>(options).entrySet()) {
        lines.add(option.getKey() + ": " + text(option.getValue()));
      }
    }
    return new Intent(context, SupportActivity.class).putStringArrayListExtra("lines", lines);
  }

  private static String text(Object value) {
    if (value instanceof Object[]) {
      return Arrays.toString((Object[]) value);
    } else if (value instanceof Map) {
      StringBuilder text = new StringBuilder();
      for (Map.Entry<?, ?> entry : new TreeMap<>((Map<?, ?>) value).entrySet()) {
        text.append(text.length() == 0 ? "" : ", ").append(entry.getKey()).append("=").append(text(entry.getValue()));
      }
      return "{" + text + "}";
    }
    return String.valueOf(value);
  }
}
