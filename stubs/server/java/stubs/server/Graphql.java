// Part of the back end's stand-in (BackendServer): reads the root fields of a GraphQL query —
// alias, name and arguments — so that the server can answer each one. Nested selections are
// skipped: every answer carries the whole object and the app's parsers read what they need.
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Graphql {

    static final class Field {
        final String key;   // the alias, else the name: the key of the answer under "data"
        final String name;
        final Map<String, Object> args;

        Field(String key, String name, Map<String, Object> args) {
            this.key = key;
            this.name = name;
            this.args = args;
        }

        String str(String... names) {
            for (String n : names) {
                Object v = args.get(n);
                if (v != null) return v.toString();
            }
            return null;
        }

        int num(int fallback, String... names) {
            String s = str(names);
            if (s == null) return fallback;
            try {
                return (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private final List<String> tokens = new ArrayList<>();
    private int pos;

    private Graphql(String text) {
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c) || c == ',') {
                i++;
            } else if (c == '#') {
                while (i < text.length() && text.charAt(i) != '\n') i++;
            } else if (c == '"') {
                StringBuilder sb = new StringBuilder("\"");
                i++;
                while (i < text.length() && text.charAt(i) != '"') {
                    if (text.charAt(i) == '\\' && i + 1 < text.length()) i++;
                    sb.append(text.charAt(i++));
                }
                i++;
                tokens.add(sb.toString());
            } else if ("{}()[]:!$@=".indexOf(c) >= 0) {
                tokens.add(String.valueOf(c));
                i++;
            } else {
                int start = i;
                while (i < text.length() && isNameChar(text.charAt(i))) i++;
                if (i == start) i++; // an unknown character: skip it
                else tokens.add(text.substring(start, i));
            }
        }
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-' || c == '+';
    }

    /** The root fields of every operation in the text, in order. */
    static List<Field> rootFields(String text) {
        return new Graphql(text).parse();
    }

    private List<Field> parse() {
        List<Field> fields = new ArrayList<>();
        while (pos < tokens.size()) {
            String t = tokens.get(pos);
            if (t.equals("{")) {
                pos++;
                readSelection(fields);
            } else if (t.equals("fragment")) {
                // a fragment definition (fragment Name on Type { ... }) adds no root field
                while (pos < tokens.size() && !tokens.get(pos).equals("{")) pos++;
                if (pos < tokens.size()) skipGroup("{", "}");
            } else if (t.equals("(")) {
                skipGroup("(", ")"); // variable definitions of an operation
            } else {
                pos++; // query / mutation / the operation's name
            }
        }
        return fields;
    }

    private void readSelection(List<Field> fields) {
        while (pos < tokens.size() && !tokens.get(pos).equals("}")) {
            String name = tokens.get(pos++);
            if (name.equals("...")) continue;
            String key = name;
            if (peek(":")) {
                // an alias is a name, as a GraphQL server parses it; else the query is refused
                if (!key.matches("[_A-Za-z][_0-9A-Za-z]*")) throw new IllegalArgumentException("Syntax Error: alias " + key);
                pos++;
                name = tokens.get(pos++);
            }
            Map<String, Object> args = new LinkedHashMap<>();
            if (peek("(")) {
                pos++;
                while (pos < tokens.size() && !tokens.get(pos).equals(")")) {
                    String arg = tokens.get(pos++);
                    if (peek(":")) pos++;
                    args.put(arg, readValue());
                }
                pos++;
            }
            while (peek("@")) { // directives
                pos += 2;
                if (peek("(")) skipGroup("(", ")");
            }
            if (peek("{")) skipGroup("{", "}");
            fields.add(new Field(key, name, args));
        }
        pos++;
    }

    private Object readValue() {
        String t = tokens.get(pos);
        if (t.equals("[")) {
            pos++;
            List<Object> list = new ArrayList<>();
            while (pos < tokens.size() && !tokens.get(pos).equals("]")) list.add(readValue());
            pos++;
            return list;
        }
        if (t.equals("{")) {
            skipGroup("{", "}");
            return null;
        }
        if (t.equals("$")) {
            pos += 2;
            return null;
        }
        pos++;
        if (t.startsWith("\"")) return t.substring(1);
        return t.equals("null") ? null : t;
    }

    private boolean peek(String t) {
        return pos < tokens.size() && tokens.get(pos).equals(t);
    }

    private void skipGroup(String open, String close) {
        int depth = 0;
        do {
            String t = tokens.get(pos++);
            if (t.equals(open)) depth++;
            else if (t.equals(close)) depth--;
        } while (depth > 0 && pos < tokens.size());
    }
}
