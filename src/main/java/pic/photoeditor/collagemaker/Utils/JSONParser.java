/*
 * Sends an HTTP POST to a URL with the Apache DefaultHttpClient, reads the whole response body
 * into a string and parses it into a JSONObject. getJSONFromUrl runs three stages in order
 * (request, read, parse) and passes data between them through the static fields is, json and jObj.
 * Errors in any stage are printed or swallowed, and the method returns null instead of throwing.
 */
package pic.photoeditor.collagemaker.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * Static, so shared by all instances; each call resets them before the request.
     */
    static InputStream is = null;
    static JSONObject jObj = null;
    static String json = "";

    // constructor
    public JSONParser() {

    }

    public JSONObject getJSONFromUrl(String url) {
        is = null;
        jObj = null;
        json = "";
        // Making HTTP request
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            // The POST has no body, and the status code is not checked, so an error page's body is
            // still read and parsed.
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If the request failed, is is still null and the InputStreamReader constructor throws;
        // the catch below absorbs this and json stays unchanged.
        try {
            // Decoded as UTF-8 with an 8-character buffer.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a newline appended, because readLine strips the original
                // terminators.
                sb.append(line + "\n");
            }
            is.close();
            json = sb.toString();
        } catch (Exception e) {
            StringBuilder sb1 = new StringBuilder();
            sb1.append("Error converting result ").append(e.toString());

        } finally {
            // On success is was already closed above; closing it again here covers the case where
            // reading threw before that point.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // On a parse error jObj stays null.
            jObj = new JSONObject(json);
        } catch (JSONException e) {
            StringBuilder sb1 = new StringBuilder();
            sb1.append("Error parsing data ").append(e.toString());

        }

        // return parsed JSON object
        return jObj;

    }
}
