/*
 * Collects request parameters in four concurrent maps keyed by name (plain strings, input streams,
 * files and arbitrary objects) and turns them into an HTTP body in getEntity. getEntity picks one
 * of three encodings: a MultipartEntity when isMultipart is set, a StreamingMultipartEntity when
 * any stream or file is present, otherwise a URL-encoded form. Nested object params are expanded
 * into bracketed names by flattenParams, which toString, getParamString and the streaming and
 * URL-encoded bodies share. The encoding defaults to UTF-8.
 */
package app.filters;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * A collection of string request parameters or files to send along with
 * requests.
 */
public class RequestParams {

    /**
     * Not set in this class; when true getEntity builds a MultipartEntity whatever params exist.
     */
    protected boolean isMultipart;
    protected ConcurrentHashMap<String, String> stringParams;
    protected ConcurrentHashMap<String, StreamPart> streamParams;
    protected ConcurrentHashMap<String, FilePart> fileParams;
    /**
     * Values may be nested Maps, Lists, arrays or Sets; flattenParams expands them everywhere
     * except the isMultipart branch, which hands them to addPart as they are.
     */
    protected ConcurrentHashMap<String, Object> objectParams;
    /**
     * Charset name for URL-encoded bodies and streaming string parts; if UrlEncodedFormEntity
     * rejects it, buildUrlEncodedEntity returns null.
     */
    protected String encoding;

    /**
     * Copied into StreamingMultipartEntity.forceMultipart; no other getEntity path reads it.
     */
    protected boolean urlEncoded;

    /** Constructs a new empty {@code RequestParams} instance. */
    public RequestParams() {
        // The byte argument only selects the private overload that creates the empty maps.
        this((byte) 0);
    }

    /**
     * Constructs a new empty {@code RequestParams} instance with the string
     * encoding initialized to UTF-8.
     *
     * @param dummy ignored.
     */
    private RequestParams(final byte dummy) {
        stringParams = new ConcurrentHashMap<String, String>();
        streamParams = new ConcurrentHashMap<String, StreamPart>();
        fileParams = new ConcurrentHashMap<String, FilePart>();
        objectParams = new ConcurrentHashMap<String, Object>();
        encoding = "UTF-8";
    }

    /**
     * Constructs a new RequestParams instance containing the key/value string
     * params provided.
     *
     * @param key   the key to use for the single parameter.
     * @param value the corresponding value.
     */
    public RequestParams(final String key, final String value) {
        this();
        put(key, value);
    }

    /**
     * Constructs a new RequestParams instance containing the first key/value
     * pair of the data provided.
     *
     * @param keysAndValues a sequence of keys and values. Objects are
     *                      automatically converted to Strings (including the value).
     */
    public RequestParams(final Object... keysAndValues) {
        stringParams = new ConcurrentHashMap<String, String>();
        streamParams = new ConcurrentHashMap<String, StreamPart>();
        fileParams = new ConcurrentHashMap<String, FilePart>();
        objectParams = new ConcurrentHashMap<String, Object>();
        encoding = "UTF-8";
        // Only keysAndValues[0] and [1] are read and the body runs once; fewer than two elements
        // throws ArrayIndexOutOfBoundsException, and String.valueOf turns null into "null".
        for (int i = 0; i < 2; i += 2) {
            final String key = String.valueOf(keysAndValues[0]);
            final String val = String.valueOf(keysAndValues[1]);
            put(key, val);
        }
    }

    /**
     * Adds a key/value string pair to the request.
     *
     * @param key   the key name for the new param.
     * @param value the value string for the new param.
     */
    public final void put(final String key, final String value) {
        // A null key or value is silently ignored rather than passed to ConcurrentHashMap, which
        // rejects nulls; an existing key is overwritten.
        if (key != null && value != null) {
            stringParams.put(key, value);
        }
    }

    /**
     * Adds the key with the value "2" to the request.
     *
     * @param key  the key name for the new param.
     */
    public final void putFlag(final String key) {
        // Unlike put there is no null check; a null key makes ConcurrentHashMap throw. An
        // existing value under the key is replaced.
        stringParams.put(key, "2");
    }

