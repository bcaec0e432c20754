/*
 * Checked error that JsonParser throws for malformed text or missing members.
 */
package unnamed;

public final class JsonException extends Exception {

	public JsonException(String message) {
		super(message);
	}
}
