// Stand-in for Qt Jambi 4 (headless, see README): QNativePointer (a token; an object has one until it is disposed).
package com.trolltech.qt;

public class QNativePointer {
}
