/*
 * Stand-in for the maker's com.ideit.io library (not available), written from this program's calls.
 */
package com.ideit.io;

import java.io.IOException;
import java.io.InputStream;

public final class FileUtil {
    private FileUtil() {
    }

    /** Reads the stream to its end and leaves it open. */
    public static byte[] getBytesFromStream(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
