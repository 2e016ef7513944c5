/*
 * Each wrapper logs a fixed trace line and checks FilesBridge.isFilesEnabled for one package
 * string before touching the file. Only fileOutputStreamCtor adds more, handing the new stream and
 * the file path to CreativeInfoManager.a and returning its result.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * File-access wrappers for the "com.pelmevex.android" package; when file access is disabled each
 * call returns a neutral value or throws instead of touching the file system.
 */
public class PelmeVexFilesBridge {

    public static boolean fileDelete(File fileObj) {
        Logger.d("PelmeVexFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PelmeVexFilesBridge;->fileDelete(Ljava/io/File;)Z");
        // false here looks the same as a delete that failed, so callers cannot tell denial from a
        // missing or undeletable file.
        return FilesBridge.isFilesEnabled("com.pelmevex.android") ? fileObj.delete() : false;
    }

    public static boolean fileExists(File fileObj) {
        Logger.d("PelmeVexFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PelmeVexFilesBridge;->fileExists(Ljava/io/File;)Z");
        // A denied check reports every file as absent.
        return FilesBridge.isFilesEnabled("com.pelmevex.android") ? fileObj.exists() : false;
    }

    public static String fileGetName(File fileObj) {
        Logger.d("PelmeVexFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PelmeVexFilesBridge;->fileGetName(Ljava/io/File;)Ljava/lang/String;");
        // new String() gives a fresh empty string rather than null, so callers that dereference
        // the name keep working.
        return FilesBridge.isFilesEnabled("com.pelmevex.android") ? fileObj.getName() : new String();
    }

    public static long fileLength(File fileObj) {
        Logger.d("PelmeVexFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PelmeVexFilesBridge;->fileLength(Ljava/io/File;)J");
        // 0L matches what File.length returns for a missing file, so denial and absence look
        // alike.
        return FilesBridge.isFilesEnabled("com.pelmevex.android") ? fileObj.length() : 0L;
    }

    public static File[] fileListFiles(File fileObj) {
        Logger.d("PelmeVexFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PelmeVexFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;");
        // When access is on, listFiles can still return null for a non-directory or an I/O error;
        // only the denied path guarantees a non-null empty array.
        return FilesBridge.isFilesEnabled("com.pelmevex.android") ? fileObj.listFiles() : new File[0];
    }

    public static boolean fileMkdirs(File fileObj) {
        Logger.d("PelmeVexFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PelmeVexFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
        // false also means the directories were not created or already existed, so denial is
        // indistinguishable.
        return FilesBridge.isFilesEnabled("com.pelmevex.android") ? fileObj.mkdirs() : false;
    }

    public static FileReader fileReaderCtor(File file) throws FileNotFoundException{
        Logger.d("PelmeVexFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PelmeVexFilesBridge;->fileReaderCtor(Ljava/io/File;)Ljava/io/FileReader;");
        if (!FilesBridge.isFilesEnabled("com.pelmevex.android")) {
            // FileNotFoundException is the exception the FileReader constructor itself declares,
            // so existing handlers catch the denial.
            throw new FileNotFoundException();
        }

        return new FileReader(file);
    }

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("PelmeVexFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PelmeVexFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        if (!FilesBridge.isFilesEnabled("com.pelmevex.android")) {
            throw new FileNotFoundException();
        }
        // The FileOutputStream is opened, creating or truncating the file, before
        // CreativeInfoManager.a runs; the caller gets that call's return value, which also
        // receives file.getPath().
        FileOutputStream tmpFOS = new FileOutputStream(file);
        return CreativeInfoManager.a("com.pelmevex.android", file.getPath(), tmpFOS);
    }

    public static void fileOutputStreamWrite(FileOutputStream fileOutputStream, byte[] buffer, int byteOffset, int byteCount) throws IOException {
        Logger.d("PelmeVexFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PelmeVexFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[BII)V");
        if (!FilesBridge.isFilesEnabled("com.pelmevex.android")) {
            // The check repeats on every write, so if access is turned off mid-stream the file
            // keeps only the bytes written before.
            throw new IOException();
        }
        fileOutputStream.write(buffer, byteOffset, byteCount);
    }

}
