// Facade over httpclient 4.5.14 (HttpEntity): the multipart body that the app's embedded async
// HTTP client builds when multipart is forced. Nothing in the app forces it.
package app.filters;

import java.io.IOException;

/**
 * A multipart body taking parts of any kind: FilePart and StreamPart values become binary parts,
 * any other value a text part. A body with binary parts goes out chunked, with no length given.
 */
public class MultipartEntity extends StreamingMultipartEntity {

    private final boolean hasBinaryParts;

    MultipartEntity(final ResponseHandler progressHandler, final boolean hasBinaryParts) {
        super(progressHandler);
        this.hasBinaryParts = hasBinaryParts;
    }

    void addPart(final String key, final Object value) throws IOException {
        if (value instanceof bjh.FilePart) {
            final bjh.FilePart part = (bjh.FilePart) value;
            fileParts.add(new UploadFilePart(key, part.file, normalizeContentType(part.contentType)));
        } else if (value instanceof bjh.StreamPart) {
            final bjh.StreamPart part = (bjh.StreamPart) value;
            out.write(boundaryLine);
            out.write(createContentDisposition(key, part.fileName));
            out.write(createContentType(part.contentType));
            out.write(TRANSFER_ENCODING_BINARY);
            out.write(CR_LF);
            final byte[] buffer = new byte[4096];
            int read;
            while ((read = part.inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.write(CR_LF);
        } else {
            addPart(key, String.valueOf(value), "UTF-8");
        }
    }

    @Override
    public boolean isChunked() {
        return hasBinaryParts;
    }

    @Override
    public long getContentLength() {
        return hasBinaryParts ? -1 : super.getContentLength();
    }
}
