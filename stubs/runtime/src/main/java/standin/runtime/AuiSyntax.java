/*
 * Stand-in for the outside language runtime (see the README): reads and writes the textual AUI
 * notation that the runtime and its front ends exchange, e.g.
 *   Form 12 {{name "f"}{text "Hello"}}{{Grid 13 {}{}}}
 * A node is a tag, an id, a braced attribute list of {name "value"} pairs and a braced list of
 * braced child nodes.
 */
package standin.runtime;

import com.torberex.jgenero.core.DomNode;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AuiSyntax {

	private final String text;
	private int pos;

	public AuiSyntax(String text) {
		this.text = text;
	}

	public boolean atEnd() {
		skipSpaces();
		return pos >= text.length();
	}

	private void skipSpaces() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private void expect(char c) {
		skipSpaces();
		if (pos >= text.length() || text.charAt(pos) != c) {
			throw new IllegalArgumentException("'" + c + "' expected at " + pos + " in: " + text);
		}
		pos++;
	}

	private boolean peek(char c) {
		skipSpaces();
		return pos < text.length() && text.charAt(pos) == c;
	}

	/** A word: letters, digits, '_', '-' and '.'. */
	public String word() {
		skipSpaces();
		int start = pos;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '-' && c != '.') {
				break;
			}
			pos++;
		}
		if (start == pos) {
			throw new IllegalArgumentException("word expected at " + pos + " in: " + text);
		}
		return text.substring(start, pos);
	}

	public int number() {
		return Integer.parseInt(word());
	}

	private String quoted() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (pos < text.length() && text.charAt(pos) != '"') {
			char c = text.charAt(pos++);
			if (c == '\\' && pos < text.length()) {
				c = text.charAt(pos++);
				if (c == 'n') {
					c = '\n';
				}
			}
			sb.append(c);
		}
		expect('"');
		return sb.toString();
	}

	/** {{name "value"}...}: the pairs in their order. */
	public Map<String, String> attributes() {
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		expect('{');
		while (peek('{')) {
			pos++;
			String name = word();
			attributes.put(name, quoted());
			expect('}');
		}
		expect('}');
		return attributes;
	}

	/** Tag id {attributes}{{child}...}, as a new (dirty) subtree. */
	public DomNode node() {
		String tag = word();
		DomNode node = new DomNode(tag, number());
		for (Map.Entry<String, String> attribute : attributes().entrySet()) {
			node.setAttribute(attribute.getKey(), attribute.getValue());
		}
		if (peek('{')) {
			pos++;
			while (peek('{')) {
				pos++;
				node.appendChild(node());
				expect('}');
			}
			expect('}');
		}
		return node;
	}

	/** The value with '\', '"' and line ends escaped for the wire. */
	public static String escape(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
	}

	/** The subtree in the notation this class reads, for logs. */
	public static String toText(DomNode node) {
		StringBuilder sb = new StringBuilder(node.getTagName()).append(' ').append(node.getId()).append(" {");
		for (com.torberex.jgenero.core.DomAttribute attribute : node.getAttributes()) {
			sb.append('{').append(attribute.getName()).append(" \"").append(attribute.getValueEscaped()).append("\"}");
		}
		sb.append("}{");
		for (DomNode child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			sb.append('{').append(toText(child)).append('}');
		}
		return sb.append('}').toString();
	}
}
