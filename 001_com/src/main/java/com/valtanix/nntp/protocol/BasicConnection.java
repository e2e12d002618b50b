/*
 * Runs one plain TCP connection to an NNTP server on top of the commons-net socket client.
 * connect() opens the socket, and _connectAction_ then builds the text streams, tells the handler,
 * and starts a worker thread. That thread reads lines and passes each to the handler until the
 * stream ends or shutdown is requested, then closes the socket and calls onDisconnect. Input is
 * ISO-8859-1, so one char is one byte, and read and write counts go to accumulators that raise
 * measurement events. decompressOn rewinds the raw stream to just past the last consumed line and
 * continues reading through an inflater.
 */
package com.valtanix.nntp.protocol;

import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.common.event.EventSupport;
import com.valtanix.common.event.SimpleEventSupport;
import com.valtanix.common.io.MeasuringReader;
import com.valtanix.common.io.MeasuringWriter;
import com.valtanix.common.io.ThrottlingFilter;
import com.valtanix.common.metrics.MeasurementCollector;
import com.valtanix.common.metrics.MeasurementEvent;
import com.valtanix.common.metrics.MeasurementEventFactory;
import com.valtanix.common.metrics.MeasurementSupport;
import com.valtanix.common.metrics.SimpleAccumulator;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.zip.InflaterInputStream;

import org.apache.commons.net.SocketClient;
import org.apache.log4j.Logger;

public class BasicConnection extends SocketClient implements Connection {
    public static final int DEFAULT_PORT = 119;
    /**
     * Threshold passed to each SimpleAccumulator that builds read and write measurement events.
     */
    private static final int MEASUREMENT_EVENT_THRESHOLD_BYTES = 50;
    protected static final int READ_BUFFER_SIZE = 65536; // How much we suck at once from the server
    
    private static final Logger log = Logger.getLogger(BasicConnection.class);

    private final String host;
    private final int port;
    /**
     * Shows up in the worker thread's name as "<id>-<thread id>".
     */
    private final int id; // Used to identify the connection on threads.

    /**
     * Created anew on each connect; it is null before that, so disconnect() does nothing then.
     */
    private ConnectionWorker worker;
    
    /**
     * Marks its position before every read, so that bytes read ahead but not yet consumed as
     * lines can be replayed when the connection switches to decompressed mode.
     */
    private MovingMarkBufferedInputStream in;
    private InputStreamReader inReader;
    /**
     * Replaced by decompressOn; the worker reads this field again for every line, so a new reader
     * is used from the next readLine on.
     */
    private MarkingBufferedReader reader;
    private OutputStream out;
    private OutputStreamWriter outWriter;
    private BufferedWriter writer;

    /**
     * Must be set before connect(): the connect error paths and _connectAction_ call it without a
     * null check.
     */
    protected ConnectionHandler connectionHandler;

    private final EventSupport eventSupport = new SimpleEventSupport();

    private final MeasurementEventFactory inputEventFactory;
    private final MeasurementEventFactory outputEventFactory;
    private SimpleAccumulator inputAccumulator;
    private SimpleAccumulator outputAccumulator;
	/**
	 * When a command's text starts with this, only this prefix is logged, so the password never
	 * reaches the debug log; the server still gets the full line.
	 */
	private static final String AUTHINFO_PASS = "AUTHINFO PASS";

    private final MeasurementSupport measurementSupport;

    /**
     * Opens no socket; it only sets up measurement support and the factories that tag read and
     * write events with this connection.
     */
    public BasicConnection(String hostname, int port, int id) {
        setDefaultPort(DEFAULT_PORT);
        this.host = hostname;
        this.port = port;
        this.id = id;
        measurementSupport = new MeasurementSupport();
        measurementSupport.collectMeasurementsFrom(this);
        inputEventFactory = new MeasurementEventFactory() {
            public MeasurementEvent createMeasurementEvent(long count) {
                return new ReadMeasurementEvent(BasicConnection.this, count);
            }
        };
        outputEventFactory = new MeasurementEventFactory() {
            public MeasurementEvent createMeasurementEvent(long count) {
                return new WriteMeasurementEvent(BasicConnection.this, count);
            }
        };
    }
    
    public MeasurementCollector getMeasurementCollector() {
        return measurementSupport;
    }

    /**
     * Failures are not thrown: they are logged and handed to the handler's onException. The 330000
     * ms read timeout makes a stalled read end with SocketTimeoutException in the worker.
     */
    public void connect() {
        log.debug("Connecting NNTP connection");
        try {
            super.connect(host, port);
            super.setSoTimeout(330000); // 5-1/2 minute socket timeout
        } catch (SocketException ex) {
            log.error("Error connecting NNTP connection", ex);
            connectionHandler.onException(ex);
        } catch (IOException ex) {
            log.error("Error connecting NNTP connection", ex);
            connectionHandler.onException(ex);
        }
    }

