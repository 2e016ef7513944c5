package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * Partial Bridge class for handling com.koushikdutta.ion package calls to: io.File, io.FileInputStream
 * and io.FileOutputStream
 * Returning a safe values if needed (using the classes existing in the package namespace)
 */
public class IonFilesBridge {

    /**
     * All file checks in this class gate on this package name.
     */
    private static String packageName = "com.koushikdutta.ion";


    /**
     * Partial Bridge: delete method
     * The file is deleted only when file access is enabled for the package.
     * @param targetInstance is the file that we want to delete.
     * @return the result of delete, or false if file access is disabled
     */
    public static boolean fileDelete(File targetInstance) {
        Logger.d("IonFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/IonFilesBridge;->fileDelete(Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled(packageName) ? targetInstance.delete() : false;
    }

    /**
     * Partial Bridge: exists method
     * @param targetInstance is the file to check.
     * @return the result of exists, or false if file access is disabled
     */
    public static boolean fileExists(File targetInstance) {
        Logger.d("IonFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/IonFilesBridge;->fileExists(Ljava/io/File;)Z");
        // Returns false when disabled, so a blocked file looks the same as a missing one.
        return FilesBridge.isFilesEnabled(packageName) ? targetInstance.exists() : false;
    }

    /**
     * Partial Bridge: length method
     * @param targetInstance is the file that we want to get the length.
     * @return the file length, or 0 if file access is disabled
     */
    public static long fileLength(File targetInstance) {
        Logger.d("IonFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/IonFilesBridge;->fileLength(Ljava/io/File;)J");
        return FilesBridge.isFilesEnabled(packageName) ? targetInstance.length() : 0;
    }

    /**
     * Partial Bridge: constructor
     * @param file is the file to write to.
     * @return the stream returned by CreativeInfoManager for the package name, the file path and the FileOutputStream.
     */
    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("IonFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/IonFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        if (!FilesBridge.isFilesEnabled(packageName)) {
            throw new FileNotFoundException();
        }
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        // The stream exists, with the file created or truncated, before CreativeInfoManager.a
        // receives it; callers get whatever that call returns.
        return CreativeInfoManager.a(packageName, file.getPath(), fileOutputStream);
    }

    /**
     * Partial Bridge: constructor
     * @param file is the file that we want to read.
     * @return a FileInputStream for the file.
     */
    public static FileInputStream fileInputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("IonFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/IonFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");
        if (!FilesBridge.isFilesEnabled(packageName)) {
            throw new FileNotFoundException();
        }
        return new FileInputStream(file);
    }

    /**
     * Partial Bridge: read method
     * @param targetInstance is the stream that we read from.
     * @param buffer is the byte array that the data is read into.
     * @return the number of bytes read.
     */
    public static int fileInputStreamRead(FileInputStream targetInstance, byte[] buffer) throws IOException {
        Logger.d("IonFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/IonFilesBridge;->fileInputStreamRead(Ljava/io/FileInputStream;[B)I");
        // Checked per read, so a stream opened while enabled stops working once access is
        // disabled.
        if (!FilesBridge.isFilesEnabled(packageName)) {
            throw new IOException();
        }
        return targetInstance.read(buffer);
    }

}
