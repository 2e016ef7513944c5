/*
 * Groups static I/O helpers: reading streams into strings, Java serialization of objects to files
 * under file-channel locks or to byte arrays, keeping a single HTML page in the app-private file
 * "adHtml.html", and storing a list of strings in shared preferences under indexed keys. Most
 * helpers catch their own exceptions, log or print them, and return null or false. TAG is assigned
 * only in the static initializer when the SDK check passes; otherwise the log calls receive a null
 * tag.
 */
package com.nortafen.m2m.internal.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.log.Log;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.inMarketFilesBridge;
import com.safedk.android.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.nio.channels.FileLock;
import java.util.ArrayList;

/**
 * Utilities to help with input and output.
 */
@SuppressLint("NewApi")
public final class IoUtil {
    /**
     * Stays null unless the static initializer calls initTag, which it does only when
     * DexBridge.isSDKEnabled returns true.
     */
    private static String TAG = null;
    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/util/IoUtil;-><clinit>()V");
        // TAG is only initialized while the SDK is enabled
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            // Records how long the tag setup takes, using the same key for starting and stopping
            // the measurement.
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/util/IoUtil;-><clinit>()V");
            initTag();
            startTimeStats.stopMeasure("Lcom/nortafen/m2m/internal/util/IoUtil;-><clinit>()V");
        }
    }
    static void initTag() {
        // "inmarket." followed by the canonical name of this class
        TAG = "inmarket." + IoUtil.class.getCanonicalName();
    }
    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private IoUtil() {
    }

    /**
     * Reads the given InputStream into a String using the default character set.
     * After completion, the given InputStream is closed.
     *
     * @param inputStream A non-null InputStream to read.
     * @return String containing the entirety of the contents of the InputStream.
     */
    public static String readIntoString(InputStream inputStream) {
        try {
            Reader reader = new InputStreamReader(new BufferedInputStream(inputStream));
            try {
                // Reads in chunks of up to 1024 chars and appends only the r chars read, so a
                // short final chunk adds no stale buffer contents; 2500 chars arrive as 1024, 1024
                // and 452.
                char[] buffer = new char[1024];
                StringBuilder result = new StringBuilder();
                int r;
                while ((r = reader.read(buffer)) != -1) {
                    result.append(buffer, 0, r);
                }
                return result.toString();
            } finally {
                // Closing the reader also closes the wrapped stream; an IOException anywhere makes
                // the method return null.
                reader.close();
            }
        } catch (IOException ioe) {
            Log.e(TAG, "IOException", ioe);
            return null;
        }
    }

    /**
     * createNewFile does nothing if the file already exists, and the FileOutputStream then
     * truncates it; the exclusive channel lock keeps other lock holders out until the stream is
     * closed.
     */
    public static void serializeObject(File file, Serializable o) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
        	inMarketFilesBridge.fileCreateNewFile(file);
            fos = inMarketFilesBridge.fileOutputStreamCtor(file);
            // The lock object is not kept; closing fos closes its channel, which releases the
            // lock.
            fos.getChannel().lock();
            try {
                oos = new ObjectOutputStream(fos);
                oos.writeObject(o);
            } finally {
                try {
                    // The object stream is closed first so its buffered bytes reach fos before fos
                    // itself is closed.
                    if (oos != null) oos.close();
                    if (fos != null) fos.close();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Log.e(TAG, "ArrayIndexOutOfBoundsException", ex);
                } catch (IOException ioe) {
                    Log.e(TAG, "IOException", ioe);
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException", ex);
        } catch (IOException ioe) {
            Log.e(TAG, "IOException", ioe);
        }
    }

    /**
     * Returns the serialized bytes, or null after logging a failure.
     */
    public static byte[] serializeObject(Serializable o) {
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            bos = new ByteArrayOutputStream();
            try {
                oos = new ObjectOutputStream(bos);
                oos.writeObject(o);
                final byte[] result = bos.toByteArray();
                return result;
            } finally {
                try {
                    if (oos != null) oos.close();
                    if (bos != null) bos.close();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Log.e(TAG, "ArrayIndexOutOfBoundsException", ex);
                } catch (IOException ioe) {
                    Log.e(TAG, "IOException", ioe);
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException", ex);
        } catch (IOException ioe) {
            Log.e(TAG, "IOException", ioe);
        }
        return null;
    }

    /**
     * Opens the file through RandomAccessFile in "rw" mode because locking needs a writable
     * channel, which a FileInputStream does not provide; "rw" also creates a missing file, and
     * reading that empty file ends in an IOException and a null result.
     */
    public static Object deserializeObject(File file) {
        RandomAccessFile raf = null;
        FileLock lock = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            raf = inMarketFilesBridge.randomAccessFileCtor(file, "rw");
            try {
                try {
                    fis = inMarketFilesBridge.fileInputStreamCtor(file);
                    // The lock is taken before the object stream reads the header, so a writer
                    // using the lock on the same file cannot interleave with the read.
                    lock = raf.getChannel().lock();
                    ois = new ObjectInputStream(fis);
                    final Object result = ois.readObject();
                    return result;
                } finally {
                    try {
                        if (ois != null) ois.close();
                        if (fis != null) fis.close();
                        if (raf != null) raf.close();
                        // Closing raf closes the channel and invalidates the lock, so the isValid
                        // check skips releasing a lock that is already gone.
                        if (lock != null && lock.isValid()) lock.release();
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        Log.e(TAG, "ArrayIndexOutOfBoundsException", ex);
                    }catch (IOException ioe) {
                        Log.e(TAG, "IOException", ioe);
                    }
                }
            } catch (ClassNotFoundException ex) {
                Log.e(TAG, "ClassNotFoundException", ex);
            } catch (StreamCorruptedException ex) {
                Log.e(TAG, "StreamCorruptedException", ex);
            } catch (IOException ioe) {
                Log.e(TAG, "IOException", ioe);
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException", ex);
        } catch (IOException ioe) {
            Log.e(TAG, "IOException", ioe);
        }
        return null;
    }

    /**
     * Returns the deserialized object, or null after logging any of the caught failures.
     */
    public static Object deserializeObject(byte[] data) {
        Object result = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            ObjectInputStream ois = new ObjectInputStream(bis);
            result = ois.readObject();
            ois.close();
        } catch (ArrayIndexOutOfBoundsException ex) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException", ex);
        } catch (ClassNotFoundException ex) {
            Log.e(TAG, "ClassNotFoundException", ex);
        } catch (StreamCorruptedException ex) {
            Log.e(TAG, "StreamCorruptedException", ex);
        } catch (IOException ex) {
            Log.e(TAG, "IOException", ex);
        }
        return result;
    }

    /**
     * Overwrites the fixed app-private file that readAdHtml reads; returns false if opening or
     * writing fails.
     */
    public static boolean writeAdHtmlToFile(Context context, String html) {
        try {
            FileOutputStream fos = inMarketFilesBridge.contextOpenFileOutput(context, "adHtml.html", Context.MODE_PRIVATE);
            return writeAllText(fos, html);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the default charset; closing bw also closes os, so the caller's stream is closed on
     * both paths, and a failure during that close is only printed while true is still returned.
     */
    public static boolean writeAllText(OutputStream os, String html) {
        OutputStreamWriter osw = new OutputStreamWriter(os);
        BufferedWriter bw = new BufferedWriter(osw);
        try {
            bw.write(html);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                bw.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the file does not exist or cannot be opened.
     */
    public static String readAdHtml(Context context) {
        try {
            FileInputStream fis = inMarketFilesBridge.contextOpenFileInput(context, "adHtml.html");
            return readAllText(fis);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Appends '\n' after every line, so a final line without a newline gains one and "\r\n"
     * endings become "\n"; returns null on an IOException.
     */
    public static String readAllText(InputStream is) {
        InputStreamReader isw = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isw);

        String line;
        StringBuilder sb = new StringBuilder();
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
        } catch (IOException ex) {
            return null;
        }

        return sb.toString();
    }

    /**
     * Saves the size under "Status_size" and each element under "Status_0" to "Status_(n-1)";
     * saving 3 entries after 5 leaves "Status_3" and "Status_4" in place, but loadUrlArray reads
     * only 3. Returns the result of the synchronous commit.
     */
    public static boolean saveUrlArray(Context context, ArrayList<String> array) {
        SharedPreferences prefs = M2MServiceUtil.getSharedPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Status_size", array.size());

        for (int i = 0; i < array.size(); i++) {
            editor.remove("Status_" + i);
            editor.putString("Status_" + i, array.get(i));
        }
        return editor.commit();
    }

    /**
     * Returns an empty list when nothing was saved; a missing indexed key yields a null element.
     */
    public static ArrayList<String> loadUrlArray(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        SharedPreferences prefs = M2MServiceUtil.getSharedPrefs(context);
        int size = prefs.getInt("Status_size", 0);

        for (int i= 0; i < size; i++) {
            list.add(prefs.getString("Status_" + i, null));
        }

        return list;
    }
}
