package com.valtanix.browser.desktop.widget;

import com.valtanix.Support;
import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.content.FavoriteDownloadSplitter;
import com.valtanix.browser.desktop.content.FavoriteDownloadWidget;
import com.valtanix.browser.desktop.newsgroup.OpenNewsgroupAction;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.valtanix.common.util.AppProperties;
import com.trolltech.qt.core.QByteArray;
import com.trolltech.qt.core.QLocale;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QDesktopServices;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.network.QNetworkRequest;
import com.trolltech.qt.webkit.QWebPage;
import com.trolltech.qt.webkit.QWebView;

import java.io.IOException;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class HelloBrowserWidget extends DisplayComponent {

	private static final Logger log = Logger.getLogger(HelloBrowserWidget.class);

	private static final String NNTP_SCHEME = "nntp://";
	
	private final QWebView webView;

	private final FavoriteDownloadSplitter favoritesPanelSplitter;

	private final FavoriteDownloadWidget favoriteWidget;

	public static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetService.StyleSheetBundle.CONTENT);

	private class HelloWebPage extends QWebPage implements SignalManager {

		public HelloWebPage(QObject parent) {
			super(parent);
			// With external links delegated, clicking such a link emits linkClicked instead of
			// navigating inside the page, which is what lets onLinkClicked route it.
			this.setLinkDelegationPolicy(QWebPage.LinkDelegationPolicy.DelegateExternalLinks);
			connectSignals();
		}

		public void connectSignals() {
			linkClicked.connect(this, "onLinkClicked(QUrl)");
		}

		public void disconnectSignals() {
			linkClicked.disconnect(this, "onLinkClicked(QUrl)");
		}

		/**
		 * Disconnects the slot before the base disposal runs, so no link click reaches this object
		 * once it is being torn down.
		 */
		@Override
		protected void disposed() {
			disconnectSignals();
			super.disposed();
		}

		@SuppressWarnings("unused")
		private void onLinkClicked(QUrl url) {
			log.info("Link clicked " + url);
			String urlString = url.toString();
			if (StringUtils.startsWithIgnoreCase(urlString, NNTP_SCHEME) == true) {
				String groupName = urlString.substring(NNTP_SCHEME.length());
				OpenNewsgroupAction action = new OpenNewsgroupAction(
						BrowserMainWindow.getMainWindowOf(this), groupName);
				Browser.getInstance().getActionProcessor().processAction(action);
			} else {
				// Any scheme other than nntp, such as http or mailto, is handed to the operating
				// system's default handler.
				QDesktopServices.openUrl(url);
			}
		}

	}

	public HelloBrowserWidget() {
		super();
		this.setObjectName("helloBrowserWidget");
		this.setStyleSheet(STYLESHEET);

		// These fields are final and must exist before buildUI, which places them in the splitter.
		this.favoriteWidget = new FavoriteDownloadWidget(this);
		this.favoritesPanelSplitter = new FavoriteDownloadSplitter(this);

		this.webView = new QWebView(this);
		buildUI();
	}

	public void buildUI() {
		QHBoxLayout layout = new QHBoxLayout();

		// Favorite widget setup
		favoriteWidget.setMinimumWidth(0);
		// A zero minimum width combined with a collapsible splitter lets the user drag the
		// favourites panel fully shut.
		favoriteWidget.setSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Expanding);

		// Splitter setup
		favoritesPanelSplitter.setChildrenCollapsible(true);
		favoritesPanelSplitter.setOpaqueResize(true);
		favoritesPanelSplitter.setOrientation(Qt.Orientation.Horizontal);
		favoritesPanelSplitter.addWidget(favoriteWidget);
		favoritesPanelSplitter.setStretchFactor(0, 1);

		layout.setContentsMargins(0, 0, 0, 0);
		layout.setMargin(0);
		layout.addWidget(favoritesPanelSplitter);

		setLayout(layout);

		QFrame webViewFrame = new QFrame() {
			@Override
			public QSize sizeHint() {
				// Set this to avoid collapsing
				return new QSize(1000, -1);
			}

		};
		// Here for use by css
		webViewFrame.setObjectName("helloBrowserWidgetWebViewFrame");
		webViewFrame.setStyleSheet(STYLESHEET);

		QVBoxLayout hlayout = new QVBoxLayout();
		webViewFrame.setLayout(hlayout);

		hlayout.setContentsMargins(0, 0, 0, 0);
		hlayout.setMargin(0);
		hlayout.setWidgetSpacing(0);

		favoritesPanelSplitter.addWidget(webViewFrame);
		// Stretch factors 1 and 4 send four fifths of any extra width to the web view frame and
		// one fifth to the favourites panel.
		favoritesPanelSplitter.setStretchFactor(1, 4);

		// The page is parented to the view, so it is disposed together with the view.
		HelloWebPage helloPage = new HelloWebPage(webView);
		webView.setPage(helloPage);
		webView.setAcceptDrops(false);
		webView.setContextMenuPolicy(Qt.ContextMenuPolicy.NoContextMenu);
		Locale locale = CoreServicesProviderImpl.get().getUserConfigurationService()
				.getPersistedLocale();

		// Only the language code is passed on; the country part of the persisted locale is
		// dropped.
		webView.setLocale(new QLocale(locale.getLanguage()));
		String hello = Browser.getWelcomeURL();
		if (hello != null) {
			if (!hello.contains("?")) {
				hello = String.format("%s?version=%s", hello, Support.getMimoVersion());
			}
		} else {
			try {
				hello = String.format(AppProperties.getInstance().getProperty("valtanixWebsite"),
						Support.getMimoVersion());
			} catch (IOException e) {
				e.printStackTrace();
				hello = String.format("http://www.newsreader.example/app?version=%s",
						Support.getMimoVersion());
			}
		}
		QUrl url = new QUrl(hello);
		QNetworkRequest networkRequest = new QNetworkRequest(url);
		// The raw headers send the same language code as the view's locale, plus a fixed
		// user-agent string.
		networkRequest.setRawHeader(new QByteArray("ACCEPT-LANGUAGE"),
				new QByteArray(locale.getLanguage()));
		networkRequest.setRawHeader(new QByteArray("USER-AGENT"), new QByteArray("mimo"));
		webView.load(networkRequest);

		// The view is added to the frame only after the load has been started; the frame's layout
		// then places it with no margins or spacing.
		hlayout.addWidget(webView);
	}

}
