/*
 * Fetches the device's advertising id and limit-ad-tracking flag from Google Play services off the
 * main thread. getAdvertisingInfo first checks that the Play Store package is installed and binds
 * to the advertising id service. It then waits on the connection's one-slot queue for the binder,
 * queries it through the proxy with two raw binder transactions, and unbinds. The two static
 * safedk_ helpers wrap Intent.setPackage and Context.bindService, log each call through Logger and
 * handle a null intent.
 */
package com.calsavex.ads.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

final class AdvertisingIdClient {
    public static final class AdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String id, boolean isLAT) {
            this.id = id;
            this.limitAdTrackingEnabled = isLAT;
        }

        public String getId() {
            return this.id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return this.limitAdTrackingEnabled;
        }
    }

    public static AdInfo getAdvertisingInfo(Context context) throws Exception {
        // Waiting for the binder blocks, and ServiceConnection callbacks arrive on the main
        // thread, so a call from the main thread could never receive the binder; such calls are
        // refused up front.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        } else {
            try {
                // Throws PackageManager.NameNotFoundException when the Play Store package is
                // absent, and the exception is rethrown before any bind is attempted.
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
            } catch (Exception e) {
                throw e;
            }

            AdvertisingIdClient.AdvertisingIdServiceConnection connection = new AdvertisingIdClient.AdvertisingIdServiceConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            // Restricting the intent to the Play services package means the bind can only reach
            // that package's service.
            safedk_Intent_setPackage(intent, "com.google.android.gms");

            try {
                // The flag value 1 is passed straight to bindService; a false result means the
                // bind did not start and is reported as an IOException.
                if (!safedk_Context_bindService(context, intent, connection, 1)) {
                    throw new IOException("Google Play connection failed");
                } else {
                    // takeBinder blocks until onServiceConnected puts the binder into the queue.
                    AdvertisingIdClient.AdvertisingIdServiceProxy service = new AdvertisingIdClient.AdvertisingIdServiceProxy(connection.takeBinder());
                    AdInfo adInfo = new AdInfo(service.getAdvertisingId(), service.isLimitAdTrackingEnabled2(true));
                    return adInfo;
                }
            } catch (Exception e) {
                throw e;
            } finally {
                // Unbinding in finally releases the connection whether the queries succeed or
                // throw.
                context.unbindService(connection);
            }
        }
    }

    private static final class AdvertisingIdServiceConnection implements ServiceConnection {
        boolean connected = false;
        /**
         * Capacity one, because a connection hands over a single binder.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue;

        private AdvertisingIdServiceConnection() {
            this.binderQueue = new LinkedBlockingQueue<>(1);
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // put waits if the slot is already full; an interrupt while waiting discards the
                // binder.
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
            }

        }

        public void onServiceDisconnected(ComponentName name) {
        }

        /**
         * Allowed once per connection; a second call throws IllegalStateException because the
         * single delivered binder has already been consumed.
         */
        public IBinder takeBinder() throws InterruptedException {
            if (this.connected) {
                throw new IllegalStateException();
            } else {
                this.connected = true;
                return this.binderQueue.take();
            }
        }
    }

    // Talks to the Play services advertising id service over raw binder transactions.
    private static final class AdvertisingIdServiceProxy implements IInterface {
        private IBinder binder;

        AdvertisingIdServiceProxy(IBinder pBinder) {
            this.binder = pBinder;
        }

        public IBinder asBinder() {
            return this.binder;
        }

        public String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String id;
            try {
                // The interface token must match the descriptor the remote service checks;
                // transaction code 1 returns the id string, and readException rethrows any
                // exception the service wrote into the reply.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                // Both parcels go back to the pool even when transact or readException throws.
                reply.recycle();
                data.recycle();
            }

            return id;
        }

        public boolean isLimitAdTrackingEnabled2(boolean paramBoolean) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean limitAdTrackingEnabled2;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The boolean argument is sent as an int, 1 for true and 0 for false, and the
                // reply int is read back the same way, so any nonzero value means true.
                data.writeInt(paramBoolean ? 1 : 0);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                limitAdTrackingEnabled2 = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return limitAdTrackingEnabled2;
        }
    }
    public static boolean safedk_Context_bindService(Context context, Intent intent, ServiceConnection serviceConnection, int i) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->bindService(Landroid/content/Intent;Landroid/content/ServiceConnection;I)Z");
        // A null intent skips binding and returns false, which getAdvertisingInfo turns into an
        // IOException.
        if (intent != null) {
            return context.bindService(intent, serviceConnection, i);
        }
        return false;
    }

    public static Intent safedk_Intent_setPackage(Intent intent, String str) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setPackage(Ljava/lang/String;)Landroid/content/Intent;");
        // With a null intent, returns whatever DexBridge.generateEmptyObject gives for the Intent
        // type descriptor instead of calling setPackage; getAdvertisingInfo ignores the returned
        // value.
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setPackage(str);
    }
}