    @Override
    public void disconnect() {
        log.debug("Disconnecting NNTP connection");
        if (worker != null) {
            worker.shutdown();
        }
    }

    public void setConnectionHandler(ConnectionHandler connectionHandler) {
        this.connectionHandler = connectionHandler;
    }

    @Override
    protected void _connectAction_() throws IOException {
        super._connectAction_();
        in = new MovingMarkBufferedInputStream(_input_, READ_BUFFER_SIZE);
        out = _output_;
        reader = wrap(in);
        writer = wrap(out);
        connectionHandler.onConnect();
        worker = new ConnectionWorker();
        worker.start();
    }

    String getOutputEncoding() {
        String encoding = null;
        if (outWriter != null) {
            encoding = outWriter.getEncoding();
        }
        return encoding;
    }

    String getInputEncoding() {
        String encoding = null;
        if (inReader != null) {
            encoding = inReader.getEncoding();
        }
        return encoding;
    }

    /**
     * Builds raw bytes, then ThrottlingFilter, then an ISO-8859-1 decoder, then a MeasuringReader
     * counting into a fresh accumulator, then a line reader with an 8192-char buffer (65536 / 8).
     * The fresh accumulator means getBytesTransferred restarts from zero after each wrap.
     */
    private MarkingBufferedReader wrap(InputStream in) {
        try {
            inReader = new InputStreamReader(new ThrottlingFilter(in), "ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            log.error("Unsupported input stream reader encoding", ex);
        }
        inputAccumulator = new SimpleAccumulator(this, inputEventFactory, MEASUREMENT_EVENT_THRESHOLD_BYTES);
        MeasuringReader measuringReader = new MeasuringReader(inReader, inputAccumulator);
        return new MarkingBufferedReader(measuringReader, READ_BUFFER_SIZE / 8);
    }

    /**
     * Same layering for output: an ISO-8859-1 writer, then a counting writer with its own
     * accumulator, then a default-size buffer.
     */
    private BufferedWriter wrap(OutputStream out) {
        try {
            outWriter = new OutputStreamWriter(out, "ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            log.error("Unsupported output stream reader encoding", ex);
        }
        outputAccumulator = new SimpleAccumulator(this, outputEventFactory,
                MEASUREMENT_EVENT_THRESHOLD_BYTES);
        MeasuringWriter measuringWriter = new MeasuringWriter(outWriter, outputAccumulator);
        return new BufferedWriter(measuringWriter);
    }

    public void sendCommand(NNTPCommand command) throws ConnectionDroppedException {
        if (log.isDebugEnabled()) {
			if (command != null && command.toString().startsWith(AUTHINFO_PASS)) {
				log.debug("Sending NNTP Command: " + AUTHINFO_PASS);
			} else {
				log.debug("Sending NNTP Command: " + command);
			}
        }
        sendToServer(command.toString());
    }

    /**
     * Unlike sendCommand, a dropped connection here is only logged, so callers get no sign of the
     * failure.
     */
    public void sendData(String data) {
        if (log.isDebugEnabled()) {
            log.debug("Sending data: " + data);
        }
        try {
            sendToServer(data);
        } catch (ConnectionDroppedException ex) {
            // Nothing actionable here, so the exception is only logged.
            log.error("sendData captured ConnectionDroppedException, and then silently discarded it!", ex);
        }
    }

    /**
     * Appends CRLF and flushes each line so it leaves at once. SocketException is wrapped without
     * logging, other IOExceptions are logged and then wrapped; both become the unchecked
     * ConnectionDroppedException.
     */
    private void sendToServer(String cmd) throws ConnectionDroppedException {
        try {
            writer.write(cmd + "\r\n");
            writer.flush();
        } catch (SocketException ex) {
            throw new ConnectionDroppedException(ex);
        } catch (IOException ex) {
            log.error("Error sending command on NNTP connection.", ex);
            throw new ConnectionDroppedException(ex);
        }
    }

    protected BufferedReader getReader() {
        return reader;
    }

    /**
     * Counts input chars through the current accumulator only; 0 before the first connect.
     */
    public long getBytesTransferred() {
        return inputAccumulator == null ? 0 : inputAccumulator.getAccumulatedTotal();
    }

    public void registerListener(EventListener listener) {
        eventSupport.registerListener(listener, this);
    }

    public void unregisterListener(EventListener listener) {
        eventSupport.unregisterListener(listener, this);
    }

    public void raiseEvent(Event evt) {
        eventSupport.raiseEvent(evt);
    }

    private class ConnectionWorker implements Runnable {

        /**
         * Written by the caller's thread in shutdown and read by the worker thread.
         */
        private volatile boolean isShutdown = false;
        private Thread workerThread;

        public ConnectionWorker() {
        }

        /**
         * Exceptions after shutdown are expected, because the socket was closed under readLine, so
         * they are not reported; a timeout is reported in every case. After the loop the socket is
         * closed and onDisconnect is called, but onDisconnect is skipped if closing throws.
         */
        public void run() {
            String line;
            try {
                line = reader.readLine();
                // The shutdown check comes before dispatch, so a line read after shutdown is
                // dropped.
                while (!isShutdown && null != line) {
                    connectionHandler.onMessage(line);
                    line = reader.readLine();
                }
            } catch (SocketTimeoutException ex) {
                log.info("Socket timed out");
                connectionHandler.onException(ex);
            } catch (Exception ex) {
                if (!isShutdown) {
                    //if shutdown is false then we're going away because something bad happened, log it.
                	log.error(String.format("Error reading data from NNTP connection: %s", ex.getMessage()));
                    connectionHandler.onException(ex);
                }
            }

            try {
                log.info("Disconnecting socket");
                BasicConnection.super.disconnect();
                connectionHandler.onDisconnect();
            } catch (IOException ex) {
                log.error(ex);
            }

            if (isShutdown) {
                log.debug("Connection shutdown, worker stopped.");
            }
        }

        public void start() {
            workerThread = new Thread(this);
            // For example, id 3 on thread 17 gives "NNTP Connection 3-17"; the thread is
            // non-daemon, so it keeps the JVM alive until the worker ends.
            workerThread.setName(String.format("NNTP Connection %d-%d", id, workerThread.getId()));
            workerThread.setDaemon(false);
            workerThread.start();
        }

        public void shutdown() {
            this.isShutdown = true;
            try {
                // Closing the socket unblocks the worker's pending readLine.
                BasicConnection.super.disconnect();
            } catch (IOException e) {}
        }
    }

    public void decompressOn(boolean on) throws IOException {
        // Rewind the raw stream to just after the last line actually consumed.
        reader.moveInputStreamMark();
        InflaterInputStream decompressor = new InflaterInputStream(in) {
            @Override
            public void close() throws IOException {
                inf.end(); // Release the inflater without closing the shared underlying stream.
            }
        };
        // Reads inflated data first; when the compressed stream ends, reading goes on with the
        // plain bytes that follow. wrap also replaces inReader and the input accumulator.
        reader = wrap(new SequenceInputStream(decompressor, in));
    }

    @Override
    public String toString() {
        return "basic";
    }

    /**
     * Bytes of lines returned since the last raw read, counting 2 for each CRLF; reset at every
     * raw read and used by moveInputStreamMark.
     */
    int readForReal = 0;

    private class MovingMarkBufferedInputStream extends BufferedInputStream {
        public MovingMarkBufferedInputStream(InputStream in, int size) {
            super(in, size);
        }

        public MovingMarkBufferedInputStream(InputStream in) {
            super(in);
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            mark(8192); // Set before every read so we can move this and do stateful read ahead later.
            // Starts the count again so it covers only lines taken after this mark.
            readForReal = 0;
            return super.read(b, off, len);
        }

    }

    private class MarkingBufferedReader extends BufferedReader {
        public MarkingBufferedReader(Reader in, int sz) {
            super(in, sz);
        }

        public MarkingBufferedReader(Reader in) {
            super(in);
        }

        @Override
        public String readLine() throws IOException {
            String line = super.readLine();
            if (line != null) {
                // For example, "200 ok" adds 6 + 2 = 8; a line ending in a bare LF would count one
                // byte too many.
                readForReal += line.length() + 2/*this is assuming CRLF line endings*/;
            }
            return line;
        }

        public void moveInputStreamMark() throws IOException {
            // BufferedInputStream.reset throws IOException if more than the 8192-byte mark limit
            // has been read past the mark.
            in.reset();
            in.skip(readForReal);
        }
    }

    /**
     * Null until a socket exists; getHostName may do a reverse DNS lookup.
     */
    public ConnectionInfo getConnectionInfo() {
        if (_socket_ == null) {
            return null;
        } else {
            return new ConnectionInfo(getLocalPort(), getRemoteAddress().getHostName(), getRemotePort());
        }

    }

    public boolean isSSL() {
    	return false;
    }
}
