// Stand-in for Qt Jambi 4 (headless, see README): QNetworkRequest.
package com.trolltech.qt.network;

import java.util.LinkedHashMap;
import java.util.Map;

import com.trolltech.qt.core.QByteArray;
import com.trolltech.qt.core.QUrl;

/**
 * Holds a URL and raw headers; unlike Qt, headers can't be read back.
 */
public class QNetworkRequest {
	private final QUrl url;
	private final Map<QByteArray, QByteArray> rawHeaders = new LinkedHashMap<QByteArray, QByteArray>();

	public QNetworkRequest(QUrl url) {
		this.url = url;
	}

	public QUrl url() {
		return url;
	}

	public void setRawHeader(QByteArray headerName, QByteArray value) {
		rawHeaders.put(headerName, value);
	}
}
