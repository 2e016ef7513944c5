/*
 * Sends each listener callback to every M2MListenerInterface registered when the event fires. The
 * manager implements the interface itself, and each override passes its method name and arguments
 * to call. call copies the registered set under a lock, finds the interface method by reflection,
 * and gives one task per listener to ExecutorUtil.executeTasks. Each task posts the actual
 * invocation to the main looper. Listeners are held as weak keys, so one no longer referenced
 * elsewhere drops out without unregister.
 */
package com.nortafen.m2m.internal;

import android.os.Handler;
import android.os.Looper;

import com.nortafen.m2m.M2MListenerInterface;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class M2MListenerManager implements M2MListenerInterface
{
    /**
     * Keys are the listeners and values are placeholder objects; the map itself is the lock for
     * register, unregister and the snapshot taken in call.
     */
    private WeakHashMap<M2MListenerInterface, Object> adStatusListeners;
    private static String TAG;
    
    public M2MListenerManager() {
        this.adStatusListeners = new WeakHashMap<M2MListenerInterface, Object>();
    }
    
    static void initStatics() {
        M2MListenerManager.TAG = "inmarket." + M2MListenerManager.class.getSimpleName();
    }
    
    public void register(final M2MListenerInterface m2MListenerInterface) {
        synchronized (this.adStatusListeners) {
            if (m2MListenerInterface == null) {
                return;
            }
            // Registering the same listener twice keeps a single entry, so that listener is called
            // once per event.
            if (this.adStatusListeners.get(m2MListenerInterface) == null) {
                this.adStatusListeners.put(m2MListenerInterface, new Object());
            }
        }
    }
    
    public void unregister(final M2MListenerInterface key) {
        synchronized (this.adStatusListeners) {
            if (key == null) {
                return;
            }
            // Unregistering a listener that was never registered changes nothing.
            if (this.adStatusListeners.get(key) != null) {
                this.adStatusListeners.remove(key);
            }
        }
    }
    
    @Override
    public void engagementReceived() {
        // Each name passed to call must match an interface method exactly; otherwise call logs
        // NoSuchMethodException and no listener receives the event.
        this.call("engagementReceived", new Object[0]);
    }
    
    @Override
    public void engagementShowing() {
        this.call("engagementShowing", new Object[0]);
    }
    
    @Override
    public void engagementDismissed() {
        this.call("engagementDismissed", new Object[0]);
    }
    
    @Override
    public void engagementNotAvailable() {
        this.call("engagementNotAvailable", new Object[0]);
    }
    
    @Override
    public void onStartM2MService() {
        this.call("onStartM2MService", new Object[0]);
    }
    
    @Override
    public void onM2MServiceStopped() {
        this.call("onM2MServiceStopped", new Object[0]);
    }
    
    @Override
    public void onDetection(final JSONObject jsonObject) {
        this.call("onDetection", jsonObject);
    }
    
    @Override
    public void onAvailableOpps(final JSONObject jsonObject) {
        this.call("onAvailableOpps", jsonObject);
    }
    
    @Override
    public void onError(final JSONObject jsonObject) {
        this.call("onError", jsonObject);
    }
    
    @Override
    public void onM2mDecisionWithData(final JSONObject jsonObject) {
        this.call("onM2mDecisionWithData", jsonObject);
    }
    
    // Looks up the listener method by name and argument types, then invokes it on every listener on the main thread
    private void call(final String methodName, final Object... args) {
        Log.v(M2MListenerManager.TAG, "call(" + methodName + ") with " + args.length + " params");
        final HashMap<M2MListenerInterface, Object> hashMap;
        synchronized (this.adStatusListeners) {
            // Copying under the lock lets listeners register or unregister while tasks are built
            // and run without changing this dispatch; HashMap iteration means listeners are called
            // in no set order.
            hashMap = new HashMap<M2MListenerInterface, Object>(this.adStatusListeners);
        }
        final List<Runnable> list = new ArrayList<Runnable>(hashMap.size());
        try {
            final ArrayList<Class<?>> paramTypes = new ArrayList<Class<?>>();
            for (final Object arg : args) {
                // Parameter types come from each argument's runtime class. No arguments finds the
                // no-argument method, and a JSONObject finds the JSONObject overload. A null
                // argument throws NullPointerException here, which this method does not catch. An
                // argument of a JSONObject subclass fails the exact-type lookup and ends in the
                // NoSuchMethodException branch.
                paramTypes.add(arg.getClass());
            }
            final Method method = M2MListenerInterface.class.getMethod(methodName, paramTypes.toArray(new Class[paramTypes.size()]));
            for (final Map.Entry<M2MListenerInterface, Object> entry : hashMap.entrySet()) {
                // The executor task only posts a message; the listener method itself runs on the
                // main thread, in one posted message per listener.
                list.add(() -> new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        method.invoke(entry.getKey(), args);
                    }
                    catch (IllegalAccessException e) {
                        Log.e(M2MListenerManager.TAG, "IllegalAccessException", e);
                    }
                    catch (InvocationTargetException e2) {
                        // Wraps an exception thrown inside the listener; it is logged and does not
                        // affect the messages posted for the other listeners.
                        Log.e(M2MListenerManager.TAG, "InvocationTargetException", e2);
                    }
                    catch (Exception e3) {
                        Log.e(M2MListenerManager.TAG, "Exception", e3);
                    }
                }));
            }
            Log.v(M2MListenerManager.TAG, "Calling executeTasks with " + list.size() + " runnables");
            ExecutorUtil.executeTasks(list);
        }
        catch (NoSuchMethodException ex) {
            Log.e(M2MListenerManager.TAG, "NoSuchMethodException", ex);
        }
    }
    
    // Static state is only initialized when the SDK is enabled, inside a start-time measurement
    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/M2MListenerManager;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            final StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/M2MListenerManager;-><clinit>()V");
            initStatics();
            instance.stopMeasure("Lcom/nortafen/m2m/internal/M2MListenerManager;-><clinit>()V");
        }
    }
}
