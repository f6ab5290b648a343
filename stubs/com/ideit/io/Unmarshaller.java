/*
 * Stand-in for the maker's com.ideit.io library (not available), written from this program's calls.
 */
package com.ideit.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/** Reads one object back from Java serialization bytes: a fresh copy on every call. */
public class Unmarshaller {
    public Object unmarshal(byte[] bytes) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}
