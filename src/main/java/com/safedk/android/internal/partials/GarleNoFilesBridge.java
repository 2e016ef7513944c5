/*
 * Wraps java.io file calls made under the "com.garleno.ai.sdk" key. Each wrapper logs its own
 * signature through Logger.d, then asks FilesBridge.isFilesEnabled whether file access is allowed.
 * When it is, the real File or stream call runs with the caller's arguments. When it is not,
 * queries return false or an empty string, and stream operations throw the checked exception the
 * real call declares, so callers meet the same kinds of failure they already handle. The check is
 * repeated on every call and nothing is kept between calls; printWriterCtor is the one wrapper
 * that skips it.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class GarleNoFilesBridge {

    public static boolean fileDelete(File targetInstance) {
        Logger.d("GarleNoFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/GarleNoFilesBridge;->fileDelete(Ljava/io/File;)Z");
        // A refused delete reports false, the same value File.delete gives when the delete fails,
        // so callers cannot tell a refusal from a file-system failure.
        return FilesBridge.isFilesEnabled("com.garleno.ai.sdk") ? targetInstance.delete() : false;
    }

    public static boolean fileExists(File targetInstance) {
        Logger.d("GarleNoFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/GarleNoFilesBridge;->fileExists(Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled("com.garleno.ai.sdk") ? targetInstance.exists() : false;
    }

    public static String fileGetPath(File targetInstance) {
        Logger.d("GarleNoFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/GarleNoFilesBridge;->fileGetPath(Ljava/io/File;)Ljava/lang/String;");
        // Refusal returns a fresh empty string rather than null, so callers that concatenate or
        // compare the path keep working.
        return FilesBridge.isFilesEnabled("com.garleno.ai.sdk") ? targetInstance.getPath() : new String();
    }

    public static boolean fileMkdirs(File targetInstance) {
        Logger.d("GarleNoFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/GarleNoFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled("com.garleno.ai.sdk") ? targetInstance.mkdirs() : false;
    }

    public static boolean fileRenameTo(File targetInstance, File newPath) {
        Logger.d("GarleNoFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/GarleNoFilesBridge;->fileRenameTo(Ljava/io/File;Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled("com.garleno.ai.sdk") ? targetInstance.renameTo(newPath) : false;
    }

    public static PrintWriter printWriterCtor(Writer writer) {
        Logger.d("GarleNoFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/GarleNoFilesBridge;->printWriterCtor(Ljava/io/Writer;)Ljava/io/PrintWriter;");
        // No gate check here: wrapping an existing Writer opens no file, so the writer is passed
        // straight into a new PrintWriter.
        return new PrintWriter(writer);
    }

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException{
        Logger.d("GarleNoFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/GarleNoFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        if (!FilesBridge.isFilesEnabled("com.garleno.ai.sdk")) {
            // This is the same checked exception the FileOutputStream constructor declares, so
            // existing catch blocks handle the refusal.
            throw new FileNotFoundException();
        } else {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // The caller gets the value CreativeInfoManager.a returns when given the key, the
            // file's path and the stream just opened.
            return CreativeInfoManager.a("com.garleno.ai.sdk", file.getPath(), fileOutputStream);
        }
    }

    public static void fileOutputStreamWrite(FileOutputStream targetInstance,byte[] buffer,int offset,int count) throws IOException {
        Logger.d("GarleNoFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/GarleNoFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[BII)V");
        if(!FilesBridge.isFilesEnabled("com.garleno.ai.sdk")){
            // The gate is rechecked on each write, so a stream opened while access was allowed
            // starts throwing IOException once access is turned off.
            throw new IOException();
        } else {
            targetInstance.write(buffer, offset, count);
        }
    }

    public static FileInputStream fileInputStreamCtor(File path) throws FileNotFoundException {
        Logger.d("GarleNoFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/GarleNoFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");
        if(!FilesBridge.isFilesEnabled("com.garleno.ai.sdk")){
            throw new FileNotFoundException();
        } else {
            return new FileInputStream(path);
        }
    }
}
