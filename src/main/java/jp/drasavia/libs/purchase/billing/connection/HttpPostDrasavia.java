/*
 * Sends a POST with HttpURLConnection and returns the response body as text. The cheader value
 * goes out as a request header and the param string as a UTF-8 form-encoded body. The response is
 * read line by line and logged with timing, and any status other than 200 or 201 is turned into an
 * IOException carrying the headers and the error body. Streams are closed in the finally block
 * whether or not the call succeeds.
 */
package jp.drasavia.libs.purchase.billing.connection;

import com.google.gson.Gson;
import com.nhnent.mobill.net.HttpMethod;
import com.nhnent.mobill.util.CodecUtils;
import com.nhnent.mobill.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostDrasavia extends OKHttpTemplateDrasavia {

    public HttpPostDrasavia(String url) {
        super(url);
    }

    @Override
    String getResponse(String cheader, String param) throws IOException {
        // Taken before the connection opens, so the logged duration covers connect, write and read
        // time in milliseconds.
        long requestTime = System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
        connection.setRequestMethod("POST");
        // setDoOutput must be set before getOutputStream can be used to write the body.
        connection.setDoOutput(true);
        connection.setRequestProperty("content-type", "application/x-www-form-urlencoded;charset=UTF-8");
        connection.setRequestProperty("cheader", cheader);
        
        OutputStream out = null;
        InputStreamReader in = null;
        BufferedReader reader = null;
        try {
            connection.setRequestMethod(HttpMethod.POST.name());
            // A null or empty param skips the body. The writer is never closed here.
            if(param != null && param.length() > 0) {
                final PrintWriter writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(),"UTF-8"));
                writer.write(param);
                writer.flush();
            }
            
            in = new InputStreamReader(connection.getInputStream(), "UTF-8");
            reader = new BufferedReader(in);
            StringBuilder builder = new StringBuilder();
            // readLine drops line endings and each line gets "\n" back, so "a\r\nb" becomes
            // "a\nb\n" and an empty body stays empty.
            for (String str; (str = reader.readLine()) != null;) {
                builder.append(str + "\n");
            }

            String responseBody = builder.toString();
            // Calling getInputStream already sends the request, and HttpURLConnection throws there
            // for statuses of 400 and above. So this status is read only after a successful body
            // read.
            int responseCode = connection.getResponseCode();
            long duration = System.currentTimeMillis() - requestTime;
            {
                Logger.d("------------------------------ HTTP Request -------------------------------------------------------");
                Logger.d("URL: %s", this.url);
                Logger.d("Method: %s", HttpMethod.POST.name());
                Logger.d("[RequestBody]\n%s", param);
                Logger.d("---------------------------------------------------------------------------------------------------");

                // Accepts only 200 and 201. Any other status that reaches this point, such as 204
                // or a 3xx, becomes the IOException below.
                if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
                    // The message joins the status code and reason, the headers flattened by
                    // getArrangedHeaders, and the error stream text.
                    IOException responseException = new IOException("HTTP Response - " + connection.getResponseCode() + " "
                            + connection.getResponseMessage() + "\n[HEADERS]\n"
                            + getArrangedHeaders(connection.getHeaderFields())
                            + "[BODY]\n"
                            + CodecUtils.readStreamToString(connection.getErrorStream()));

                    Logger.e(responseException);
                    throw responseException;
                }

                Logger.d("------------------------------ HTTP Response ------------------------------------------------------");
                Logger.d("responseCode: %d, responseTime:%dm/s", responseCode, duration);
                Logger.d("[ResponseBody]\n%s", responseBody);
                Logger.d("---------------------------------------------------------------------------------------------------");
            }
            return responseBody;
        } finally {
            CodecUtils.closeQuietly(out);
            CodecUtils.closeQuietly(in);
            CodecUtils.closeQuietly(reader);
        }
    }

    private byte[] parametersToByteValue() throws UnsupportedEncodingException {
        String result;

        if (this.bodyType.equals(OKHttpTemplateDrasavia.BodyType.NORMAL)) {
            result = CodecUtils.encodeURLParameters(this.parameters);
        } else {
            Gson gson = new Gson();
            result = gson.toJson(this.parameters);
        }
        return result.getBytes(DEFAULT_ENCODING_TYPE);
    }
}
