// Stand-in for the Facebook SDK's old com.facebook.android.Facebook: the app only declares a
// field of it, so it is empty.
package com.facebook.android;

import java.io.Serializable;

public class Facebook implements Serializable {

	private static final long serialVersionUID = 1L;
}
