package com.valtanix.browser.desktop.uiaction.base;

import com.valtanix.browser.desktop.uiaction.ActionProcessor;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QIcon;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Proxies events and processes them through the interception mechanism of the application.
 * Wraps all content submission to the application, including menu items, toolbars, and buttons.
 * <p/>
 * {@link com.valtanix.browser.desktop.uiaction.base.Action}s can be "chained" together,
 * but do not by default submit their inner actions--this is explicitly
 * done because inner actions usually need to be shaped/modified/represented at the
 * time they are invoked. By default, clients get top-level wiring, but diving down into more
 * specific events is always possible.
 */
public class DelegatingAction extends QAction implements SignalManager {

	private static final Logger log = Logger.getLogger(DelegatingAction.class);
	private static final Pattern JAR_PATTERN = Pattern.compile("jar:file:.*!/(.*)");

    private final ActionProcessor actionProcessor;
    private final com.valtanix.browser.desktop.uiaction.base.Action delegate;

    public DelegatingAction(QObject parent, ActionProcessor actionProcessor, com.valtanix.browser.desktop.uiaction.base.Action delegate) {
        super(parent);
        this.actionProcessor = actionProcessor;
        this.delegate = delegate;

        setText(delegate.getLabel());
        setToolTip(delegate.getDescription());
        setShortcut(delegate.getKeyboardShortcut());

        if(delegate.getIconImage() != null) {
	        try {
		        URI uri = delegate.getIconImage().toURI();
		        Matcher matcher = JAR_PATTERN.matcher(uri.toString());
		        QIcon icon;
		        if (matcher.matches()) {
			        icon = new QIcon("classpath:" + matcher.group(1));
		        } else {
			        File file = new File(uri);
			        icon = new QIcon(file.getPath());
		        }
				setIcon(icon);
	        } catch (URISyntaxException e) {
		        log.error("Unable to find icon file " + delegate.getIconImage().toString());
	        }

        }
        connectSignals();
    }

    @Override
    public void connectSignals() {
        triggered.connect(this, "submitAction(Boolean)");
    }

    @Override
    public void disconnectSignals() {
        triggered.disconnect(this, "submitAction(Boolean)");
    }

    /**
     * Processes the delegate action through the action processor when this action is triggered.
     */
    private void submitAction(Boolean b) {
        actionProcessor.processAction(delegate);
    }

    @Override
    protected void disposed() {
        disconnectSignals();
        super.disposed();
    }
}
