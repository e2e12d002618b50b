package com.valtanix.testsupport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Test helper: posts articles with fixed message ids to the local INN2 (TLS on localhost:563,
 * AUTHINFO mimo/mimo-test). An article whose id the server already has is not posted again.
 * Uses the JVM trust store (javax.net.ssl.trustStore).
 */
public class NntpPoster {

	public static final String HOST = "localhost";
	public static final int PORT = 563;
	public static final String USER = "mimo";
	public static final String PASSWORD = "mimo-test";

	private final SSLSocket socket;
	private final InputStream in;
	private final OutputStream out;

	public NntpPoster() throws IOException {
		socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(HOST, PORT);
		socket.setSoTimeout(30000);
		in = socket.getInputStream();
		out = socket.getOutputStream();
		expect(readLine(), "20");
		expect(command("AUTHINFO USER " + USER), "381");
		expect(command("AUTHINFO PASS " + PASSWORD), "281");
	}

	/** Posts the article unless the server has its id; returns true when it was posted. */
	public boolean post(String group, String subject, String messageId, byte[] body) throws IOException {
		if (command("STAT " + messageId).startsWith("223")) {
			return false;
		}
		expect(command("POST"), "340");
		ByteArrayOutputStream a = new ByteArrayOutputStream();
		YencEncoder.ascii(a, "From: poster@mimo.test\r\nNewsgroups: " + group + "\r\nSubject: " + subject
				+ "\r\nMessage-ID: " + messageId + "\r\n\r\n");
		// dot-stuffing: a line starting with '.' gets another '.'
		boolean lineStart = true;
		for (byte b : body) {
			if (lineStart && b == '.') {
				a.write('.');
			}
			a.write(b);
			lineStart = b == '\n';
		}
		if (!lineStart) {
			YencEncoder.ascii(a, "\r\n");
		}
		YencEncoder.ascii(a, ".\r\n");
		out.write(a.toByteArray());
		out.flush();
		expect(readLine(), "240");
		return true;
	}

	public void close() throws IOException {
		command("QUIT");
		socket.close();
	}

	private String command(String line) throws IOException {
		out.write((line + "\r\n").getBytes("ISO-8859-1"));
		out.flush();
		return readLine();
	}

	private String readLine() throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	private static void expect(String reply, String code) throws IOException {
		if (!reply.startsWith(code)) {
			throw new IOException("NNTP server replied: " + reply);
		}
	}
}
