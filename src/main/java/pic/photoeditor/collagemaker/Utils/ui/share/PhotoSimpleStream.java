/*
 * Wraps an InputStream and forwards every call to it, while counting bytes consumed in readed
 * against total, which is taken from available() at construction. Each read, skip and reset calls
 * notifyRead, which formats both counters into a string. total is only what available() reported,
 * which need not be the full length; if that call throws, total stays 0.
 */
package pic.photoeditor.collagemaker.Utils.ui.share;

import java.io.IOException;
import java.io.InputStream;

public class PhotoSimpleStream extends InputStream {
    private InputStream stream;
    private long readed;
    private long total;

    public PhotoSimpleStream(InputStream stream){
        this.stream = stream;
        try {
            total = stream.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        notifyRead();
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public void mark(int readlimit) {
        stream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int r = stream.read(buffer);
        // End of stream (-1) and zero-length reads add nothing to the count.
        if (r > 0) readed += r;
        notifyRead();
        return r;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int r = stream.read(buffer, byteOffset, byteCount);
        if (r > 0) readed += r;
        notifyRead();
        return r;
    }

    @Override
    public synchronized void reset() throws IOException {
        // The count restarts at zero whatever position the stream returns to.
        readed = 0;
        stream.reset();
        notifyRead();
    }

    private void notifyRead() {
        StringBuilder ident = new StringBuilder();
        ident.append("readed=").append(readed).append(" total=").append(total);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long r = stream.skip(byteCount);
        // Adds the number of bytes the wrapped stream reports as actually skipped, which may be
        // fewer than requested.
        readed += r;
        notifyRead();
        return r;
    }

    @Override
    public int read() throws IOException {
        int r = stream.read();
        // A single-byte read counts one byte unless it returned -1 at end of stream.
        if (r >= 0) readed++;
        notifyRead();
        return r;
    }
}