    @Override
    public final String toString() {
        // Builds a readable string, not a request body: values are not URL-encoded, streams and
        // files print as STREAM and FILE, and order follows map iteration. For {a=1} plus a stream
        // img the result is a=1&img=STREAM.
        final StringBuilder result = new StringBuilder();
        for (final ConcurrentHashMap.Entry<String, String> entry : stringParams.entrySet()) {
            // The separator is added only once something is written, so no leading & appears when
            // earlier maps are empty.
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(entry.getKey());
            result.append("=");
            result.append(entry.getValue());
        }
        for (final ConcurrentHashMap.Entry<String, StreamPart> entry : streamParams.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(entry.getKey());
            result.append("=");
            result.append("STREAM");
        }
        for (final ConcurrentHashMap.Entry<String, FilePart> entry : fileParams.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(entry.getKey());
            result.append("=");
            result.append("FILE");
        }
        {
            for (final BasicNameValuePair pair : flattenParams(null, objectParams)) {
                if (result.length() > 0) {
                    result.append("&");
                }
                result.append(pair.getName());
                result.append("=");
                result.append(pair.getValue());
            }
        }
        return result.toString();
    }

    public final HttpEntity getEntity(final ResponseHandler handler) throws IOException {
        // The second constructor argument tells the entity whether any file or stream parts exist.
        if (isMultipart) {
            final boolean multipart = !fileParams.isEmpty() || !streamParams.isEmpty();
            final MultipartEntity entity = new MultipartEntity(handler, multipart);
            for (final ConcurrentHashMap.Entry<String, String> entry : stringParams.entrySet()) {
                entity.addPart(entry.getKey(), entry.getValue());
            }
            for (final ConcurrentHashMap.Entry<String, Object> entry : objectParams.entrySet()) {
                entity.addPart(entry.getKey(), entry.getValue());
            }
            for (final ConcurrentHashMap.Entry<String, FilePart> entry : fileParams.entrySet()) {
                entity.addPart(entry.getKey(), entry.getValue());
            }
            for (final ConcurrentHashMap.Entry<String, StreamPart> entry : streamParams.entrySet()) {
                final StreamPart filePart = entry.getValue();
                // Streams with a null inputStream are skipped; the copy substitutes
                // application/octet-stream when no content type was given.
                if (filePart.inputStream != null) {
                    entity.addPart(
                            entry.getKey(),
                            new StreamPart(
                                    filePart.inputStream, filePart.fileName,
                                    (filePart.contentType == null) ? "application/octet-stream" : filePart.contentType,
                                    filePart.isChunked
                            )
                    );
                }
            }

            return entity;
        } else if (!streamParams.isEmpty() || !fileParams.isEmpty()) {
            final StreamingMultipartEntity entity = new StreamingMultipartEntity(handler);
            entity.forceMultipart = this.urlEncoded;

            // Add string params
            for (final ConcurrentHashMap.Entry<String, String> entry : stringParams.entrySet()) {
                entity.addPart(entry.getKey(), entry.getValue(), this.encoding);
            }

            // Add flattened object params
            {
                for (final BasicNameValuePair pair : flattenParams(null, objectParams)) {
                    entity.addPart(pair.getName(), pair.getValue(), this.encoding);
                }
            }

            // Write stream params directly into the entity
            for (final ConcurrentHashMap.Entry<String, StreamPart> entry : streamParams.entrySet()) {
                // Each stream is written into the entity output at once as a part (boundary,
                // disposition, content type, binary header, CRLF, data, CRLF) and then closed, so
                // a second getEntity call gets no data from it.
                final StreamPart streamPart = entry.getValue();
                if (streamPart.inputStream != null) {
                    entity.out.write(entity.boundaryLine);
                    entity.out.write(entity.createContentDisposition(entry.getKey(), streamPart.fileName));
                    entity.out.write(entity.createContentType(streamPart.contentType));
                    entity.out.write(StreamingMultipartEntity.TRANSFER_ENCODING_BINARY);
                    entity.out.write(StreamingMultipartEntity.CR_LF);
                    // Copies in 4096-byte chunks until read returns -1 at end of stream.
                    final byte[] buffer = new byte[4096];
                    while (true) {
                        final int read = streamPart.inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        entity.out.write(buffer, 0, read);
                    }
                    entity.out.write(StreamingMultipartEntity.CR_LF);
                    entity.out.flush();
                    StreamUtils.closeQuietly(streamPart.inputStream);
                }
            }

            // Add file params
            for (ConcurrentHashMap.Entry<String, FilePart> entry : fileParams.entrySet()) {
                FilePart fileWrapper = entry.getValue();
                // Unlike streams, files are only registered as UploadFilePart entries here, with
                // their content type passed through normalizeContentType.
                entity.fileParts.add(entity.new UploadFilePart(entry.getKey(), fileWrapper.file,
                        entity.normalizeContentType(fileWrapper.contentType)));
            }

            return entity;
        } else {
            // Only string and object params remain, so they go out as an
            // application/x-www-form-urlencoded body.
            return this.buildUrlEncodedEntity();
        }
    }

