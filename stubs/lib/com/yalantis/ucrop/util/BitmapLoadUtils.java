// Replacement of uCrop's BitmapLoadUtils (not the library itself): only close.
package com.yalantis.ucrop.util;

import java.io.Closeable;
import java.io.IOException;

public class BitmapLoadUtils {

	/** Closes c if there is one, ignoring a failure to close. */
	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// Nothing more to release.
			}
		}
	}
}
