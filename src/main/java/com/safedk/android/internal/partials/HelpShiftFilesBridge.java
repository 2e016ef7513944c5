/*
 * Gates file-system calls made from one package's code behind a single switch. Each static method
 * logs its own signature, asks FilesBridge.isFilesEnabled with packageName, and only then forwards
 * to the real File, Context or stream call. When the switch is off, queries return false, an empty
 * string or 0. Calls that create, open, read or write instead fail with the IOException or
 * FileNotFoundException their real counterparts already declare. Two of the three FileOutputStream
 * constructors pass the new stream to CreativeInfoManager.a and return what it gives back.
 */
package com.safedk.android.internal.partials;

import android.content.Context;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * Partial Bridge class for handling com.helpshift package calls to: io.File, io.FileInputStream,
 * io.FileOutputStream and content.Context file methods
 * Returning a safe values if needed (using the classes existing in the package namespace)
 */
public class HelpShiftFilesBridge {

    /**
     * The only key passed to FilesBridge.isFilesEnabled here; every method reads it on each call,
     * so the check is made again per call rather than remembered.
     */
    private static String packageName = "com.helpshift";

    /**
     * Partial Bridge: exists method
     * @param targetInstance is the file to check.
     * @return true - the file exists and file access is enabled, else - false
     */
    public static boolean fileExists(File targetInstance) {
        // Logging comes before the check, so the call is recorded whether or not it is allowed.
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->fileExists(Ljava/io/File;)Z");
        // The && short-circuits: when disabled, exists() is never called, so even a null file
        // yields false instead of a NullPointerException. A missing file also yields false, so
        // callers cannot tell the two cases apart.
        return FilesBridge.isFilesEnabled(packageName) && targetInstance.exists();
    }

    /**
     * Partial Bridge: canWrite method
     * @param targetInstance is the file to check.
     * @return true - we have permission to write to that file, else - no permission
     */
    public static boolean fileCanWrite(File targetInstance) {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->fileCanWrite(Ljava/io/File;)Z");
        // Same pattern as fileExists: a disabled package reads as a file that cannot be written,
        // and the file is not touched.
        return FilesBridge.isFilesEnabled(packageName) && targetInstance.canWrite();
    }

