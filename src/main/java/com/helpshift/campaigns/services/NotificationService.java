/*
 * An Android service that handles a start intent for a campaign notification: it cancels the
 * notification, records an analytics event and stops itself. The lifecycle callbacks log each call
 * and check whether the SDK "com.helpshift" is enabled. If it is, they time the doStartCommand or
 * doBind worker; if it is not, they stop the service and return a default. The static helpers read
 * intent extras and also accept a null intent. Binding yields null, so clients cannot bind to this
 * service.
 */
package com.helpshift.campaigns.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.helpshift.campaigns.controllers.ControllerFactory;
import com.helpshift.campaigns.models.AnalyticsEvent;
import com.helpshift.util.ApplicationUtil;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.LocationBridge;
import com.safedk.android.utils.Logger;

public class NotificationService extends Service {
   private NotificationService(StartTimeStats stats) {
      Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/campaigns/services/NotificationService;-><init>()V");
      // Construction is the same whether the SDK is enabled or not; only the measurement starts.
      DexBridge.startMeasureIfSDKEnabled("com.helpshift|Lcom/helpshift/campaigns/services/NotificationService;-><init>()V");
   }

   public NotificationService() {
      this(logAndGetStats("HelpShift|SafeDK: Execution> Lcom/helpshift/campaigns/services/NotificationService;-><init>()V"));
      // Closes the timing that the private constructor may have started, after it returns.
      StartTimeStats.getInstance().stopMeasure("Lcom/helpshift/campaigns/services/NotificationService;-><init>()V");
   }

   private static StartTimeStats logAndGetStats(String logMessage) {
      Logger.d(logMessage);
      return StartTimeStats.getInstance();
   }

   /**
    * Reads campaignId and cancels that campaign's notification with id 1. Reads the event type,
    * falling back to AnalyticsEventType.DEFAULT, and records it through the shared controller with
    * false. The service then stops itself, because each start does its work synchronously.
    */
   public int doStartCommand(Intent intent, int flags, int startId) {
      String campaignId = getStringExtraSafely(intent, "campaignId");
      ApplicationUtil.cancelNotification(this, campaignId, 1);
      // Only an intent that lacks the extra yields DEFAULT; a null intent yields 0 from the
      // helper.
      int type = getIntExtraSafely(intent, "type", AnalyticsEvent.AnalyticsEventType.DEFAULT);
      ControllerFactory.getInstance().analyticsEventController.recordAnalyticsEvent(type, campaignId, false);
      this.stopSelf();
      // 2 is Service.START_NOT_STICKY, so the system does not recreate the service after it is
      // killed.
      return 2;
   }

   public static int getIntExtraSafely(Intent intent, String name, int defaultValue) {
      Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getIntExtra(Ljava/lang/String;I)I");
      // A null intent gives 0 rather than defaultValue, so getIntExtraSafely(null, "type", 5)
      // returns 0.
      if(intent == null) {
         return 0;
      }
      return intent.getIntExtra(name, defaultValue);
   }

   public static String getStringExtraSafely(Intent intent, String name) {
      Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
      if(intent == null) {
         // A null intent gives an empty String from DexBridge, while an intent without the extra
         // gives null from getStringExtra, so callers can see either.
         return (String)DexBridge.generateEmptyObject("Ljava/lang/String;");
      }
      return intent.getStringExtra(name);
   }

   @Override
   @Nullable
   public IBinder onBind(Intent intent) {
      Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/campaigns/services/NotificationService;->onBind(Landroid/content/Intent;)Landroid/os/IBinder;");
      // While disabled, the service stops and returns a DexBridge placeholder instead of calling
      // doBind.
      if(!DexBridge.isSDKEnabled("com.helpshift")) {
         this.stopSelf();
         return (IBinder)DexBridge.generateEmptyObject("Landroid/os/IBinder;");
      } else {
         LocationBridge.monitorLocationAccess("com.helpshift", intent, "onBind");
         StartTimeStats stats = StartTimeStats.getInstance();
         stats.startMeasure("com.helpshift", "Lcom/helpshift/campaigns/services/NotificationService;->onBind(Landroid/content/Intent;)Landroid/os/IBinder;");
         IBinder binder = this.doBind(intent);
         stats.stopMeasure("Lcom/helpshift/campaigns/services/NotificationService;->onBind(Landroid/content/Intent;)Landroid/os/IBinder;");
         return binder;
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      Logger.d("HelpShift|SafeDK: Execution> Lcom/helpshift/campaigns/services/NotificationService;->onStartCommand(Landroid/content/Intent;II)I");
      if(!DexBridge.isSDKEnabled("com.helpshift")) {
         // The superclass result is discarded; after stopping, the method returns 0
         // (START_STICKY_COMPATIBILITY).
         super.onStartCommand(intent, flags, startId);
         this.stopSelf();
         return 0;
      } else {
         LocationBridge.monitorLocationAccess("com.helpshift", intent, "onStartCommand");
         StartTimeStats stats = StartTimeStats.getInstance();
         stats.startMeasure("com.helpshift", "Lcom/helpshift/campaigns/services/NotificationService;->onStartCommand(Landroid/content/Intent;II)I");
         // The measurement wraps the whole worker, including the analytics recording and stopSelf.
         int result = this.doStartCommand(intent, flags, startId);
         stats.stopMeasure("Lcom/helpshift/campaigns/services/NotificationService;->onStartCommand(Landroid/content/Intent;II)I");
         return result;
      }
   }

   @Nullable
   public IBinder doBind(Intent intent) {
      // Returning null tells the system that binding is not supported.
      return null;
   }
}
