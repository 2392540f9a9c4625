/*
 * Sends an ApiRequest over HttpURLConnection and returns the response body and status code as
 * ResponseData. openConnection builds the URL from the base, path and query, sets 15-second
 * timeouts, applies the request's headers and writes any body. execute then reads the whole
 * response, logs it and stores it. Codes of 201 and above are read from the error stream and also
 * count as errors in ResponseData.isError. createConnection is a separate helper with a longer
 * read timeout, and execute does not use it.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import ly.persona.sdk.ApiRequest;

class Network {

    private final String codeLabel = " code: ";
    private final String errorLabel = " error ";
    private final String requestArrow = " ---> ";
    private final String responseArrow = " <--- ";

    protected Network() {}

    /**
     * Always returns a ResponseData; for a null request or any thrown error, its body is null and
     * its code is 0.
     */
    final Network.ResponseData execute(ApiRequest data) {
        Network.ResponseData ret = new Network.ResponseData();
        if(data == null) return ret;
        try {
            // Log request
            if (!TextUtils.isEmpty(data.getBody()))
                Logger.logDebugWithTag("RestClient", data.getTag() +  requestArrow + data.getBody());

            // Open connection
            HttpURLConnection client = openConnection(data);

            // Get response code
            int code = client.getResponseCode();

            // Get response body
            InputStream stream;
            // The threshold is 201, so every code from 201 up, not only 4xx and 5xx, is read from
            // the error stream.
            if (code >= 201) {
                stream = client.getErrorStream();
                Logger.logErrorWithTag("RestClient", data.getTag() + errorLabel + codeLabel + code);
            } else {
                stream = client.getInputStream();
                Logger.logDebugWithTag("RestClient", data.getTag() + codeLabel + code);
            }

            // Read stream
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
            // readLine drops line terminators, so a multi-line body is joined with no newlines.
            StringBuffer response = new StringBuffer();
            String result;
            while ((result = bufferedReader.readLine()) != null) response.append(result);

            // Dispose
            bufferedReader.close();
            stream.close();
            client.disconnect();

            // Parse
            String body = response.toString();
            if (!TextUtils.isEmpty(body))
                Logger.logDebugWithTag("RestClient", data.getTag() +  responseArrow + body);

            // Pass data
            ret.set(body, code);
        } catch (Throwable t) {
            Logger.logErrorWithException("RestClient", data.getTag() + " Connection exception: ", t);
        }
        return ret;
    }

    protected HttpURLConnection openConnection(ApiRequest data) throws Exception {
        String url = data.getBaseUrl() + data.getPath() + data.getQuery();
        Logger.logDebugWithTag("RestClient", data.getTag() + " " + data.getMethod() + " " + url);

        URL httpUrl = new URL(url);
        HttpURLConnection connection;
        if (url.startsWith("https:")) {
            connection = (HttpsURLConnection) httpUrl.openConnection();
        } else {
            connection = (HttpURLConnection) httpUrl.openConnection();
        }
        // 15000 ms, that is 15 seconds, for both the read and the connect timeout.
        connection.setReadTimeout(15000);
        connection.setConnectTimeout(15000);
        // Headers are applied before the body is written, because getOutputStream connects, and
        // request headers cannot be set after connecting.
        data.applyHeaders(connection);
        connection.setDoInput(true);
        // Any method other than GET enables output, and a body is written whenever one is present,
        // whatever the method.
        if (!TextUtils.isEmpty(data.getMethod()) && !data.getMethod().equalsIgnoreCase("GET"))
            connection.setDoOutput(true);

        if (!TextUtils.isEmpty(data.getBody())) {
            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(data.getBody());
            writer.flush();
            writer.close();
            outputStream.close();
        }
        // connect has no effect when writing the body has already connected.
        connection.connect();
        return connection;
    }

    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Read timeout 2 × 60000 = 120000 ms; connect timeout 15000 ms.
        connection.setReadTimeout((int) (2 * TimeUnit.MINUTES.toMillis(1)));
        connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(15));
        return connection;
    }

    static class ResponseData {
        private String body;
        private int code;

        protected Network.ResponseData set(String body, int code) {
            this.body = body;
            this.code = code;
            return this;
        }

        public String getBody() {
            return body;
        }

        public int getCode() {
            return code;
        }

        /**
         * Null counts as not an error, and the 201 threshold matches the one execute uses.
         */
        public static boolean isError(Network.ResponseData response) {
            return response != null && response.code >= 201;
        }
    }
}
