/*
 * Parses the whole object in the constructor into a name-to-text table, moving one cursor, pos,
 * through json. next skips white space, expect checks one character, and readString or readLiteral
 * consumes a value. getString only looks names up afterwards.
 */
package unnamed;

import java.util.Hashtable;

// reads the members of a flat JSON object: strings unquoted, other values as written
final class JsonParser {

	private Hashtable members = new Hashtable();
	private String json;
	private int pos;

	JsonParser(String json) throws JsonException {
		this.json = json;
		expect('{');
		if (next() != '}') {
			// Steps back so readString's expect sees the quote that next consumed.
			pos--;
			do {
				String name = readString();
				expect(':');
				next();
				// next only skipped spaces; --pos returns to the value's first character to choose
				// between a string and a literal. For "a": 12, it reads the literal "12". A
				// repeated name keeps its last value.
				members.put(name, json.charAt(--pos) == '"' ? readString()
						: readLiteral());
			} while (next() == ',');
			// The loop stopped on a character other than a comma; step back so expect checks that
			// it is the closing brace.
			pos--;
			expect('}');
		}
	}

	String getString(String name) throws JsonException {
		String value = (String) members.get(name);
		if (value == null)
			throw new JsonException("No member " + name);
		return value;
	}

	private char read() throws JsonException {
		if (pos >= json.length())
			throw new JsonException("Unexpected end of " + json);
		return json.charAt(pos++);
	}

	// next character that is not white space
	private char next() throws JsonException {
		char ch;
		// Every character up to the space, controls included, counts as white space; read throws
		// at the end of the text.
		while ((ch = read()) <= ' ')
			;
		return ch;
	}

	private void expect(char ch) throws JsonException {
		if (next() != ch)
			throw new JsonException("Expected " + ch + " at " + pos);
	}

	private String readString() throws JsonException {
		expect('"');
		StringBuffer text = new StringBuffer();
		char ch;
		while ((ch = read()) != '"') {
			if (ch == '\\') {
				ch = read();
				if (ch == 'u') {
					ch = (char) Integer.parseInt(json.substring(pos, pos + 4), 16);
					pos += 4;
				} else if ("bfnrt".indexOf(ch) >= 0)
					ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
			}
			text.append(ch);
		}
		return text.toString();
	}

	private String readLiteral() throws JsonException {
		int start = pos;
		// A literal runs to a comma, brace or white space and is kept unchecked, e.g. "true}"
		// yields "true".
		while (pos < json.length() && ",} \t\r\n".indexOf(json.charAt(pos)) < 0)
			pos++;
		if (pos == start)
			throw new JsonException("Expected a value at " + pos);
		return json.substring(start, pos);
	}
}
