// Facade over metadata-extractor StreamReader: a lib.SequentialReader over an InputStream.
package lib;

import com.drew.lang.StreamReader;

import java.io.IOException;
import java.io.InputStream;

public class SequentialStreamReader extends SequentialReader {

    private final StreamReader reader;

    public SequentialStreamReader(InputStream stream) {
        reader = new StreamReader(stream);
    }

    @Override
    public long getPosition() throws IOException {
        return reader.getPosition();
    }

    @Override
    public byte getByte() throws IOException {
        return reader.getByte();
    }

    @Override
    public byte[] getBytes(int count) throws IOException {
        return reader.getBytes(count);
    }

    @Override
    public void getBytes(byte[] buffer, int offset, int count) throws IOException {
        reader.getBytes(buffer, offset, count);
    }

    @Override
    public void skip(long n) throws IOException {
        reader.skip(n);
    }

    @Override
    public boolean trySkip(long n) throws IOException {
        return reader.trySkip(n);
    }

    @Override
    public int available() {
        return reader.available();
    }
}
