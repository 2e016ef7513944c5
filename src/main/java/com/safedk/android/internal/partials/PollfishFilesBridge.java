/*
 * Wraps file, directory and stream operations made under the "com.pollfish" key, logging each
 * signature and rechecking FilesBridge.isFilesEnabled on every call. Allowed calls run unchanged.
 * Refused queries return false, an empty name or an empty array, while refused file creation and
 * stream operations throw the checked exception the real call declares. Both output-stream
 * constructors and the input-stream constructor pass the path and stream to CreativeInfoManager.a,
 * but only the output-stream constructors return that call's result. Because the gate is read per
 * call, a stream opened while access was allowed can fail on a later read or write.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PollfishFilesBridge {

    public static boolean fileCreateNewFile(File targetInstance) throws IOException{
        Logger.d("PollfishFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PollfishFilesBridge;->fileCreateNewFile(Ljava/io/File;)Z");
        if (!FilesBridge.isFilesEnabled("com.pollfish")) {
            // Refusal throws IOException instead of returning false, because under createNewFile's
            // contract a false would read as "file already exists".
            throw new IOException();
        } else {
            return targetInstance.createNewFile();
        }
    }

    public static boolean fileDelete(File targetInstance) {
        Logger.d("PollfishFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PollfishFilesBridge;->fileDelete(Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled("com.pollfish") ? targetInstance.delete() : false;
    }

    public static boolean fileExists(File targetInstance) {
        Logger.d("PollfishFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PollfishFilesBridge;->fileExists(Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled("com.pollfish") ? targetInstance.exists() : false;
    }

    public static String fileGetName(File targetInstance) {
        Logger.d("PollfishFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PollfishFilesBridge;->fileGetName(Ljava/io/File;)Ljava/lang/String;");
        // Refusal returns an empty string instead of null, in keeping with getName, which never
        // returns null.
        return FilesBridge.isFilesEnabled("com.pollfish") ? targetInstance.getName() : new String();
    }

    public static File[] fileListFiles(File targetInstance) {
        Logger.d("PollfishFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PollfishFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;");
        // Refusal returns an empty array, but when allowed the real listFiles can still return
        // null for a non-directory or an I/O error, so callers still need a null check.
        return FilesBridge.isFilesEnabled("com.pollfish") ? targetInstance.listFiles() : new File[0];
    }

    public static boolean fileMkdirs(File targetInstance) {
        Logger.d("PollfishFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PollfishFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled("com.pollfish") ? targetInstance.mkdirs() : false;
    }

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException{
        Logger.d("PollfishFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PollfishFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        if (!FilesBridge.isFilesEnabled("com.pollfish")) {
            throw new FileNotFoundException();
        } else {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            return CreativeInfoManager.a("com.pollfish", file.getPath(), fileOutputStream);
        }
    }

    public static FileOutputStream fileOutputStreamCtor(String path) throws FileNotFoundException{
        Logger.d("PollfishFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PollfishFilesBridge;->fileOutputStreamCtor(Ljava/lang/String;)Ljava/io/FileOutputStream;");
        if (!FilesBridge.isFilesEnabled("com.pollfish")) {
            throw new FileNotFoundException();
        } else {
            // Same flow as the File overload, but the path string is passed on exactly as the
            // caller gave it.
            return CreativeInfoManager.a("com.pollfish", path, new FileOutputStream(path));
        }
    }

    public static void fileOutputStreamWrite(FileOutputStream targetInstance, byte[] buffer) throws IOException {
        Logger.d("PollfishFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PollfishFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[B)V");
        if(!FilesBridge.isFilesEnabled("com.pollfish")){
            throw new IOException();
        } else {
            targetInstance.write(buffer);
        }
    }

    public static FileInputStream fileInputStreamCtor(String path) throws FileNotFoundException {
        Logger.d("PollfishFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PollfishFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");
        // The stream is opened before the gate is checked, so a missing file raises
        // FileNotFoundException from the constructor whatever the gate says.
        FileInputStream fileInputStream = new FileInputStream(path);
        if (!FilesBridge.isFilesEnabled("com.pollfish")) {
            throw new FileNotFoundException();
        } else {
            // Unlike the output-stream wrappers, this call's result is not used; the caller always
            // gets the stream opened above.
            CreativeInfoManager.a("com.pollfish", fileInputStream, path);
            return fileInputStream;
        }
    }

    public static int fileInputStreamRead(FileInputStream targetInstance, byte[] buffer) throws IOException {
        Logger.d("PollfishFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PollfishFilesBridge;->fileInputStreamRead(Ljava/io/FileInputStream;[B)I");
        if(!FilesBridge.isFilesEnabled("com.pollfish")){
            throw new IOException();
        } else {
            // The real read count passes through, including -1 at end of stream; refusal throws
            // instead of returning -1, so it cannot be mistaken for the end of the file.
            return targetInstance.read(buffer);
        }
    }

    public static int fileInputStreamAvailable(FileInputStream targetInstance) throws IOException {
        Logger.d("PollfishFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PollfishFilesBridge;->fileInputStreamAvailable(Ljava/io/FileInputStream;)I");
        if (!FilesBridge.isFilesEnabled("com.pollfish")) {
            throw new IOException();
        } else {
            // available is gated like read, so code that sizes a buffer from it gets IOException
            // instead of a count when access is off.
            return targetInstance.available();
        }
    }
}
