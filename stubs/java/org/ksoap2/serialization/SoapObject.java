// Stand-in for the ksoap2-android library, which no registry serves: only the members the app calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An element with named properties in order. Read from a reply, a property is a SoapPrimitive
 * (text), a nested SoapObject (child elements), or an empty SoapObject named "anyType" (empty
 * element), whose toString() is "anyType{}".
 */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    String getPropertyName(int index) {
        return names.get(index);
    }

    /** Throws RuntimeException when there is no such property. */
    public String getPropertyAsString(String name) {
        int i = names.indexOf(name);
        if (i < 0) throw new RuntimeException("illegal property: " + name);
        return String.valueOf(values.get(i));
    }

    /** "" when there is no such property. */
    public String getPropertySafelyAsString(String name) {
        int i = names.indexOf(name);
        return i < 0 || values.get(i) == null ? "" : values.get(i).toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
