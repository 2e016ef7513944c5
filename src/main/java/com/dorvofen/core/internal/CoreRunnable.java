package com.dorvofen.core.internal;

import android.annotation.SuppressLint;
import android.os.Parcelable;

/**
 * Runnable which is also Parcelable.
 */
@SuppressLint("ParcelCreator")
public interface CoreRunnable extends Runnable, Parcelable {

}
