/*
 * Gates file operations for the io.privonor package: each method logs its signature, then runs the
 * real java.io call only if FilesBridge.isFilesEnabled allows that package. Denied existence,
 * delete and mkdirs checks return false, while file creation, stream opening and writing throw
 * IOException or FileNotFoundException instead. printWriterCtor stands apart, building its
 * PrintWriter with no check at all.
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

/**
 * File operations made on behalf of "io.privonor" pass through here and run only when FilesBridge
 * enables files for that package.
 */
public class PrivoNorFilesBridge {

    /**
     * Package key handed to every gate check and to CreativeInfoManager.a.
     */
    private static final String AD_JOE = "io.privonor";

    // java.io.File
    public static boolean fileCreateNewFile(File file) throws IOException {
        Logger.d("PrivoNorFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PrivoNorFilesBridge;->fileCreateNewFile(Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled(AD_JOE)) {
            // createNewFile returns false when the file already exists, so false here means an
            // existing file; a denied call throws rather than returning false.
            return file.createNewFile();
        } else {
            throw new IOException();
        }
    }

    public static boolean fileDelete(File file) {
        Logger.d("PrivoNorFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PrivoNorFilesBridge;->fileDelete(Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled(AD_JOE)) {
            return file.delete();
        }

        return false;
    }

    public static boolean fileExists(File file) {
        Logger.d("PrivoNorFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PrivoNorFilesBridge;->fileExists(Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled(AD_JOE)) {
            return file.exists();
        }

        return false;
    }

    public static boolean fileMkdirs(File file)  {
        Logger.d("PrivoNorFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PrivoNorFilesBridge;->fileMkdirs(Ljava/io/File;)Z");

        if (FilesBridge.isFilesEnabled(AD_JOE)) {
            return file.mkdirs();
        }

        return false;
    }

    public static PrintWriter printWriterCtor(Writer wr, boolean autoFlush) {
        Logger.d("PrivoNorFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PrivoNorFilesBridge;->printWriterCtor(Ljava/io/Writer;Z)Ljava/io/PrintWriter;");
        // Built with no FilesBridge check, so this call succeeds even when files are disabled for
        // the package.
        return new PrintWriter(wr, autoFlush);
    }

    public static FileOutputStream fileOutputStreamCtor(File f) throws FileNotFoundException {
        Logger.d("PrivoNorFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PrivoNorFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");

        if (FilesBridge.isFilesEnabled(AD_JOE)) {
            // Opening can throw FileNotFoundException before the wrapping step; the stream and its
            // path then pass to CreativeInfoManager.a, and its result is returned.
            FileOutputStream fos = new FileOutputStream(f);
            return CreativeInfoManager.a(AD_JOE, f.getPath(), fos);
        }

        throw new FileNotFoundException();
    }

    public static void fileOutputStreamWrite(FileOutputStream fos, byte[] buffer, int offset, int count) throws IOException {
        Logger.d("PrivoNorFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PrivoNorFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[BII)V");
        if (FilesBridge.isFilesEnabled(AD_JOE)) {
            // Writes count bytes from buffer starting at offset; a denied write throws IOException
            // and writes nothing.
            fos.write(buffer, offset, count);
        } else {
            throw new IOException();
        }
    }

    public static FileInputStream fileInputStreamCtor(File f) throws FileNotFoundException {
        Logger.d("PrivoNorFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/PrivoNorFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");
        if (FilesBridge.isFilesEnabled(AD_JOE)) {
            return new FileInputStream(f);
        }

        throw new FileNotFoundException();
    }
}
