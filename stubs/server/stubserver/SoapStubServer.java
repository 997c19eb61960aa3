package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Stand-in for the app's SOAP 1.1 web service (namespace "WebServices"), answering every path.
 * Each reply is MResponse/MResult with the fields the app reads; an unknown method gets a Fault.
 */
public final class SoapStubServer {
    interface Method {
        Reply call(Req req);
    }

    private final Store store = new Store();
    private final Map<String, Method> methods = new HashMap<>();
    private final HttpServer http;

    private SoapStubServer(int port) throws IOException {
        new Accounts(store).addTo(methods);
        new Money(store).addTo(methods);
        new Reports(store).addTo(methods);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on this port (0 = any free port). */
    public static SoapStubServer start(int port) throws IOException {
        return new SoapStubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the app's system property remit.soap.base. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public Store store() {
        return store;
    }

    /** The code or password last "mailed" to this address, or null. */
    public String lastMail(String email) {
        synchronized (store) {
            return store.lastMail(email);
        }
    }

    public static void main(String[] args) throws IOException {
        SoapStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in SOAP server at " + server.baseUrl()
                + " (point the app at it with -Dremit.soap.base=" + server.baseUrl() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            Req req = parse(in);
            req.remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
            Method method = methods.get(req.method);
            if (method == null) {
                status = 500;
                body = fault("soap:Client", "Server did not recognize the method " + req.method);
            } else {
                Reply reply;
                synchronized (store) {
                    reply = method.call(req);
                }
                String m = req.method;
                body = envelope("<" + m + "Response xmlns=\"WebServices\"><" + m + "Result>" + reply
                        + "</" + m + "Result></" + m + "Response>");
            }
        } catch (Exception e) {
            status = 500;
            body = fault("soap:Server", String.valueOf(e));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The Body's first element names the method; its child elements are the properties. */
    private static Req parse(InputStream in) throws Exception {
        XMLInputFactory factory = XMLInputFactory.newFactory();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        XMLStreamReader xml = factory.createXMLStreamReader(in);
        while (!(xml.next() == XMLStreamConstants.START_ELEMENT && xml.getLocalName().equals("Body"))) {
            if (!xml.hasNext()) throw new IllegalArgumentException("no SOAP Body");
        }
        xml.nextTag();
        Req req = new Req(xml.getLocalName());
        while (xml.nextTag() == XMLStreamConstants.START_ELEMENT) {
            String name = xml.getLocalName();
            req.props.put(name, xml.getElementText());
        }
        return req;
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static String fault(String code, String message) {
        return envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + Reply.escape(message)
                + "</faultstring></soap:Fault>");
    }
}
