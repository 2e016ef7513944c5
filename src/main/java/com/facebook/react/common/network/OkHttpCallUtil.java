/*
 * Cancels an OkHttp call by its tag, going through static wrappers around each okhttp3 method it
 * touches. cancelTag walks the client's dispatcher lists and uses the wrappers for the dispatcher,
 * call lists, request, tag and cancel. Each wrapper writes a debug log line, asks DexBridge
 * whether okhttp3 is enabled, and if it is, times the real call with StartTimeStats. When okhttp3
 * is disabled, the wrappers return null or an empty placeholder, and the next wrapper in the chain
 * returns before touching it, which leaves cancelTag with empty lists and nothing to cancel.
 */
package com.facebook.react.common.network;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.List;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Utility methods for interacting with OkHttp call objects. */
public class OkHttpCallUtil {

  /**
   * The class holds only static members, so the private constructor keeps it from being
   * instantiated.
   */
  private OkHttpCallUtil() {}

  /**
   * Cancels a running or enqueued {@link Call} in the given {@link OkHttpClient} instance. Nothing
   * will happen if no corresponding call exists.
   */
  public static void cancelTag(OkHttpClient client, Object tag) {
    // Queued calls are searched before running ones, and only the first call whose request tag
    // equals the given tag is cancelled; the return skips every later match in either list. The
    // tag must not be null, since equals is called on it.
    for (Call queuedCall :
        (List<Call>) safedk_Dispatcher_queuedCalls(safedk_OkHttpClient_dispatcher(client))) {
      // The comparison is tag.equals(requestTag), so a call whose request tag is null never
      // matches.
      if (tag.equals(safedk_Request_tag(safedk_Call_request(queuedCall)))) {
        safedk_Call_cancel(queuedCall);
        return;
      }
    }
    // This loop is reached only when no queued call matched, and the dispatcher is fetched again
    // through its wrapper.
    for (Call runningCall :
        (List<Call>) safedk_Dispatcher_runningCalls(safedk_OkHttpClient_dispatcher(client))) {
      if (tag.equals(safedk_Request_tag(safedk_Call_request(runningCall)))) {
        safedk_Call_cancel(runningCall);
        return;
      }
    }
  }

  // The wrappers below log and time each OkHttp call, and fall back to an empty value when the
  // okhttp3 SDK is disabled.

  static public void safedk_Call_cancel(Call call) {
    Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Call;->cancel()V");
    if(!DexBridge.isSDKEnabled("okhttp3")) {
        return;
    }
    // The stop call passes the same signature string as the start call, a pattern every wrapper
    // below repeats.
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("okhttp3", "Lokhttp3/Call;->cancel()V");
    call.cancel();
    stats.stopMeasure("Lokhttp3/Call;->cancel()V");
  }

  static public Request safedk_Call_request(Call call) {
    Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Call;->request()Lokhttp3/Request;");
    if(!DexBridge.isSDKEnabled("okhttp3")) {
        // A null returned here reaches safedk_Request_tag, which checks the same flag before
        // touching its argument.
        return null;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("okhttp3", "Lokhttp3/Call;->request()Lokhttp3/Request;");
    Request r = call.request();
    stats.stopMeasure("Lokhttp3/Call;->request()Lokhttp3/Request;");
    return r;
  }

  static public List safedk_Dispatcher_queuedCalls(Dispatcher dispatcher) {
    Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Dispatcher;->queuedCalls()Ljava/util/List;");
    if(!DexBridge.isSDKEnabled("okhttp3")) {
        return ((List)DexBridge.generateEmptyObject("Ljava/util/List;"));
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("okhttp3", "Lokhttp3/Dispatcher;->queuedCalls()Ljava/util/List;");
    List l = dispatcher.queuedCalls();
    stats.stopMeasure("Lokhttp3/Dispatcher;->queuedCalls()Ljava/util/List;");
    return l;
  }

  static public List safedk_Dispatcher_runningCalls(Dispatcher dispatcher) {
    Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Dispatcher;->runningCalls()Ljava/util/List;");
    if(!DexBridge.isSDKEnabled("okhttp3")) {
        return ((List)DexBridge.generateEmptyObject("Ljava/util/List;"));
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("okhttp3", "Lokhttp3/Dispatcher;->runningCalls()Ljava/util/List;");
    List l = dispatcher.runningCalls();
    stats.stopMeasure("Lokhttp3/Dispatcher;->runningCalls()Ljava/util/List;");
    return l;
  }

  static public Dispatcher safedk_OkHttpClient_dispatcher(OkHttpClient client) {
    Logger.d("OkHttp|SafeDK: Call> Lokhttp3/OkHttpClient;->dispatcher()Lokhttp3/Dispatcher;");
    if(!DexBridge.isSDKEnabled("okhttp3")) {
        // A null dispatcher is likewise handed to the list wrappers, which return before
        // dereferencing it when the flag is off.
        return null;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("okhttp3", "Lokhttp3/OkHttpClient;->dispatcher()Lokhttp3/Dispatcher;");
    Dispatcher d = client.dispatcher();
    stats.stopMeasure("Lokhttp3/OkHttpClient;->dispatcher()Lokhttp3/Dispatcher;");
    return d;
  }


  static public Object safedk_Request_tag(Request r) {
    Logger.d("OkHttp|SafeDK: Call> Lokhttp3/Request;->tag()Ljava/lang/Object;");
    if(!DexBridge.isSDKEnabled("okhttp3")) {
        return ((Object)DexBridge.generateEmptyObject("Ljava/lang/Object;"));
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("okhttp3", "Lokhttp3/Request;->tag()Ljava/lang/Object;");
    Object o = r.tag();
    stats.stopMeasure("Lokhttp3/Request;->tag()Ljava/lang/Object;");
    return o;
  }
}
