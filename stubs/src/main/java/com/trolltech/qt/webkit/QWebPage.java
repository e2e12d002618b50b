// Stand-in for Qt Jambi 4 (headless, see README): QWebPage. Nothing is loaded or rendered.
package com.trolltech.qt.webkit;

import java.util.EnumMap;
import java.util.Map;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.gui.QAction;

/**
 * The page itself never emits linkClicked or linkHovered, and the delegation policy changes
 * nothing, unlike Qt, which acts on link clicks.
 */
public class QWebPage extends QObject {
	public enum LinkDelegationPolicy implements QtEnumerator {
		DontDelegateLinks(0), DelegateExternalLinks(1), DelegateAllLinks(2);

		private final int value;

		LinkDelegationPolicy(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static LinkDelegationPolicy resolve(int value) {
			for (LinkDelegationPolicy e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("QWebPage.LinkDelegationPolicy " + value);
		}
	}

	public enum WebAction implements QtEnumerator {
		NoWebAction(-1), OpenLink(0), OpenLinkInNewWindow(1), OpenFrameInNewWindow(2), DownloadLinkToDisk(3),
		CopyLinkToClipboard(4), OpenImageInNewWindow(5), DownloadImageToDisk(6), CopyImageToClipboard(7), Back(8),
		Forward(9), Stop(10), Reload(11);

		private final int value;

		WebAction(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static WebAction resolve(int value) {
			for (WebAction e : values()) {
				if (e.value == value)
					return e;
			}
			throw new IllegalArgumentException("QWebPage.WebAction " + value);
		}
	}

	public final Signal1<QUrl> linkClicked = new Signal1<QUrl>();
	public final Signal3<String, String, String> linkHovered = new Signal3<String, String, String>();

	private final Map<WebAction, QAction> actions = new EnumMap<WebAction, QAction>(WebAction.class);
	private LinkDelegationPolicy linkDelegationPolicy = LinkDelegationPolicy.DontDelegateLinks;

	public QWebPage(QObject parent) {
		super(parent);
	}

	public void setLinkDelegationPolicy(LinkDelegationPolicy policy) {
		linkDelegationPolicy = policy;
	}

	/** The page's action for a web action, made on first use. */
	QAction action(WebAction action) {
		// Unlike Qt, each action is a bare QAction without text, and the page never reacts when it
		// is triggered.
		if (!actions.containsKey(action))
			actions.put(action, new QAction(this));
		return actions.get(action);
	}
}
