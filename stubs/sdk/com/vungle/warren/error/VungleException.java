// Stand-in for the Vungle SDK's VungleException: an error with a code.
package com.vungle.warren.error;

public class VungleException extends Exception {

	private final int code;

	public VungleException(int code) {
		super("Vungle error " + code);
		this.code = code;
	}

	public int getExceptionCode() {
		return code;
	}
}
