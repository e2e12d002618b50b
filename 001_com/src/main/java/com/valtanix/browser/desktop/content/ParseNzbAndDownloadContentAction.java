/*
 * Gets an NZB file and queues it for download. The file is either given to the constructor or
 * picked by the user in a dialog that opens in the remembered NZB directory. Once the name passes
 * the extension check, its folder is remembered and the download panel is opened. A task on the
 * scheduled executor then reads the file's bytes into memory and requests an INDEXED_DOWNLOAD_FILE
 * job. If the extension check fails or reading throws, a warning naming the file is shown on the
 * GUI thread.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.content.binary.FileType;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.download.OpenDownloadPanelAction;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.filedownload.FileDownloadJobParameters;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QMessageBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ParseNzbAndDownloadContentAction extends BaseAction {

	private static final Logger log = Logger.getLogger(ParseNzbAndDownloadContentAction.class);

	private final BrowserMainWindow mainWindow;
	/**
	 * Null means the user is asked in execute; once set, the background task and indicateFailure
	 * read it.
	 */
	private File nzbFile;

	public ParseNzbAndDownloadContentAction(BrowserMainWindow mainWindow) {
		this(mainWindow, null);
	}

	public ParseNzbAndDownloadContentAction(BrowserMainWindow mainWindow, File nzbFile) {
		this.mainWindow = mainWindow;
		this.nzbFile = nzbFile;
	}

	@Override
	public void execute() {

		if (nzbFile == null) {
			log.debug("nzbFile is null");
			File nzbDirectory = Browser.getInstance().getNzbDirectory();
			log.debug("going to look in " + nzbDirectory.getAbsolutePath());

			QFileDialog findDialog = new QFileDialog(mainWindow,
					DisplayMessageService.getString(DisplayMessageService.Bundle.CONTENT, "fileBrowseText"),
					nzbDirectory.getAbsolutePath(), "*."+FileType.NZB.getDefaultExtension());
			findDialog.setFileMode(QFileDialog.FileMode.ExistingFile);

			int result = findDialog.exec();
			String nzbFilename = null;
			// On cancel nzbFilename stays null, so the isNotBlank check below fails and the action
			// ends quietly with no warning.
			if (QDialog.DialogCode.Accepted.value() == result) {
				
				// ExistingFile mode allows a single existing file, so the first entry is the
				// chosen one.
				nzbFilename = findDialog.selectedFiles().iterator().next();

				log.debug("Found an nzb with backup method for filename " + nzbFilename);

			}
			else {
				log.debug("User cancelled.");
			}

			log.debug("checking on file " + nzbFilename);

			// A name that is blank or fails the NZB match leaves nzbFile null, and nothing further
			// happens.
			if (StringUtils.isNotBlank(nzbFilename) && FileType.NZB.filenameMatches(nzbFilename)) {
				nzbFile = new File(nzbFilename);
				log.debug("found an nzb with name " + nzbFilename);
				parseNzbAndDownloadContents();
			}

		} else {
			parseNzbAndDownloadContents();
		}
	}

	private void parseNzbAndDownloadContents() {

		log.debug("parsing nzb and then downloading contents");

		// Files given to the constructor skip the dialog's filter, so for them this suffix test is
		// the only check; a mismatch shows the warning instead.
		if (nzbFile.getName().endsWith("."+FileType.NZB.getDefaultExtension())) {
			log.debug("setting nzb directory to " + nzbFile.getParentFile());
			// Remembers the folder so the next file dialog opens where this NZB was found.
			Browser.getInstance().setNzbDirectory(nzbFile.getParentFile());
			
			// Failures to open the panel are logged and swallowed so the download request below
			// still goes ahead.
			try {
				// make sure the download panel is open so we can see what's happening
				Browser.getInstance().getActionProcessor().processAction(
						new OpenDownloadPanelAction(mainWindow));
			} catch (Error e) {
				log.error("Failed to open download pane; continuing with NZB download", e);
			} catch (RuntimeException e) {
				log.error("Failed to open download pane; continuing with NZB download", e);
			}

			
			CoreServicesProviderImpl.get().getScheduledExecutor().execute(new Runnable() {
				public void run() {
				
					// Set true only after requestJob returns; an IOException or Error caught below
					// leaves it false and brings up the warning.
					boolean stepSucceeded = false;
					try {
						log.info(String.format("Reading %d byte nzb file into memory.", nzbFile.length()));
						FileInputStream nzbStream = new FileInputStream(nzbFile);
						// The buffer is sized from the file length, cast to int, and filled by one
						// read call.
						byte[] nzbData = new byte[(int) nzbFile.length()];
						try {
							nzbStream.read(nzbData);
						} finally {
							// Closes the stream whether or not the read throws.
							nzbStream.close();
						}
	
						WorkEngineController.getActiveJobService().requestJob(JobType.INDEXED_DOWNLOAD_FILE, new FileDownloadJobParameters(nzbData, nzbFile.getAbsolutePath()));
						stepSucceeded = true;
					} catch (IOException e) {
						log.error("An IO exception has occurred", e);
						// FALL THROUGH
					}
					catch (Error e)
					{
						log.error("Unexpected Error Condition", e);
					}
					if (!stepSucceeded) {
						indicateFailure();
					}
				}
			});
		} else {
			indicateFailure();
		}
	}

	private void indicateFailure() {

		// Both strings are looked up on the calling thread, which may be the executor thread; only
		// the message box is handed to the GUI thread, where Qt widgets must be used.
		final String invalidNzbTitle = DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "invalidNzbTitle");
		final String invalidNzbText = DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "invalidNzbText", nzbFile.getAbsolutePath());
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
			public void run() {
				QMessageBox.warning(mainWindow, invalidNzbTitle, invalidNzbText);
			}
		});
	}
}
