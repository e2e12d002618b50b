/*
 * Installed as Qt's message handler, it passes each Qt message to this class's log4j logger: debug
 * as debug, warning as warn, critical as error, fatal as fatal.
 */
package com.valtanix.browser.desktop.alert;

import org.apache.log4j.Logger;

import com.trolltech.qt.core.QMessageHandler;

/**
 * Hands Qt's debug, warning, critical and fatal messages to log4j.
 */
public class QtMessageHandler extends QMessageHandler {

	private static final Logger log = Logger.getLogger(QtMessageHandler.class);

	@Override
	public void debug(String message) {
		log.debug(message);
	}

	@Override
	public void warning(String message) {
		log.warn(message);
	}

	@Override
	public void critical(String message) {
		log.error(message);
	}

	@Override
	public void fatal(String message) {
		log.fatal(message);
	}
}
