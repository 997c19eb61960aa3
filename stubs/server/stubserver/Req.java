package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** One SOAP call: the method and its properties in order. */
final class Req {
    final String method;
    final Map<String, String> props = new LinkedHashMap<>();
    String remoteAddress = "";

    Req(String method) {
        this.method = method;
    }

    /** The property's text, trimmed; "" when absent. */
    String get(String key) {
        String value = props.get(key);
        return value == null ? "" : value.trim();
    }

    /** The first of these properties that is not empty. */
    String any(String... keys) {
        for (String key : keys) if (!get(key).isEmpty()) return get(key);
        return "";
    }
}
