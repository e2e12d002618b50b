// Stand-in for Qt Jambi 4 (headless, see README): QWebView. Keeps the HTML or URL given; nothing is loaded or
// rendered. As in Qt, the page's linkClicked is passed on as the view's linkClicked.
package com.trolltech.qt.webkit;

import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.network.QNetworkRequest;

public class QWebView extends QWidget {
	public final Signal1<QUrl> linkClicked = new Signal1<QUrl>();

	private QWebPage page;
	private String html = "";
	private QUrl url;
	private double zoomFactor = 1.0;

	public QWebView() {
		this(null);
	}

	public QWebView(QWidget parent) {
		super(parent);
	}

	public QWebPage page() {
		if (page == null)
			setPage(new QWebPage(this));
		return page;
	}

	public void setPage(QWebPage page) {
		if (this.page == page)
			return;
		if (this.page != null)
			this.page.linkClicked.disconnect(linkClicked);
		this.page = page;
		if (page != null)
			page.linkClicked.connect(linkClicked);
	}

	public QAction pageAction(QWebPage.WebAction action) {
		return page().action(action);
	}

	public void setHtml(String html) {
		this.html = html == null ? "" : html;
		url = null;
	}

	public void load(QUrl url) {
		this.url = url;
		html = "";
	}

	public void load(QNetworkRequest request) {
		load(request.url());
	}

	public double zoomFactor() {
		return zoomFactor;
	}

	public void setZoomFactor(double factor) {
		zoomFactor = factor;
	}
}
