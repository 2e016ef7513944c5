/*
 * Reports whether the device is online, over which kind of network and whether that link counts as
 * fast, all from the active network that ConnectivityManager gives. Every query starts from
 * getNetworkInfo and guards on isConnected before it reads the network type. isConnectionFast
 * holds the speed rule on its own, so it can also be used with a type and subtype taken from
 * elsewhere.
 */
package com.dorvofen.core.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * {@link ConnectivityI} on Android's ConnectivityManager.
 */
class Connectivity implements ConnectivityI {

    @Override
    public NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives null when there is no active network, so callers must check the result before they
        // use it.
        return cm.getActiveNetworkInfo();
    }

    @Override
    public boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // A null result means there is no network, which counts as not connected.
        return info != null && info.isConnected();
    }

    @Override
    public boolean isConnectedWifi(Context context) {
        // isConnected runs first, so the second lookup happens only after an active network was
        // found.
        return isConnected(context) && getNetworkInfo(context).getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public boolean isConnectedMobile(Context context) {
        return isConnected(context) && getNetworkInfo(context).getType() == ConnectivityManager.TYPE_MOBILE;
    }

    @Override
    public boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // info is read before the check, but when it is null isConnected is false and the && skips
        // the getType call.
        return isConnected(context) && isConnectionFast(info.getType(), info.getSubtype());
    }

    @Override
    public boolean isConnectionFast(int connectionType, int connectionSubtype) {
        // Wi-Fi always counts as fast, and any type other than Wi-Fi or mobile counts as slow.
        if (connectionType == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        if (connectionType != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // Only the listed older mobile subtypes and the unknown one are slow. For example,
        // TYPE_MOBILE with NETWORK_TYPE_EDGE gives false, while with NETWORK_TYPE_LTE it reaches
        // the default case and gives true.
        switch (connectionSubtype) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return true;
        }
    }
}
