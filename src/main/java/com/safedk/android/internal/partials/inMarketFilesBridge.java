/*
 * Gives each file operation a static wrapper that logs, checks one per-package switch and then
 * makes the real call. When the switch is off, the existence check returns false and every open or
 * create throws. Callers then see the same failure a missing or unwritable file would cause, so
 * they need no extra handling.
 */
package com.safedk.android.internal.partials;

import android.content.Context;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Partial Bridge class for handling com.nortafen.m2m package calls to files, gated by
 * FilesBridge.isFilesEnabled for that package.
 */
public class inMarketFilesBridge {

    /**
     * One value gates every method in the class.
     */
    private static String packageName = "com.nortafen.m2m";

    public static boolean fileExists(File targetInstance) {
        Logger.d("inMarketFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/inMarketFilesBridge;->fileExists(Ljava/io/File;)Z");
        // Returns false when disabled, so the package sees every file as absent.
        return FilesBridge.isFilesEnabled(packageName) ? targetInstance.exists() : false;
    }

    public static boolean fileCreateNewFile(File targetInstance) throws IOException {
        Logger.d("inMarketFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/inMarketFilesBridge;->fileCreateNewFile(Ljava/io/File;)Z");
        if (!FilesBridge.isFilesEnabled(packageName)) {
            // Thrown with no message, and handled by the same catch blocks as a real I/O failure
            // from createNewFile.
            throw new IOException();
        }
        return targetInstance.createNewFile();
    }

    public static FileInputStream fileInputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("inMarketFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/inMarketFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");
        if (!FilesBridge.isFilesEnabled(packageName)) {
            // FileNotFoundException is also what the real constructor throws for a file it cannot
            // open, so a disabled switch looks like an ordinary open failure.
            throw new FileNotFoundException();
        }
        return new FileInputStream(file);
    }

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("inMarketFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/inMarketFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        if (!FilesBridge.isFilesEnabled(packageName)) {
            throw new FileNotFoundException();
        }
        return new FileOutputStream(file);
    }

    public static RandomAccessFile randomAccessFileCtor(File file, String mode) throws FileNotFoundException {
        Logger.d("inMarketFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/inMarketFilesBridge;->randomAccessFileCtor(Ljava/io/File;Ljava/lang/String;)Ljava/io/RandomAccessFile;");
        if (!FilesBridge.isFilesEnabled(packageName)) {
            throw new FileNotFoundException();
        }
        // mode is passed through unchanged, for example "r" or "rw".
        return new RandomAccessFile(file, mode);
    }

    public static FileInputStream contextOpenFileInput(Context targetInstance, String name) throws FileNotFoundException {
        Logger.d("inMarketFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/inMarketFilesBridge;->contextOpenFileInput(Landroid/content/Context;Ljava/lang/String;)Ljava/io/FileInputStream;");
        if (!FilesBridge.isFilesEnabled(packageName)) {
            throw new FileNotFoundException();
        }
        // name is a file in the app's private files directory; Context.openFileInput rejects a
        // name that contains a path separator.
        return targetInstance.openFileInput(name);
    }

    public static FileOutputStream contextOpenFileOutput(Context targetInstance, String name, int mode) throws FileNotFoundException {
        Logger.d("inMarketFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/inMarketFilesBridge;->contextOpenFileOutput(Landroid/content/Context;Ljava/lang/String;I)Ljava/io/FileOutputStream;");
        if (!FilesBridge.isFilesEnabled(packageName)) {
            throw new FileNotFoundException();
        }
        // mode takes Context flags such as MODE_PRIVATE.
        return targetInstance.openFileOutput(name, mode);
    }
}
