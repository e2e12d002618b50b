// Stand-in for Qt Jambi 4 (headless, see README): Utilities. There is no native library to load.
package com.trolltech.qt;

public class Utilities {
	public static void loadQtLibrary(String library) {
	}
}
