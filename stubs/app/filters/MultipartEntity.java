// Facade over httpmime 4.5.14 (its MultipartEntity): the multipart body that the app's embedded
// async HTTP client builds when multipart is forced. Nothing in the app forces it.
package app.filters;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.InputStreamBody;

/** FilePart and StreamPart values become binary parts, any other value a text part. */
public class MultipartEntity extends StreamingMultipartEntity {

    MultipartEntity(final ResponseHandler progressHandler, final boolean hasBinaryParts) {
        super(progressHandler);
    }

    void addPart(final String key, final Object value) {
        if (value instanceof RequestParams.FilePart) {
            final RequestParams.FilePart part = (RequestParams.FilePart) value;
            fileParts.add(new UploadFilePart(key, part.file, normalizeContentType(part.contentType)));
        } else if (value instanceof RequestParams.StreamPart) {
            final RequestParams.StreamPart part = (RequestParams.StreamPart) value;
            addPart(key, new InputStreamBody(part.inputStream, ContentType.parse(part.contentType), part.fileName));
        } else {
            addPart(key, String.valueOf(value), "UTF-8");
        }
    }
}
