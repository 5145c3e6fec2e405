/*
 * Stand-in for the host service's connection: posts a body to the bank's base URL (the "bankUrl"
 * setting of the request context) plus the URI, with the headers set, and returns the reply text.
 */
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.common.utils.DownloadUtils;

public class ConnectionFactory {
    private final String baseUrl = EBContext.getContext().getSetting("bankUrl");
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String uri = "";

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setHttpHeader(String name, String value) {
        headers.put(name, value);
    }

    public String post(String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + uri).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        headers.forEach(connection::setRequestProperty);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(DownloadUtils.readInputStream(in), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
