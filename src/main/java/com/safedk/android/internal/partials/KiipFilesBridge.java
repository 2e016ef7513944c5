package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 *
 * Partial Bridge class for handling me.kiip package calls to: io.File, io.FileInputStream
 * and io.FileOutputStream
 * Returning a safe values if needed (using the classes existing in the package namespace)
 */
public class KiipFilesBridge {

    /**
     * All file checks in this class gate on this package name.
     */
    private static String packageName = "me.lorlato";

    /**
     * Partial Bridge: delete file method.
     * We will only delete files when file access is enabled for the package.
     * @param targetInstance is the file that we want to delete.
     * @return true - file deleted, else - not deleted or no access to the file
     */
    public static boolean fileDelete(File targetInstance) {
        Logger.d("KiipFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/KiipFilesBridge;->fileDelete(Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled(packageName)? targetInstance.delete():false;
    }

    /**
     * Partial Bridge: exists file method.
     * We will only check if the file exists when file access is enabled for the package.
     * @param targetInstance is the file to check.
     * @return the result of exists, or false if file access is disabled
     */
    public static boolean fileExists(File targetInstance) {
        Logger.d("KiipFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/KiipFilesBridge;->fileExists(Ljava/io/File;)Z");
        return FilesBridge.isFilesEnabled(packageName)? targetInstance.exists():false;
    }

    /**
     * Partial Bridge: length of file method.
     * We will only check the length of the file when file access is enabled for the package.
     * @param targetInstance is the file that we want to get it length.
     * @return 0 - no access to the file that we want to get it information
     */
    public static long fileLength(File targetInstance) {
        Logger.d("KiipFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/KiipFilesBridge;->fileLength(Ljava/io/File;)J");
        // 0 when disabled, the same value length gives for a missing file.
        return FilesBridge.isFilesEnabled(packageName)? targetInstance.length():0;
    }

    /**
     * Partial Bridge: list files from directory.
     * We will only list the files when file access is enabled for the package.
     * @param targetInstance is the directory to list.
     * @return the listed files, or an empty array if file access is disabled
     */

    public static File[] fileListFiles(File targetInstance) {
        Logger.d("KiipFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/KiipFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;");
        // An empty array is returned when disabled, but when allowed listFiles itself can still
        // return null, so callers must handle both.
        return FilesBridge.isFilesEnabled(packageName)? targetInstance.listFiles(): new File[0] ;
    }

    /**
     * Partial Bridge: make directories.
     * We will only make the directories when file access is enabled for the package.
     * @param targetInstance is the directory to create.
     * @return the result of mkdirs, or false if file access is disabled
     */
    public static boolean fileMkdirs(File targetInstance) {
        Logger.d("KiipFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/KiipFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
        // Returns false when disabled, matching mkdirs' own failure value.
        return FilesBridge.isFilesEnabled(packageName)? targetInstance.mkdirs():false;
    }

    /**
     * Partial Bridge: constructor
     * @param file is the file to write to.
     * @return the stream returned by CreativeInfoManager for the package name, the file path and the FileOutputStream.
     */
    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("KiipFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/KiipFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        if (!FilesBridge.isFilesEnabled(packageName))
        {
            throw new FileNotFoundException();
        }
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        // The file is opened and created or truncated before CreativeInfoManager.a receives the
        // stream; callers must use the returned stream.
        return CreativeInfoManager.a(packageName, file.getPath(), fileOutputStream);
    }

    /**
     * Partial Bridge: constructor
     * @param file is the file that we want to read.
     * @return a FileInputStream for the file.
     */
    public static FileInputStream fileInputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("KiipFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/KiipFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");
        if (!FilesBridge.isFilesEnabled(packageName))
        {
            throw new FileNotFoundException();
        }
        return new FileInputStream(file);
    }

}
