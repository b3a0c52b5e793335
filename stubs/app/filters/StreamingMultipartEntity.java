// Facade over httpclient 4.5.14 (HttpEntity): the multipart body of the app's embedded async HTTP
// client. Nothing in the app sets file or stream params, so no request builds one.
package app.filters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * A multipart/form-data body: string and stream parts are written into out as they are added,
 * file parts are read when the body is written. The handler hears the progress per part.
 */
public class StreamingMultipartEntity implements HttpEntity {

    static final byte[] CR_LF = ascii("\r\n");
    static final byte[] TRANSFER_ENCODING_BINARY = ascii("Content-Transfer-Encoding: binary\r\n");

    private final String boundary = UUID.randomUUID().toString();
    final byte[] boundaryLine = ascii("--" + boundary + "\r\n");
    private final byte[] boundaryEnd = ascii("--" + boundary + "--\r\n");
    private final ResponseHandler progressHandler;

    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final List<UploadFilePart> fileParts = new ArrayList<UploadFilePart>();
    boolean forceMultipart;

    StreamingMultipartEntity(final ResponseHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

    void addPart(final String key, final String value, final String charset) {
        final byte[] bytes;
        try {
            bytes = value.getBytes(charset == null ? "UTF-8" : charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        write(boundaryLine);
        write(createContentDisposition(key, null));
        write(createContentType("text/plain; charset=" + (charset == null ? "UTF-8" : charset)));
        write(CR_LF);
        write(bytes);
        write(CR_LF);
    }

    /** The Content-Disposition line; a null fileName leaves the filename out. */
    byte[] createContentDisposition(final String key, final String fileName) {
        return ascii("Content-Disposition: form-data; name=\"" + key + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"") + "\r\n");
    }

    byte[] createContentType(final String type) {
        return ascii("Content-Type: " + normalizeContentType(type) + "\r\n");
    }

    String normalizeContentType(final String type) {
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public long getContentLength() {
        long length = out.size() + boundaryEnd.length;
        for (final UploadFilePart part : fileParts) {
            length += part.length();
        }
        return length;
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public InputStream getContent() {
        throw new UnsupportedOperationException("getContent() is not supported; use writeTo()");
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        final int total = (int) getContentLength();
        int written = out.size();
        out.writeTo(outstream);
        progressHandler.sendProgressMessage(written, total);
        for (final UploadFilePart part : fileParts) {
            part.writeTo(outstream);
            written += part.length();
            progressHandler.sendProgressMessage(written, total);
        }
        outstream.write(boundaryEnd);
        outstream.flush();
    }

    @Override
    public void consumeContent() {
    }

    private void write(final byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    private static byte[] ascii(final String text) {
        try {
            return text.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A file part: its header bytes, then the file's content. */
    class UploadFilePart {
        private final File file;
        private final byte[] header;

        UploadFilePart(final String key, final File file, final String type) {
            this.file = file;
            final ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
            for (final byte[] line : new byte[][] {boundaryLine, createContentDisposition(key, file.getName()),
                    createContentType(type), TRANSFER_ENCODING_BINARY, CR_LF}) {
                headerBytes.write(line, 0, line.length);
            }
            this.header = headerBytes.toByteArray();
        }

        long length() {
            return header.length + file.length() + CR_LF.length;
        }

        void writeTo(final OutputStream outstream) throws IOException {
            outstream.write(header);
            final InputStream in = new FileInputStream(file);
            try {
                final byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    outstream.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            outstream.write(CR_LF);
        }
    }
}
