/*
 * Exposes an okio buffered source as a plain InputStream. Each read serves bytes from the source's
 * buffer, and only when that buffer is empty does it first pull up to 8192 more bytes from the
 * underlying source. Once the source is closed, read and available throw IOException.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.internal.Util;
import okio.RealBufferedSource;

public final class BufferedSourceInputStream extends InputStream {
    public final RealBufferedSource source;

    public BufferedSourceInputStream(RealBufferedSource source) {
        this.source = source;
    }

    @Override
    public int read() throws IOException {
        if (!source.closed) {
            // The byte is masked with 255 so it comes back as 0..255, which keeps -1 free to mean
            // end of stream.
            return (source.bufferField.size() != 0 || this.source.source.read(this.source.bufferField, 8192) != -1) ? this.source.bufferField.readByte() & 255 : -1;
        }
        throw new IOException("closed");
    }

    @Override
    public int read(byte[] sink, int offset, int byteCount) throws IOException {
        if (!this.source.closed) {
            Util.checkOffsetAndCount(sink.length, offset, byteCount);
            return (source.bufferField.size() != 0 || this.source.source.read(this.source.bufferField, 8192) != -1) ? this.source.bufferField.read(sink, offset, byteCount) : -1;
        }
        throw new IOException("closed");
    }

    @Override
    public int available() throws IOException {
        if (!this.source.closed) {
            // Reports only what is already buffered without reading ahead, capped because the
            // buffer size is a long.
            return (int) Math.min(this.source.bufferField.size(), Integer.MAX_VALUE);
        }
        throw new IOException("closed");
    }

    @Override
    public void close() throws IOException {
        this.source.close();
    }

    @Override
    public String toString() {
        return this.source + ".inputStream()";
    }
}
