// Stand-in for Google Play services: the bytes of a Drive file, read or to be written.
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opened contents read the file's bytes; new contents collect what is written until createFile.
 */
public class DriveContents {

    private final byte[] data;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    DriveContents(byte[] data) {
        this.data = data;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(data);
    }

    public OutputStream getOutputStream() {
        return written;
    }

    byte[] getWrittenBytes() {
        return written.toByteArray();
    }
}