    /**
     * Partial Bridge: canRead method
     * @param targetInstance is the file to check.
     * @return true - we have permission to read from that file, else - no permission
     */
    public static boolean fileCanRead(File targetInstance) {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->fileCanRead(Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled(packageName) && targetInstance.canRead();
    }

    /**
     * Partial Bridge: getPath method
     */
    public static String fileGetPath(File targetInstance) {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->fileGetPath(Ljava/io/File;)Ljava/lang/String;");
        // A disabled package gets a new empty string rather than null, so code that calls methods
        // on the returned path keeps running.
        return FilesBridge.isFilesEnabled(packageName) ? targetInstance.getPath() : new String();
    }

    /**
     * Partial Bridge: getName method
     */
    public static String fileGetName(File targetInstance) {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->fileGetName(Ljava/io/File;)Ljava/lang/String;");
        return FilesBridge.isFilesEnabled(packageName) ? targetInstance.getName() : new String();
    }

    /**
     * Partial Bridge: mkdirs method
     */
    public static boolean fileMkdirs(File targetInstance) {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
        // False matches what mkdirs reports when it cannot create the directories; for example, a
        // disabled call for a/b/c reports failure and creates nothing.
        return FilesBridge.isFilesEnabled(packageName) ? targetInstance.mkdirs() : false;
    }

    /**
     * Partial Bridge: delete method
     */
    public static boolean fileDelete(File targetInstance) {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->fileDelete(Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled(packageName) ? targetInstance.delete() : false;
    }

    /**
     * Partial Bridge: createNewFile method
     */
    public static boolean fileCreateNewFile(File targetInstance) throws IOException {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->fileCreateNewFile(Ljava/io/File;)Z");
        // Unlike the boolean methods, this one throws when disabled, using the IOException that
        // createNewFile itself declares, so the callers' existing catch blocks handle it.
        if (!FilesBridge.isFilesEnabled(packageName)) {
            throw new IOException();
        }
        return targetInstance.createNewFile();
    }

    /**
     * Partial Bridge: length method
     */
    public static long fileLength(File targetInstance) {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->fileLength(Ljava/io/File;)J");
        // 0 is also what length() returns for an empty or missing file, so a disabled package sees
        // the file as empty.
        return FilesBridge.isFilesEnabled(packageName) ? targetInstance.length() : 0;
    }

    /**
     * Partial Bridge: openFileInput method
     */
    public static FileInputStream contextOpenFileInput(Context targetInstance, String name) throws FileNotFoundException {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->contextOpenFileInput(Landroid/content/Context;Ljava/lang/String;)Ljava/io/FileInputStream;");
        // Throwing FileNotFoundException makes a disabled read look like a missing private file to
        // the caller.
        if (!FilesBridge.isFilesEnabled(packageName)) {
            throw new FileNotFoundException();
        }
        return targetInstance.openFileInput(name);
    }

    /**
     * Partial Bridge: openFileOutput method
     */
    public static FileOutputStream contextOpenFileOutput(Context targetInstance, String name, int mode) throws FileNotFoundException {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->contextOpenFileOutput(Landroid/content/Context;Ljava/lang/String;I)Ljava/io/FileOutputStream;");
        // The check precedes the real call, so no file in the app's private storage is created or
        // truncated when the package is disabled.
        if (!FilesBridge.isFilesEnabled(packageName)) {
            throw new FileNotFoundException();
        }
        return targetInstance.openFileOutput(name, mode);
    }

    /**
     * Partial Bridge: deleteFile method
     */
    public static boolean contextDeleteFile(Context targetInstance, String name) {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->contextDeleteFile(Landroid/content/Context;Ljava/lang/String;)Z");
        return FilesBridge.isFilesEnabled(packageName) ? targetInstance.deleteFile(name) : false;
    }

    /**
     * Partial Bridge: constructor, the stream is passed through CreativeInfoManager
     */
    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        // Checking before construction matters: new FileOutputStream creates or truncates the
        // file, so a disabled package leaves the file as it was.
        if (!FilesBridge.isFilesEnabled(packageName)) {
            throw new FileNotFoundException();
        }
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        // The stream is opened first and then passed to CreativeInfoManager.a with the package
        // name and the file's path; the caller receives whatever that call returns.
        return CreativeInfoManager.a(packageName, file.getPath(), fileOutputStream);
    }

    /**
     * Partial Bridge: constructor
     */
    public static FileOutputStream fileOutputStreamCtor(File file, boolean flag) throws FileNotFoundException {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->fileOutputStreamCtor(Ljava/io/File;Z)Ljava/io/FileOutputStream;");
        if (!FilesBridge.isFilesEnabled(packageName)) {
            throw new FileNotFoundException();
        }
        return new FileOutputStream(file, flag);
    }

    /**
     * Partial Bridge: constructor, the stream is passed through CreativeInfoManager
     */
    public static FileOutputStream fileOutputStreamCtor(String path, boolean flag) throws FileNotFoundException {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->fileOutputStreamCtor(Ljava/lang/String;Z)Ljava/io/FileOutputStream;");
        if (!FilesBridge.isFilesEnabled(packageName)) {
            throw new FileNotFoundException();
        }
        FileOutputStream fileOutputStream = new FileOutputStream(path, flag);
        // Same as the File overload, except the caller's path string is passed on as given.
        return CreativeInfoManager.a(packageName, path, fileOutputStream);
    }

    /**
     * Partial Bridge: write method
     */
    public static void fileOutputStreamWrite(FileOutputStream targetInstance, byte[] buffer, int byteOffset, int byteCount) throws IOException {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[BII)V");
        // The check runs on every write, not only when the stream is opened, so a stream opened
        // while enabled starts failing once the package is disabled.
        if (!FilesBridge.isFilesEnabled(packageName)) {
            throw new IOException();
        }
        // Offset and count are not checked here; FileOutputStream.write throws
        // IndexOutOfBoundsException if they fall outside buffer.
        targetInstance.write(buffer, byteOffset, byteCount);
    }

    /**
     * Partial Bridge: write method
     */
    public static void fileOutputStreamWrite(FileOutputStream targetInstance, byte[] buffer) throws IOException {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[B)V");
        if (!FilesBridge.isFilesEnabled(packageName)) {
            throw new IOException();
        }
        targetInstance.write(buffer);
    }

    /**
     * Partial Bridge: constructor
     */
    public static FileInputStream fileInputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");
        if (!FilesBridge.isFilesEnabled(packageName)) {
            throw new FileNotFoundException();
        }
        return new FileInputStream(file);
    }

    /**
     * Partial Bridge: read method
     */
    public static int fileInputStreamRead(FileInputStream targetInstance, byte[] buffer, int byteOffset, int byteCount) throws IOException {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->fileInputStreamRead(Ljava/io/FileInputStream;[BII)I");
        // As with the write methods, each read is gated, so an already open stream fails with
        // IOException after the package is disabled.
        if (!FilesBridge.isFilesEnabled(packageName)) {
            throw new IOException();
        }
        return targetInstance.read(buffer, byteOffset, byteCount);
    }

    /**
     * Partial Bridge: available method
     */
    public static int fileInputStreamAvailable(FileInputStream targetInstance) throws IOException {
        Logger.d("HelpShiftFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/HelpShiftFilesBridge;->fileInputStreamAvailable(Ljava/io/FileInputStream;)I");
        // A disabled package gets an IOException rather than 0, so callers see an error instead of
        // an empty stream.
        if (!FilesBridge.isFilesEnabled(packageName)) {
            throw new IOException();
        }
        return targetInstance.available();
    }


}
