// Stand-in for the ksoap2-android library, which no registry serves: only the members the app calls.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** SOAP 1.1 envelope: writes the request object, reads the reply's Body. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * Never read in this stub: write() always puts the children in the method element's default
     * namespace. ksoap2 writes them that way only when dotNet is true, and otherwise leaves the
     * children unqualified.
     */
    public boolean dotNet;
    private SoapObject bodyOut;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The one child of the reply's Body element (e.g. MethodResult of MethodResponse); null when it
     * has none, a Vector when it has several.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        if (!(bodyIn instanceof SoapObject)) return null;
        SoapObject body = (SoapObject) bodyIn;
        if (body.getPropertyCount() == 0) return null;
        if (body.getPropertyCount() == 1) return body.getProperty(0);
        Vector<Object> all = new Vector<>();
        for (int i = 0; i < body.getPropertyCount(); i++) all.add(body.getProperty(i));
        return all;
    }

    /** The request: the method element in its namespace, each property an unprefixed child. */
    public byte[] write() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>")
                .append('<').append(bodyOut.getName()).append(" xmlns=\"").append(bodyOut.getNamespace()).append("\">");
        for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
            String name = bodyOut.getPropertyName(i);
            Object value = bodyOut.getProperty(i);
            sb.append('<').append(name).append('>').append(value == null ? "" : escape(value.toString()))
                    .append("</").append(name).append('>');
        }
        sb.append("</").append(bodyOut.getName()).append("></v:Body></v:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Sets bodyIn from a reply. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser p = factory.newPullParser();
        p.setInput(in, null);
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            if (p.getEventType() == XmlPullParser.START_TAG && ENV.equals(p.getNamespace()) && "Body".equals(p.getName())) {
                if (p.nextTag() == XmlPullParser.END_TAG) return;
                if (ENV.equals(p.getNamespace()) && "Fault".equals(p.getName())) {
                    SoapObject fault = (SoapObject) read(p, ENV, "Fault");
                    // The message joins faultcode and faultstring here. ksoap2's SoapFault keeps
                    // them as separate fields, and its getMessage() gives the faultstring alone.
                    bodyIn = new SoapFault(fault.getPropertySafelyAsString("faultcode") + ": " + fault.getPropertySafelyAsString("faultstring"));
                } else {
                    bodyIn = read(p, p.getNamespace(), p.getName());
                }
                return;
            }
        }
        throw new XmlPullParserException("no SOAP Body in the reply");
    }

    /** Reads the element at the parser's start tag; children become properties by element name. */
    private static Object read(XmlPullParser p, String namespace, String name) throws IOException, XmlPullParserException {
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (p.getEventType() == XmlPullParser.START_TAG) {
                if (object == null) object = new SoapObject(namespace, name);
                object.addProperty(p.getName(), read(p, XSD, "anyType"));
            }
        }
        if (object != null) return object;
        return text.length() == 0 ? new SoapObject(XSD, "anyType") : new SoapPrimitive(text.toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
