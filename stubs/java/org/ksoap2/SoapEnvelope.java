// Stand-in for the ksoap2-android library, which no registry serves: only the members the app calls.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    /** The parsed first element of the reply's Body: a SoapObject, or a SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }
}
