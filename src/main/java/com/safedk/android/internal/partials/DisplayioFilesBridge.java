/*
 * Applies the same gating to a different package key: each java.io call is forwarded only when
 * FilesBridge.isFilesEnabled approves SDK_PACKAGE_NAME on that call. Denied queries and setters
 * return false, an empty string, 0 or an empty array, and denied stream creation and writes throw
 * FileNotFoundException or IOException. Opened output streams are handed to CreativeInfoManager.a,
 * and its return value is what the caller receives. Because fileOutputStreamWrite checks on each
 * write, a stream opened while allowed can start failing partway through a file if the decision
 * changes.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DisplayioFilesBridge {
    private static final String SDK_PACKAGE_NAME = "io.display.sdk";

    public static boolean fileCanRead(File targetInstance) {
        Logger.d("DisplayioFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DisplayioFilesBridge;->fileCanRead(Ljava/io/File;)Z");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            return false;
        }
        // Denial answers false, which a caller reads the same as an unreadable file.
        return targetInstance.canRead();
    }

    public static boolean fileDelete(File targetInstance) {
        Logger.d("DisplayioFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DisplayioFilesBridge;->fileDelete(Ljava/io/File;)Z");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            return false;
        } else {
            return targetInstance.delete();
        }
    }

    public static boolean fileExists(File targetInstance) {
        Logger.d("DisplayioFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DisplayioFilesBridge;->fileExists(Ljava/io/File;)Z");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            return false;
        }
        return targetInstance.exists();
    }

    public static String fileGetName(File targetInstance) {
        Logger.d("DisplayioFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DisplayioFilesBridge;->fileGetName(Ljava/io/File;)Ljava/lang/String;");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            return new String();
        }
        return targetInstance.getName();
    }

    public static long fileLength(File targetInstance) {
        Logger.d("DisplayioFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DisplayioFilesBridge;->fileLength(Ljava/io/File;)J");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            return 0;
        }
        return targetInstance.length();
    }

    public static File[] fileListFiles(File targetInstance) {
        Logger.d("DisplayioFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DisplayioFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            return new File[0];
        }
        // Blocked callers get an empty array where listFiles itself could return null for a
        // non-directory.
        return targetInstance.listFiles();
    }

    public static boolean fileSetReadable(File targetInstance, boolean readable) {
        Logger.d("DisplayioFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DisplayioFilesBridge;->fileSetReadable(Ljava/io/File;Z)Z");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            return false;
        }
        // Denial returns false without touching permissions, the same result setReadable gives
        // when the change fails.
        return targetInstance.setReadable(readable);
    }

    public static FileOutputStream fileOutputStreamCtor(String path) throws FileNotFoundException {
        Logger.d("DisplayioFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DisplayioFilesBridge;->fileOutputStreamCtor(Ljava/lang/String;)Ljava/io/FileOutputStream;");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            throw new FileNotFoundException();
        }

        // The single-argument constructor truncates an existing file rather than appending, unlike
        // AppsFlyerFilesBridge.fileOutputStreamCtor, which takes an append flag.
        FileOutputStream stream = new FileOutputStream(path);
        return CreativeInfoManager.a(SDK_PACKAGE_NAME, path, stream);
    }

    public static void fileOutputStreamWrite(FileOutputStream targetInstance, byte[] buffer, int byteOffset, int byteCount) throws IOException {
        Logger.d("DisplayioFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/DisplayioFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[BII)V");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            // Thrown before any byte is written, so a denied call leaves the file unchanged by
            // this write.
            throw new IOException();
        }

        // Writes buffer[byteOffset] through buffer[byteOffset + byteCount - 1]; for example offset
        // 4 and count 10 write bytes 4 to 13, and a range past the array end makes the stream
        // throw IndexOutOfBoundsException.
        targetInstance.write(buffer, byteOffset, byteCount);
    }
}
