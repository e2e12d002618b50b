// Stand-in for Qt Jambi 4 (headless, see README): QMimeData (URLs only).
package com.trolltech.qt.core;

import java.util.ArrayList;
import java.util.List;

public class QMimeData extends QObject {
	private List<QUrl> urls = new ArrayList<QUrl>();

	public final boolean hasUrls() {
		return !urls.isEmpty();
	}

	public final List<QUrl> urls() {
		return new ArrayList<QUrl>(urls);
	}

	public final void setUrls(List<QUrl> urls) {
		this.urls = new ArrayList<QUrl>(urls);
	}
}
