/*
 * Copies every byte from an input stream to an output stream through an 8192-byte buffer, without
 * closing either stream.
 */
package ru.norretia.elscuf.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

  private static final int BUFFER_SIZE = 8192;

  public static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[BUFFER_SIZE];
    int count;
    // Writes only count bytes, because a read can fill just part of the buffer.
    while ((count = in.read(buffer)) != -1) {
      out.write(buffer, 0, count);
    }
  }

}
