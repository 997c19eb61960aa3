// Stand-in for the ksoap2-android library, which no registry serves: only the members the app calls.
package org.ksoap2;

import java.io.IOException;

/** A SOAP Fault reply, thrown by SoapSerializationEnvelope.getResponse(). */
public class SoapFault extends IOException {
    public SoapFault(String message) {
        super(message);
    }
}
