/*
 * Gates java.io file operations made by the package in SDK_PACKAGE_NAME on
 * FilesBridge.isFilesEnabled, which is checked afresh on each call. When allowed, each method
 * forwards to the File, FileReader, FileOutputStream or RandomAccessFile call and returns its
 * result. When denied, the queries return neutral values (false, an empty string, 0 or an empty
 * array), and the creating calls throw IOException or FileNotFoundException, types the real calls
 * already declare, so calling code needs no new handling. Output streams are also passed through
 * CreativeInfoManager.a before they reach the caller.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AppsFlyerFilesBridge {
    private static final String SDK_PACKAGE_NAME = "com.appsflyer";

    public static boolean fileCreateNewFile(File targetInstance) throws IOException {
        Logger.d("AppsFlyerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppsFlyerFilesBridge;->fileCreateNewFile(Ljava/io/File;)Z");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            // Denial throws rather than returning false, so it cannot be mistaken for
            // createNewFile's false that means the file already exists.
            throw new IOException();
        }
        return targetInstance.createNewFile();
    }

    public static boolean fileDelete(File targetInstance) {
        Logger.d("AppsFlyerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppsFlyerFilesBridge;->fileDelete(Ljava/io/File;)Z");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            return false;
        } else {
            return targetInstance.delete();
        }
    }

    public static boolean fileExists(File targetInstance) {
        Logger.d("AppsFlyerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppsFlyerFilesBridge;->fileExists(Ljava/io/File;)Z");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            return false;
        }
        return targetInstance.exists();
    }

    public static String fileGetName(File targetInstance) {
        Logger.d("AppsFlyerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppsFlyerFilesBridge;->fileGetName(Ljava/io/File;)Ljava/lang/String;");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            // new String() gives an empty, non-null name, so callers that concatenate or compare
            // the result do not hit a NullPointerException.
            return new String();
        }
        return targetInstance.getName();
    }

    public static String fileGetPath(File targetInstance) {
        Logger.d("AppsFlyerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppsFlyerFilesBridge;->fileGetPath(Ljava/io/File;)Ljava/lang/String;");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            return new String();
        }
        return targetInstance.getPath();
    }

    public static long fileLength(File targetInstance) {
        Logger.d("AppsFlyerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppsFlyerFilesBridge;->fileLength(Ljava/io/File;)J");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            // File.length also reports 0 for a missing file, so a blocked caller cannot tell
            // denial apart from absence.
            return 0;
        }
        return targetInstance.length();
    }

    public static File[] fileListFiles(File targetInstance) {
        Logger.d("AppsFlyerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppsFlyerFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            // Denial returns an empty array, whereas listFiles itself returns null for a
            // non-directory or an I/O error; callers that check for null still work, and loops
            // simply see no entries.
            return new File[0];
        }
        return targetInstance.listFiles();
    }

    public static boolean fileMkdir(File targetInstance) {
        Logger.d("AppsFlyerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppsFlyerFilesBridge;->fileMkdir(Ljava/io/File;)Z");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            return false;
        }
        return targetInstance.mkdir();
    }

    public static FileReader fileReaderCtor(File file) throws FileNotFoundException {
        Logger.d("AppsFlyerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppsFlyerFilesBridge;->fileReaderCtor(Ljava/io/File;)Ljava/io/FileReader;");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            throw new FileNotFoundException();
        }
        return new FileReader(file);
    }

    public static FileOutputStream fileOutputStreamCtor(String path, boolean append) throws FileNotFoundException {
        Logger.d("AppsFlyerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppsFlyerFilesBridge;->fileOutputStreamCtor(Ljava/lang/String;Z)Ljava/io/FileOutputStream;");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            throw new FileNotFoundException();
        }
        // With append true, writes go to the end of an existing file; with false, the file is
        // truncated. The stream is opened before CreativeInfoManager.a receives it, and whatever
        // that call returns is what the caller writes to and must close.
        FileOutputStream stream = new FileOutputStream(path, append);

        return CreativeInfoManager.a(SDK_PACKAGE_NAME, path, stream);
    }

    public static RandomAccessFile randomAccessFileCtor(File file, String mode) throws FileNotFoundException {
        Logger.d("AppsFlyerFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AppsFlyerFilesBridge;->randomAccessFileCtor(Ljava/io/File;Ljava/lang/String;)Ljava/io/RandomAccessFile;");
        if (!FilesBridge.isFilesEnabled(SDK_PACKAGE_NAME)) {
            throw new FileNotFoundException();
        }
        // mode is forwarded untouched; an invalid mode string makes the constructor throw
        // IllegalArgumentException, which is not converted here.
        return new RandomAccessFile(file, mode);
    }
}