    private HttpEntity buildUrlEncodedEntity() {
        try {
            return new UrlEncodedFormEntity(buildNameValuePairs(), this.encoding);
        } catch (UnsupportedEncodingException e) {
            // Callers get null instead of an exception when the encoding name is unsupported.
            return null;
        }
    }

    private List<BasicNameValuePair> buildNameValuePairs() {
        // String params first, then flattened object params; streams and files are left out.
        List<BasicNameValuePair> result = new LinkedList<BasicNameValuePair>();
        for (final ConcurrentHashMap.Entry<String, String> entry : stringParams.entrySet()) {
            result.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        result.addAll(flattenParams(null, objectParams));
        return result;
    }

    /**
     * Recursively expands value into leaf pairs with bracketed names: with key null,
     * {user={name=x, tags=[a, b]}} yields user[name]=x, user[tags][0]=a, user[tags][1]=b. A Set
     * repeats the same key for each element, with no index.
     */
    private List<BasicNameValuePair> flattenParams(final String key, final Object value) {
        List<BasicNameValuePair> result = new LinkedList<BasicNameValuePair>();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            List<?> list = new ArrayList<Object>(map.keySet());
            // Ensure consistent ordering in query string
            if (list.size() > 0 && list.get(0) instanceof Comparable) {
                Collections.sort((List) list);
            }
            for (Object nestedKey : list) {
                // Non-String keys and null values are dropped; a top-level key is used bare and
                // deeper keys become parent[child].
                if (nestedKey instanceof String) {
                    Object nestedValue = map.get(nestedKey);
                    if (nestedValue != null) {
                        result.addAll(flattenParams(key == null ? (String) nestedKey : String.format("%s[%s]", key, nestedKey), nestedValue));
                    }
                }
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            int listSize = list.size();
            for (int nestedValueIndex = 0; nestedValueIndex < listSize; nestedValueIndex++) {
                result.addAll(flattenParams(String.format("%s[%d]", key, nestedValueIndex), list.get(nestedValueIndex)));
            }
        } else if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            for (int nestedValueIndex = 0; nestedValueIndex < array.length; nestedValueIndex++) {
                result.addAll(flattenParams(String.format("%s[%d]", key, nestedValueIndex), array[nestedValueIndex]));
            }
        } else if (value instanceof Set) {
            Set<?> set = (Set<?>) value;
            for (Object nestedValue : set) {
                result.addAll(flattenParams(key, nestedValue));
            }
        } else {
            result.add(new BasicNameValuePair(key, value.toString()));
        }
        return result;
    }

    protected final String getParamString() {
        // Encodes the same string and object pairs as the URL-encoded body into a query string;
        // streams and files are excluded.
        return URLEncodedUtils.format(buildNameValuePairs(), this.encoding);
    }

    /**
     * A stream to upload to the server in a multipart HTTP request.
     */
    public final static class StreamPart {
        /**
         * Fields are final, so getEntity builds a new StreamPart to fill in a default content type
         * rather than changing this one.
         */
        public final InputStream inputStream;
        public final String fileName;
        public final String contentType;
        public final boolean isChunked;

        public StreamPart(final InputStream inputStream, final String fileName, final String contentType, final boolean isChunked) {
            this.inputStream = inputStream;
            this.fileName = fileName;
            this.contentType = contentType;
            this.isChunked = isChunked;
        }
    }

    public static final class FilePart {
        public File file;
        public String contentType;
    }

    /**
     * Inner non-static class, so each instance keeps a reference to its enclosing RequestParams;
     * the pair is held in fields and also stored as the map's only initial entry.
     */
    final class SingleEntryMap extends HashMap<String, String> {
        final String key;
        final String value;

        SingleEntryMap(final String key, final String value) {
            this.key = key;
            this.value = value;
            this.put(key, value);
        }
    }
}
