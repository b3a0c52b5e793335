package pic.photoeditor.collagemaker.Utils.ui.pro_baner;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;

public class PhotoIoUtils {

    /**
     * Writes the body of a GET on url to the file at path. An error status ends in an IOException
     * from getInputStream, leaving the file absent or partial.
     */
    public static void downloadFile(String url, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            connection.setRequestMethod("GET");
            in = new BufferedInputStream(connection.getInputStream());
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            Utils.closeStream(out);
            Utils.closeStream(in);
            connection.disconnect();
        }
    }

    public static void copy(String src, String dst) throws IOException {
        if (!Utils.copy(src, dst)) {
            throw new IOException("Can't copy " + src + " to " + dst);
        }
    }
}
