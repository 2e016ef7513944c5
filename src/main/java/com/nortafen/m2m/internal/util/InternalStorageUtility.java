/*
 * Stores Serializable objects in app-private files using Java object serialization, either on a
 * newly started thread or on the caller's thread, and converts objects to and from byte arrays.
 * The asynchronous read reports back through a Handler message: its what field is DID_SUCCEED with
 * the object, or DID_ERROR with the exception. The asynchronous write only logs its outcome. I/O
 * and deserialization failures are logged or turned into a null result rather than thrown to the
 * caller.
 */
package com.nortafen.m2m.internal.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nortafen.m2m.internal.log.Log;
import com.safedk.android.internal.partials.inMarketFilesBridge;
import com.safedk.android.internal.partials.inMarketThreadBridge;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class InternalStorageUtility {

    /**
     * Message.what for a failed asynchronous read; the message's obj then holds the caught
     * exception.
     */
    public static final int DID_ERROR = 0;          //The message we send when there was a problem
    /**
     * Message.what for a successful asynchronous read; obj then holds the deserialized object.
     */
    public static final int DID_SUCCEED = 1;        //The message we send when everything was OK
    public static final String TAG = "TAG";

    /**
     * Returns at once; the file is created or truncated with MODE_PRIVATE on a new thread, and
     * nothing signals completion, so a read started right afterwards may find the old contents or
     * no file.
     */
    public static void write(final Context context, final Serializable object, final String filename) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    FileOutputStream fos = inMarketFilesBridge.contextOpenFileOutput(context, filename, Context.MODE_PRIVATE);
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    // Writes the whole object graph; a member that is not Serializable raises an
                    // exception that lands in the catch below.
                    os.writeObject(object);
                    os.close();
                    Log.v(TAG, "Success writing '" + filename + "' to local storage directory");
                } catch (Exception e) {
                    Log.e(TAG, "Error writing " + object.getClass() + " to " + StringUtil.asLiteral(filename), e);
                }
            }
        };
        inMarketThreadBridge.threadStart(t);
    }

    /**
     * The result arrives as a Message on the handler, so handleMessage runs on the thread of the
     * handler's Looper, not on this worker thread.
     */
    public static void read(final Context context, final String filename, final Handler handler) {
        Thread t = new Thread() {
            @Override
            public void run() {
                Message message;

                try {
                    FileInputStream fis = inMarketFilesBridge.contextOpenFileInput(context, filename);
                    ObjectInputStream is = new ObjectInputStream(fis);
                    Object o = is.readObject();
                    is.close();
                    // Message.obtain sets the handler as target, so the sendMessage below delivers
                    // it there.
                    message = Message.obtain(handler, DID_SUCCEED, o);
                } catch (FileNotFoundException e) {
                    message = Message.obtain(handler, DID_ERROR, e);
                } catch (Exception e) {
                    message = Message.obtain(handler, DID_ERROR, e);
                }

                handler.sendMessage(message);
            }
        };
        inMarketThreadBridge.threadStart(t);
    }

    /**
     * Returns the serialized bytes, or null after logging an IOException.
     */
    public static byte[] serializeObject(Serializable object) {
        byte[] result = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;

        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            // Closing flushes any serialization data still buffered in the ObjectOutputStream into
            // bos, so the array taken next is complete.
            oos.close();

            result = bos.toByteArray();
        } catch (IOException ex) {
            Log.e(TAG, "DatabaseManager.serializeObject", ex);
        }

        return result;
    }

    /**
     * Returns null for a corrupt stream, an unknown class or any other I/O failure, logging each
     * except an incompatible class.
     */
    public static Object deserializeObject(byte[] encodedObject) {
        Object result = null;
        ByteArrayInputStream bis;
        ObjectInputStream ois;

        try {
            bis = new ByteArrayInputStream(encodedObject);
            ois = new ObjectInputStream(bis);
            result = ois.readObject();
            ois.close();

        } catch (ClassNotFoundException ex) {
            Log.e(TAG, "DatabaseManager.deserializeObject", ex);
        } catch (StreamCorruptedException ex) {
            Log.e(TAG, "DatabaseManager.deserializeObject", ex);
        } catch (InvalidClassException ex) {
            return null;
        } catch (IOException ex) {
            Log.e(TAG, "DatabaseManager.deserializeObject", ex);
        }

        return result;
    }

    /**
     * Same as write but blocks the caller until the file is written; the log holds only the
     * exception message, not the stack trace.
     */
    public static void writeSynchronous(final Context context, final Serializable object, final String filename) {
        try {
            FileOutputStream fos = inMarketFilesBridge.contextOpenFileOutput(context, filename, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(object);
            os.close();
            Log.v(TAG, "Success writing '" + filename + "' to local storage directory");
        } catch (Exception e) {
            Log.e(TAG, "Error writing " + object.getClass() + " to " + StringUtil.asLiteral(filename) + ": " + e.getMessage());
        }
    }

    /**
     * Returns null for a missing file, a corrupt stream or an unknown class, which cannot be told
     * apart from a stored null object.
     */
    public static Object readSynchronous(final Context context, final String filename) {
        try {
            FileInputStream fis = inMarketFilesBridge.contextOpenFileInput(context, filename);
            ObjectInputStream is = new ObjectInputStream(fis);
            Object o = is.readObject();
            is.close();
            return o;
        } catch (FileNotFoundException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
