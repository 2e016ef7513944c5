/*
 * Builds a PrintWriter around the caller's Writer with the given autoFlush flag after logging the
 * call, without consulting any gate or sending any report.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.io.PrintWriter;
import java.io.Writer;

public class TimberFilesBridge {

    public static PrintWriter printWriterCtor(Writer writer, boolean autoFlush) {
        Logger.d("TimberFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/TimberFilesBridge;->printWriterCtor(Ljava/io/Writer;Z)Ljava/io/PrintWriter;");
        return new PrintWriter(writer, autoFlush);
    }

}
