/*
 * Keeps one shared snapshot of the Usenet connection state (connected, SSL active, compression
 * supported, error) and tells the GUI when it changes. The single instance subscribes to
 * connection-started events on the event bus. On each event it re-reads the set of live NNTP
 * connections from the work engine instead of using the event's contents. The setters mark the
 * model dirty only when a value actually flips, so dataChanged is emitted on the GUI thread only
 * after a real change. Listeners then read the getters.
 */
package com.valtanix.browser.desktop.nntp;

import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.workengine.WorkEngineInfo;
import com.valtanix.workengine.event.events.NntpConnectionStartedEvent;
import com.valtanix.workengine.worker.nntp.NntpConnection;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QObject;

import java.util.Set;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

/**
 * Provides and maintains current state of connection to remote Usenet server.
 */
public class ConnectionInfoModel extends QObject {

    private static final Logger log = Logger.getLogger(ConnectionInfoModel.class);

    /**
     * Created when the class loads, and the constructor takes the first snapshot, so the model
     * already holds the current state before any widget reads it.
     */
    private static ConnectionInfoModel instance = new ConnectionInfoModel();

    public QSignalEmitter.Signal0 dataChanged = new QSignalEmitter.Signal0();

    /**
     * Volatile because the event-bus thread writes these flags while the GUI thread reads them
     * through the getters.
     */
    private volatile boolean compressionSupported = false;
    private volatile boolean isConnected = false;
    private volatile boolean isSslActive = false;
    private volatile boolean isError = false;

    /**
     * Set by any setter whose value changed during one updateModel pass, and cleared by
     * updateModel before it schedules the signal.
     */
    private volatile boolean isDirty = false;

    private ConnectionInfoModel() {
        // Registers the @EventSubscriber method below with the event bus, so later
        // connection-started events call updateModel.
        AnnotationProcessor.process(this);
        // With no connections, all flags stay false and nothing is emitted. With a live
        // connection, setConnected(true) flips the dirty flag and an initial dataChanged is
        // posted.
        updateModel();
    }

    public static ConnectionInfoModel getInstance() {
        return instance;
    }

    @EventSubscriber(eventClass=NntpConnectionStartedEvent.class)
    public void onNntpConnectionStartedEvent(NntpConnectionStartedEvent event) {
        updateModel();
    }

    private void updateModel() {

        Set<NntpConnection> connections = WorkEngineInfo.getInstance().getNntpConnections();
        if (connections.isEmpty()) {
            setConnected(false);
            setSslActive(false);
            setCompressionSupported(false);
        } else {
            setConnected(true);
            // Only the first connection in the set's iteration order decides the SSL and
            // compression flags, so with several mixed connections the reported values depend on
            // that order.
            NntpConnection connection = connections.iterator().next();
            setSslActive(connection.isSSL());
            setCompressionSupported(connection.isCompressionSupported());
        }

        if (isDirty) {
            log.info("Model Changed");
            // Cleared before the emit is posted, so changes made by the next update are tracked on
            // their own.
            isDirty = false;
            // Deferred to the GUI thread because slots connected to dataChanged repaint Qt
            // widgets.
            ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
                public void run() {
                    dataChanged.emit();
                }
            });
        }
    }

    private void setConnected(boolean connected) {
        if (isConnected != connected) {
            isConnected = connected;
            isDirty = true;
        }
    }

    private void setSslActive(boolean sslActive) {
        if (isSslActive != sslActive) {
            isSslActive = sslActive;
            isDirty = true;
        }
    }

    private void setCompressionSupported(boolean compressionSupported) {
        if (this.compressionSupported != compressionSupported) {
            this.compressionSupported = compressionSupported;
            isDirty = true;
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isCompressionSupported() {
        return compressionSupported;
    }

    public boolean isSslActive() {
        return isSslActive;
    }

    public boolean isError() {
        return isError;
    }
}
