/*
 * Sends blocking GET and form-encoded POST requests through HttpURLConnection and returns the
 * response body decoded as UTF-8. All three public methods funnel into send, which gets a null
 * body for GET and a string body for POST, so only POSTs write a request body. Every failure,
 * whether encoding, connecting, a timeout or a non-2xx status, ends as a null return.
 */
package api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls for background tasks. Each returns the response body, or null when the
 * request fails or the server answers with an error status.
 */
public class HttpClient {

    public String get(String url) {
        return send(url, "GET", null);
    }

    public String post(String url) {
        // The empty body still makes send turn on output and set the form content type, so this
        // goes out as a POST with a zero-length body.
        return send(url, "POST", "");
    }

    public String post(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0)
                    body.append('&');
                // Keys and values are percent-encoded as UTF-8 and joined in the map's iteration
                // order, so name=A B and id=7 become name=A+B&id=7; a null value becomes the text
                // null through the string concatenation.
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode("" + param.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            return null;
        }
        return send(url, "POST", body.toString());
    }

    private String send(String url, String method, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            // Integer division keeps only the status class: 200 and 204 give 2 and go on, while
            // 304 gives 3 and 404 gives 4.
            if (conn.getResponseCode() / 100 != 2)
                return null;
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            StreamUtils.copy(is, bos);
            is.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early return for an error status.
            if (conn != null)
                conn.disconnect();
        }
    }
}
