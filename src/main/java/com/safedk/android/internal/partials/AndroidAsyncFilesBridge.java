/*
 * Routes file-system calls made for the com.koushikdutta.async package through one gate: each
 * static method logs its own signature, asks FilesBridge.isFilesEnabled about that package, and
 * only then runs the real java.io or java.nio call. When the gate is closed, query methods return
 * a neutral value (false, 0, an empty name or an empty array), while stream opening and reading
 * throw the exception types the real calls can raise. The methods share no state, and each call
 * decides afresh from the package constant.
 */
package com.safedk.android.internal.partials;

import android.support.annotation.RequiresApi;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class AndroidAsyncFilesBridge {

    /**
     * Package key passed to every gate check and to CreativeInfoManager.a; changing it changes
     * whose permission all methods here consult.
     */
    private static final String ANDROID_ASYNC = "com.koushikdutta.async";

    public static boolean fileDelete(File file) {
        Logger.d("AndroidAsyncFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AndroidAsyncFilesBridge;->fileDelete(Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled(ANDROID_ASYNC)) {
            return file.delete();
        }

        return false;
    }

    public static boolean fileExists(File parent) {
        Logger.d("AndroidAsyncFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AndroidAsyncFilesBridge;->fileExists(Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled(ANDROID_ASYNC)) {
            return parent.exists();
        }

        return false;
    }

    public static String fileGetName(File file) {
        Logger.d("AndroidAsyncFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AndroidAsyncFilesBridge;->fileGetName(Ljava/io/File;)Ljava/lang/String;");
        if (FilesBridge.isFilesEnabled(ANDROID_ASYNC)) {
            return file.getName();
        }

        // A denied lookup yields a fresh empty String rather than null, so callers that
        // concatenate or compare the name keep working.
        return new String();
    }

    public static long fileLength(File http) {
        Logger.d("AndroidAsyncFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AndroidAsyncFilesBridge;->fileLength(Ljava/io/File;)J");
        if (FilesBridge.isFilesEnabled(ANDROID_ASYNC)) {
            return http.length();
        }

        // Zero is also what File.length reports for a missing file, so a denied call looks like an
        // absent or empty file.
        return 0;
    }

    public static File[] fileListFiles(File file) {
        Logger.d("AndroidAsyncFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AndroidAsyncFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;");
        if (FilesBridge.isFilesEnabled(ANDROID_ASYNC)) {
            return file.listFiles();
        }

        // Denial gives a zero-length array rather than null, but File.listFiles itself can return
        // null for a non-directory, so callers must still handle both.
        return new File[0];
    }

    public static boolean fileMkdirs(File file)  {
        Logger.d("AndroidAsyncFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AndroidAsyncFilesBridge;->fileMkdirs(Ljava/io/File;)Z");

        if (FilesBridge.isFilesEnabled(ANDROID_ASYNC)) {
            return file.mkdirs();
        }

        return false;
    }

    public static boolean fileRenameTo(File file, File dest) {
        Logger.d("AndroidAsyncFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AndroidAsyncFilesBridge;->fileRenameTo(Ljava/io/File;Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled(ANDROID_ASYNC)) {
            return file.renameTo(dest);
        }

        return false;
    }

    public static boolean fileSetLastModified(File file, long time) {
        Logger.d("AndroidAsyncFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AndroidAsyncFilesBridge;->fileSetLastModified(Ljava/io/File;J)Z");
        if (FilesBridge.isFilesEnabled(ANDROID_ASYNC)) {
            return file.setLastModified(time);
        }

        return false;
    }

    // java.io.FileOutputStream
    public static FileOutputStream fileOutputStreamCtor(File f) throws FileNotFoundException {
        Logger.d("AndroidAsyncFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AndroidAsyncFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");

        // The FileOutputStream is opened first, which can itself throw FileNotFoundException; then
        // it and the file's path go to CreativeInfoManager.a, and that call's return value is what
        // the caller receives.
        if (FilesBridge.isFilesEnabled(ANDROID_ASYNC)) {
            FileOutputStream fos = new FileOutputStream(f);
            return CreativeInfoManager.a(ANDROID_ASYNC, f.getPath(), fos);
        }

        // A denied open throws the same exception type as a missing file, with no message.
        throw new FileNotFoundException();
    }

    public static FileInputStream fileInputStreamCtor(File defaultFile) throws FileNotFoundException {
        Logger.d("AndroidAsyncFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AndroidAsyncFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");

        if (FilesBridge.isFilesEnabled(ANDROID_ASYNC)) {
            return new FileInputStream(defaultFile);
        }

        throw new FileNotFoundException();
    }

    public static int fileInputStreamRead(FileInputStream fis, byte[] b, int byteOffset, int byteCount) throws IOException{
        Logger.d("AndroidAsyncFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AndroidAsyncFilesBridge;->fileInputStreamRead(Ljava/io/FileInputStream;[BII)I");
        if (FilesBridge.isFilesEnabled(ANDROID_ASYNC)) {
            // Returns the count read, or -1 at end of stream, as FileInputStream.read does; a
            // 4096-byte buffer with offset 0 and count 4096 on a 100-byte file yields 100, then
            // -1.
            return fis.read(b, byteOffset, byteCount);
        } else {
            throw new IOException();
        }
    }

    public static int fileInputStreamAvailable(FileInputStream fis) throws IOException{
        Logger.d("AndroidAsyncFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AndroidAsyncFilesBridge;->fileInputStreamAvailable(Ljava/io/FileInputStream;)I");
        if (FilesBridge.isFilesEnabled(ANDROID_ASYNC)) {
            return fis.available();
        } else {
            throw new IOException();
        }
    }

    @RequiresApi(api = 26)
    public static int fileChannelRead(FileChannel fc, ByteBuffer destinationBuffer) throws IOException {
        Logger.d("AndroidAsyncFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AndroidAsyncFilesBridge;->fileChannelRead(Ljava/nio/channels/FileChannel;Ljava/nio/ByteBuffer;)I");
        if (FilesBridge.isFilesEnabled(ANDROID_ASYNC)) {
            // Reads from the buffer's current position and advances it, returning the bytes read
            // or -1 at end of channel; denial throws as the stream reads do.
            return fc.read(destinationBuffer);
        } else {
            throw new IOException();
        }
    }
}
