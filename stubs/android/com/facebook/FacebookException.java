// Stand-in for the Facebook SDK 3.x FacebookException: an unchecked error from the sign-in
// service.
package com.facebook;

public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookException() {
	}

	public FacebookException(String message) {
		super(message);
	}
}
