// Stand-in for Qt Jambi 4 (headless, see README): QDesktopServices.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QUrl;

public class QDesktopServices {
	/** No desktop to hand the URL to: it is printed ("open url: <url>") and reported as opened. */
	public static boolean openUrl(QUrl url) {
		System.out.println("open url: " + url.toString());
		return true;
	}
}
