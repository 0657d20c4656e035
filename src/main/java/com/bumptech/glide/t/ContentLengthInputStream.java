package com.bumptech.glide.t;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link java.io.InputStream} wrapper that throws a IOException if the read results
 * in fewer bytes than expected based on content length.
 */
public final class ContentLengthInputStream extends FilterInputStream {
  /**
   * Expected total byte count; readSoFar counts bytes actually delivered.
   */
  private final long contentLength;
  private int readSoFar;

  public static InputStream obtain(InputStream other, long contentLength) {
    return new ContentLengthInputStream(other, contentLength);
  }

  private ContentLengthInputStream(InputStream in, long contentLength) {
    super(in);
    this.contentLength = contentLength;
  }

  @Override
  public synchronized int available() throws IOException {
    return (int) Math.max(contentLength - readSoFar, in.available());
  }

  @Override
  public synchronized int read() throws IOException {
    int value = super.read();
    // A single byte counts as 1, and end of stream is passed on as -1.
    checkReadSoFarOrThrow(value >= 0 ? 1 : -1);
    return value;
  }

  @Override
  public int read(byte[] buffer) throws IOException {
    // Delegates so each byte is counted once, in the three-argument read.
    return read(buffer, 0 /*byteOffset*/, buffer.length);
  }

  @Override
  public synchronized int read(byte[] buffer, int byteOffset, int byteCount)
      throws IOException {
    int numRead = super.read(buffer, byteOffset, byteCount);
    checkReadSoFarOrThrow(numRead);
    return numRead;
  }

  /**
   * Counts bytes on success. At end of stream (-1) it throws when short of contentLength. For
   * example, with a content length of 100 and a stream ending after 80, it fails with "expected:
   * 100, but read: 80".
   */
  private int checkReadSoFarOrThrow(int read) throws IOException {
    if (read >= 0) {
      readSoFar += read;
    } else if (contentLength - readSoFar > 0) {
      throw new IOException(
          "Failed to read all expected data" + ", expected: " + contentLength + ", but read: "
              + readSoFar);
    }
    return read;
  }
}
