// Stand-in for Qt Jambi 4 (headless, see README): QtEnumerator.
package com.trolltech.qt;

public interface QtEnumerator {
	int value();
}
