/*
 * Stand-in for the maker's com.ideit.io library (not available), written from this program's calls.
 */
package com.ideit.io;

import java.io.ByteArrayOutputStream;

public class ByteOutputStream extends ByteArrayOutputStream {
    public ByteOutputStream(int size) {
        super(size);
    }
}
