/*
 * Fetches a URL with an HTTP GET through HttpURLConnection and returns the body as one string.
 * makeServiceCall opens the connection and hands the buffered stream to convertStreamToString,
 * which reads it line by line and then closes it. Failures are not thrown: a malformed URL or an
 * I/O error leaves the result null.
 */
package pic.photoeditor.collagemaker.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpHandler {

    private static final String TAG = HttpHandler.class.getSimpleName();

    public String makeServiceCall(String reqUrl) {

        String response = null;
        try {
            URL url = null;
            url = new URL(reqUrl);

            HttpURLConnection conne = (HttpURLConnection) url.openConnection();

            conne.setRequestMethod("GET");
            // getInputStream throws an IOException for 4xx and 5xx status codes, so those
            // responses also return null.
            InputStream in = new BufferedInputStream(conne.getInputStream());

            response = convertStreamToString(in);

        } catch (MalformedURLException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("MalformedURLException: ").append(e.getMessage());

        } catch (IOException e) {

            StringBuilder sb = new StringBuilder();
            sb.append("IOException: ").append(e.getMessage());

        } catch (Exception e) {

            StringBuilder sb = new StringBuilder();
            sb.append("Exception: ").append(e.getMessage());

        }

        return response;
    }

    private String convertStreamToString(InputStream is) {
        // No charset is given, so the bytes are decoded with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine drops the original terminators, so "a\r\nb" comes back as "a\nb\n".
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            // A read error partway through still returns the lines read so far, not null.
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
