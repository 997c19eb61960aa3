// Stand-in for the ksoap2-android library, which no registry serves: only the members the app calls.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP 1.1 over HttpURLConnection. When the system property remit.soap.base is set (e.g.
 * http://127.0.0.1:8080), the request goes to its scheme, host and port, keeping the URL's path.
 */
public class HttpTransportSE {
    private final String url;
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        URL target = new URL(url);
        String base = System.getProperty("remit.soap.base");
        if (base != null && !base.isEmpty()) target = new URL(new URL(base), target.getFile());
        byte[] request = envelope.write();
        requestDump = debug ? new String(request, StandardCharsets.UTF_8) : null;
        responseDump = null;

        // No connect or read timeout is set, so HttpURLConnection waits without limit. ksoap2's
        // transport defaults to a 20-second timeout.
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setFixedLengthStreamingMode(request.length);
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            InputStream stream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (stream == null) throw new IOException("HTTP " + status);
            byte[] reply;
            try (InputStream in = stream) {
                reply = in.readAllBytes();
            }
            if (debug) responseDump = new String(reply, StandardCharsets.UTF_8);
            if (status >= 400 && reply.length == 0) throw new IOException("HTTP " + status);
            envelope.parse(new ByteArrayInputStream(reply));
        } finally {
            connection.disconnect();
        }
    }
}
