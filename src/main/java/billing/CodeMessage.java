package billing;

/**
 * A response code with an associated message.
 */
public final class CodeMessage {
	public final int code;
	public final String message;

	public CodeMessage(int code, String message) {
		this.code = code;
		// The message is stored without a null check.
		this.message = message;
	}

	public int getCode() {
		return code;
	}

}
