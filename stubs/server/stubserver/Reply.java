package stubserver;

/** The children of a MethodResult element, written in order. */
final class Reply {
    private final StringBuilder xml = new StringBuilder();

    static Reply code(String code, String message) {
        return new Reply().f("CODE", code).f("MESSAGE", message);
    }

    /** A text element; an empty value gives an empty element, which the app reads as "-". */
    Reply f(String name, Object value) {
        String text = value == null ? "" : value.toString();
        if (text.isEmpty()) xml.append('<').append(name).append("/>");
        else xml.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
        return this;
    }

    /** A nested row element. */
    Reply row(Reply row) {
        xml.append("<Table>").append(row.xml).append("</Table>");
        return this;
    }

    boolean isEmpty() {
        return xml.length() == 0;
    }

    @Override
    public String toString() {
        return xml.toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
