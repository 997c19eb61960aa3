// Stand-in for the ksoap2-android library, which no registry serves: only the members the app calls.
package org.ksoap2.serialization;

/** A reply element that holds text. */
public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
