// Stand-in for the Facebook SDK 3.x FacebookOperationCanceledException: the user (or here, the
// missing sign-in setting) cancelled the operation.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	private static final long serialVersionUID = 1L;

	public FacebookOperationCanceledException() {
	}

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
