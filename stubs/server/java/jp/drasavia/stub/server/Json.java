package jp.drasavia.stub.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The stand-in server's JSON writer: Map, Collection, String, Number, Boolean and null. */
final class Json {
	private Json() {}

	/** An ordered map from key, value, key, value ... */
	static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
		}
		return m;
	}

	static String of(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o) {
		if (o == null || o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else if (o instanceof Map<?, ?> m) {
			String sep = "{";
			for (Map.Entry<?, ?> e : m.entrySet()) {
				b.append(sep);
				string(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append(m.isEmpty() ? "{}" : "}");
		} else if (o instanceof Collection<?> c) {
			String sep = "[";
			for (Object e : c) {
				b.append(sep);
				write(b, e);
				sep = ",";
			}
			b.append(c.isEmpty() ? "[]" : "]");
		} else {
			string(b, o.toString());
		}
	}

	private static void string(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		b.append('"');
	}
}
