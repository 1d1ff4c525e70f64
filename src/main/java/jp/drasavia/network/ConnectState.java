package jp.drasavia.network;

/**
 * Result of a request: an HTTP status or server result code, or a client-side failure.
 */
public enum ConnectState {
	OK(200),
	FORBIDDEN(403),
	NOT_FOUND(404),
	/** no answer from the server (the HTTP client reports status 0) */
	NOT_CONNECT(0),
	EXCEPTION(-1),
	JSON_ERROR(-2),
	RENAME_EXCEPTION(-3),
	NONE(-100);

	private final int value;

	ConnectState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** The state with this value, NONE for a value none has */
	public static ConnectState valueOf(int value) {
		for (ConnectState state : values()) {
			if (state.value == value) return state;
		}
		return NONE;
	}
}
