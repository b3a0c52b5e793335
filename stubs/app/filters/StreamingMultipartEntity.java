// Facade over httpmime 4.5.14 (its MultipartEntity): the multipart body of the app's embedded async
// HTTP client, with the members its params builder calls. Nothing in the app sets file or stream
// params, so no request builds one.
package app.filters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Text and file parts go to httpmime; the parts the caller writes into out itself are sent first,
 * under the same boundary.
 */
public class StreamingMultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

    static final byte[] CR_LF = "\r\n".getBytes(Consts.ASCII);
    static final byte[] TRANSFER_ENCODING_BINARY = "Content-Transfer-Encoding: binary\r\n".getBytes(Consts.ASCII);

    final byte[] boundaryLine;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final List<UploadFilePart> fileParts = new ArrayList<UploadFilePart>();
    boolean forceMultipart;

    StreamingMultipartEntity(final ResponseHandler progressHandler) {
        this(UUID.randomUUID().toString());
    }

    private StreamingMultipartEntity(final String boundary) {
        super(HttpMultipartMode.STRICT, boundary, null);
        boundaryLine = ("--" + boundary + "\r\n").getBytes(Consts.ASCII);
    }

    void addPart(final String key, final String value, final String charset) {
        addPart(key, new StringBody(value, ContentType.create("text/plain", charset)));
    }

    byte[] createContentDisposition(final String key, final String fileName) {
        return ("Content-Disposition: form-data; name=\"" + key + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"") + "\r\n").getBytes(Consts.ASCII);
    }

    byte[] createContentType(final String type) {
        return ("Content-Type: " + normalizeContentType(type) + "\r\n").getBytes(Consts.ASCII);
    }

    String normalizeContentType(final String type) {
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public long getContentLength() {
        final long length = super.getContentLength();
        return length < 0 ? length : out.size() + length;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        out.writeTo(outstream);
        super.writeTo(outstream);
    }

    /** A file part, handed to httpmime when it is made. */
    class UploadFilePart {
        UploadFilePart(final String key, final File file, final String type) {
            addPart(key, new FileBody(file, ContentType.parse(type), file.getName()));
        }
    }
}
