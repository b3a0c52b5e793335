// Stand-in for the app's own server (not available): a small HTTP server on 127.0.0.1 that answers
// the app's requests from a data folder (stubs/localserver/data). CipherClient's setting points at it.
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Routes (base = http://127.0.0.1:&lt;port&gt;/; "{base}" in data files is replaced by it):
 * <ul>
 * <li>"/" : shop pack list and upgrade banner in one object (data/shop.json), in the API envelope</li>
 * <li>"/apps" : more-apps list (data/apps.json), as it is</li>
 * <li>"/news.get" : latest news (data/news.json), in the API envelope</li>
 * <li>"/config.get" : the app's config, push reminders included (data/config.json), in the API envelope</li>
 * <li>"/packs/&lt;id&gt;.zip" : filter pack, zipped at request time from data/packs/&lt;id&gt;/</li>
 * <li>"/files/&lt;path&gt;" : images and pages from data/files/</li>
 * </ul>
 * Start: {@code java -cp <classes> localserver.LocalServer [port] [dataDir]}; from test code
 * {@link #start(int)} (port 0 picks a free port) and {@link #stop()}.
 */
public class LocalServer {
    private static final int DEFAULT_PORT = 8765;
    private static final String DEFAULT_DATA_DIR = "stubs/localserver/data";

    private static HttpServer server;
    private static ExecutorService executor;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dataDir = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
        int bound = start(port, dataDir);
        System.out.println("LocalServer: http://127.0.0.1:" + bound + "/ serving " + dataDir.getAbsolutePath());
    }

    /**
     * Serves the default data folder (relative to the working directory, the project root).
     * Returns the bound port.
     */
    public static int start(int port) throws IOException {
        return start(port, new File(DEFAULT_DATA_DIR));
    }

    public static synchronized int start(int port, File dataDir) throws IOException {
        if (!new File(dataDir, "shop.json").isFile()) {
            throw new IOException("no data folder at " + dataDir.getAbsolutePath());
        }
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", new Handler(dataDir, base));
        executor = Executors.newCachedThreadPool(new DaemonThreads());
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    static class DaemonThreads implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "LocalServer");
            thread.setDaemon(true);
            return thread;
        }
    }

    static class Handler implements HttpHandler {
        private final File dataDir;
        private final String base;

        Handler(File dataDir, String base) {
            this.dataDir = dataDir;
            this.base = base;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            int status = 500;
            try {
                if (path.equals("/")) {
                    status = sendJson(exchange, envelope(readData("shop.json")));
                } else if (path.equals("/apps")) {
                    status = sendJson(exchange, readData("apps.json"));
                } else if (path.equals("/news.get")) {
                    status = sendJson(exchange, envelope(readData("news.json")));
                } else if (path.equals("/config.get")) {
                    status = sendJson(exchange, envelope(readData("config.json")));
                } else if (path.startsWith("/packs/") && path.endsWith(".zip")) {
                    String id = path.substring("/packs/".length(), path.length() - ".zip".length());
                    File packDir = new File(new File(dataDir, "packs"), id);
                    if (id.isEmpty() || id.contains("/") || id.startsWith(".") || !packDir.isDirectory()) {
                        status = send(exchange, 404, "text/plain", "no such pack".getBytes(StandardCharsets.US_ASCII));
                    } else {
                        status = send(exchange, 200, "application/zip", zip(packDir));
                    }
                } else if (path.startsWith("/files/") && !path.contains("..")) {
                    File file = new File(new File(dataDir, "files"), path.substring("/files/".length()));
                    if (file.isFile()) {
                        byte[] body = Files.readAllBytes(file.toPath());
                        String type = contentType(file.getName());
                        if (type.startsWith("text/")) {
                            body = new String(body, StandardCharsets.UTF_8).replace("{base}", base)
                                    .getBytes(StandardCharsets.UTF_8);
                        }
                        status = send(exchange, 200, type, body);
                    } else {
                        status = send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.US_ASCII));
                    }
                } else {
                    status = send(exchange, 404, "text/plain", "unknown method".getBytes(StandardCharsets.US_ASCII));
                }
            } catch (IOException e) {
                // A data file could not be read or zipped.
                status = send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                System.out.println("LocalServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
                exchange.close();
            }
        }

        private String readData(String name) throws IOException {
            String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
            return text.replace("{base}", base);
        }

        /**
         * The API envelope the app's invokers parse: error code 0 means success.
         */
        private String envelope(String data) {
            return "{\"error\":{\"code\":0,\"message\":\"\"},\"data\":" + data + "}";
        }

        private int sendJson(HttpExchange exchange, String json) throws IOException {
            return send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Sends the whole body with a Content-Length header (the pack download reads it).
         */
        private int send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            // A length of 0 would mean a chunked reply; -1 means no body.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
            return status;
        }

        /**
         * Zips the pack folder's files (pack.&lt;id&gt;.json and the files it names), paths relative
         * to that folder.
         */
        private byte[] zip(File packDir) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            addToZip(zip, packDir, "");
            zip.close();
            return bytes.toByteArray();
        }

        private void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            Arrays.sort(files);
            for (File file : files) {
                String name = prefix + file.getName();
                if (file.isDirectory()) {
                    zip.putNextEntry(new ZipEntry(name + "/"));
                    zip.closeEntry();
                    addToZip(zip, file, name + "/");
                } else {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }

        private static String contentType(String name) {
            if (name.endsWith(".png")) {
                return "image/png";
            }
            if (name.endsWith(".html")) {
                return "text/html; charset=utf-8";
            }
            return "application/octet-stream";
        }
    }
}
