/*
 * A React Native bridge module, registered as "RNHelpshiftManager", that exposes Helpshift support
 * screens, breadcrumbs and user login to JavaScript. The show methods need the current Activity
 * and first run convertToApiOptions, which turns the JavaScript options map into the HashMap the
 * Support API takes. The constructor installs a SessionDelegate whose callbacks are all empty, so
 * session events reach no JavaScript code. The static initializer runs an empty staticInit, and
 * only while the SDK "com.helpshift" is enabled.
 */
package com.helpshift.reactnative;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.support.AlertToRateAppListener;
import com.helpshift.support.Support;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class HelpshiftManager extends HelpshiftBaseModule {
   /**
    * Log tag shared by the module's methods and by the rate-app listener.
    */
   private static String TAG = "HelpshiftManager";

   static {
      Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/reactnative/HelpshiftManager;-><clinit>()V");
      if(DexBridge.isSDKEnabled("com.helpshift")) {
         StartTimeStats stats = StartTimeStats.getInstance();
         stats.startMeasure("com.helpshift", "Lcom/helpshift/reactnative/HelpshiftManager;-><clinit>()V");
         staticInit();
         stats.stopMeasure("Lcom/helpshift/reactnative/HelpshiftManager;-><clinit>()V");
      }
   }

   public HelpshiftManager(ReactApplicationContext reactContext, Context context) {
      super(reactContext, context);
      // Each new module instance hands Support a fresh SessionDelegate.
      Support.setDelegate(new HelpshiftManager.SessionDelegate());
   }

   static void staticInit() {
   }

   @Override
   public String getName() {
      // The name JavaScript uses to look up this native module.
      return "RNHelpshiftManager";
   }

   /**
    * Keeps only String and Boolean option values plus metadata maps; entries of any other type,
    * such as numbers or arrays, are dropped. Boolean values are copied as they are, and String
    * values go through the rules below.
    */
   private HashMap convertToApiOptions(ReadableMap options) {
      HashMap apiOptions = new HashMap();
      ReadableMapKeySetIterator iterator = options.keySetIterator();

      while(iterator.hasNextKey()) {
         String key = iterator.nextKey();
         ReadableType type = options.getType(key);
         // "metadata" and "hs-custom-metadata" are both stored under "hs-custom-metadata", so if
         // both are present the one iterated last wins.
         if(!key.equals("hs-custom-metadata") && !key.equals("metadata")) {
            if(type == ReadableType.String) {
               String value = options.getString(key);
               if(key.equals("enableContactUs")) {
                  // "YES" or "ALWAYS" map to ALWAYS, and "NO" or "NEVER" map to NEVER. Two more
                  // names map to their enum values; any other string leaves enableContactUs unset.
                  if(!value.equals("YES") && !value.equals("ALWAYS")) {
                     if(!value.equals("NO") && !value.equals("NEVER")) {
                        if(value.equals("AFTER_VIEWING_FAQS")) {
                           apiOptions.put("enableContactUs", Support.EnableContactUs.AFTER_VIEWING_FAQS);
                        } else if(value.equals("AFTER_MARKING_ANSWER_UNHELPFUL")) {
                           apiOptions.put("enableContactUs", Support.EnableContactUs.AFTER_MARKING_ANSWER_UNHELPFUL);
                        }
                     } else {
                        apiOptions.put("enableContactUs", Support.EnableContactUs.NEVER);
                     }
                  } else {
                     apiOptions.put("enableContactUs", Support.EnableContactUs.ALWAYS);
                  }
               } else if(value.equals("YES")) {
                  apiOptions.put(key, true);
               } else {
                  apiOptions.put(key, false);
               }
            } else if(type == ReadableType.Boolean) {
               apiOptions.put(key, options.getBoolean(key));
            }
         } else {
            ReadableMap metadataMap = options.getMap(key);
            HashMap metadata = (HashMap)this.readableMapToMap(metadataMap);
            ReadableArray tags = null;
            // "hs-tags" takes precedence over "tags"; whichever is found is stored as a String[]
            // under "hs-tags".
            if(metadataMap.hasKey("hs-tags")) {
               tags = metadataMap.getArray("hs-tags");
            } else if(metadataMap.hasKey("tags")) {
               tags = metadataMap.getArray("tags");
            }

            if(tags != null) {
               ArrayList tagList = this.readableArrayToList(tags);
               String[] tagArray = new String[tagList.size()];
               // Every tag must be a String, since toArray into a String[] throws
               // ArrayStoreException for other element types.
               tagArray = (String[])tagList.toArray(tagArray);
               metadata.put("hs-tags", tagArray);
            }

            apiOptions.put("hs-custom-metadata", metadata);
         }
      }

      return apiOptions;
   }

   @ReactMethod
   public void clearBreadCrumbs() {
      Support.clearBreadCrumbs();
   }

   @ReactMethod
   public void leaveBreadCrumb(String breadCrumb) {
      // A null breadcrumb is ignored instead of being passed to Support.
      if(breadCrumb != null) {
         Support.leaveBreadCrumb(breadCrumb);
      }

   }

   @ReactMethod
   public void login(String identifier, String name, String email) {
      // The builder takes the identifier and email; name is set afterwards.
      Core.login((new HelpshiftUser.Builder(identifier, email)).setName(name).build());
   }

   @ReactMethod
   public void logout() {
      Core.logout();
   }

   @ReactMethod
   public void setNameAndEmail(String name, String email) {
      // Only logs a warning; both arguments are ignored.
      Log.w(TAG, "setNameAndEmail is deprecated");
   }

   @ReactMethod
   public void setUserIdentifier(String identifier) {
      Log.w(TAG, "setUserIdentifier is deprecated");
   }

   @ReactMethod
   public void showAlertToRateApp(String url) {
      Support.showAlertToRateApp(url, new AlertToRateAppListener() {
         @Override
         public void onAction(int action) {
            String actionName;
            // Action codes 0 to 3 become labels and any other code becomes an empty string; the
            // label is only logged.
            switch(action) {
            case 0:
               actionName = "Rate app";
               break;
            case 1:
               actionName = "Feedback";
               break;
            case 2:
               actionName = "Close";
               break;
            case 3:
               actionName = "Alert did not show";
               break;
            default:
               actionName = "";
            }

            Log.i(HelpshiftManager.TAG, "AlertToRateAppListener: " + actionName);
         }
      });
   }

   @ReactMethod
   public void showConversation(ReadableMap options) {
      Activity activity = this.getActivity();
      // With no current Activity, nothing is shown and only a warning is logged.
      if(activity == null) {
         Log.w(TAG, "Main Activity is null");
      } else {
         Support.showConversation(activity, this.convertToApiOptions(options));
      }
   }

   @ReactMethod
   public void showFAQSection(String sectionId, ReadableMap options) {
      Activity activity = this.getActivity();
      // The id is checked before the Activity, so a null id logs an error even when the Activity
      // is also null.
      if(sectionId == null) {
         Log.e(TAG, "showFAQSection was given an invalid sectionId");
      } else if(activity == null) {
         Log.w(TAG, "Main Activity is null");
      } else {
         Support.showFAQSection(activity, sectionId, this.convertToApiOptions(options));
      }
   }

   @ReactMethod
   public void showFAQs(ReadableMap options) {
      Activity activity = this.getActivity();
      if(activity == null) {
         Log.w(TAG, "Main Activity is null");
      } else {
         Support.showFAQs(activity, this.convertToApiOptions(options));
      }
   }

   @ReactMethod
   public void showSingleFAQ(String questionId, ReadableMap options) {
      Activity activity = this.getActivity();
      if(questionId == null) {
         Log.e(TAG, "showSingleFAQ was given an invalid questionId");
      } else if(activity == null) {
         Log.w(TAG, "Main Activity is null");
      } else {
         Support.showSingleFAQ(activity, questionId, this.convertToApiOptions(options));
      }
   }

   /**
    * Every callback has an empty body, so these Helpshift events are received but not acted on or
    * forwarded.
    */
   class SessionDelegate implements Support.Delegate {
      @Override
      public void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason) {
      }

      @Override
      public void conversationEnded() {
      }

      @Override
      public void didReceiveNotification(int newMessagesCount) {
      }

      @Override
      public void displayAttachmentFile(File attachmentFile) {
      }

      @Override
      public void newConversationStarted(String newConversationMessage) {
      }

      @Override
      public void sessionBegan() {
      }

      @Override
      public void sessionEnded() {
      }

      @Override
      public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {
      }

      @Override
      public void userRepliedToConversation(String newMessage) {
      }
   }
}
