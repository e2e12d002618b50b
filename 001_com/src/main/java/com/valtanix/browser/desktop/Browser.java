package com.valtanix.browser.desktop;

import com.valtanix.Support;
import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.LoggingManager;
import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.content.binary.FileType;
import com.valtanix.browser.desktop.alert.AlertManager;
import com.valtanix.browser.desktop.alert.QtMessageHandler;
import com.valtanix.browser.desktop.configuration.ConfigurationWindow;
import com.valtanix.browser.desktop.content.ParseNzbAndDownloadContentAction;
import com.valtanix.browser.desktop.download.FileDownloadTableModel;
import com.valtanix.browser.desktop.platform.MacOSXPlatform;
import com.valtanix.browser.desktop.platform.PlatformProvider;
import com.valtanix.browser.desktop.platform.WindowsPlatform;
import com.valtanix.browser.desktop.uiaction.ActionProcessor;
import com.valtanix.browser.desktop.uiaction.SimpleActionProcessor;
import com.valtanix.browser.desktop.util.Splash;
import com.valtanix.browser.desktop.util.ThreadUtils;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.event.events.BrowserCoreStartupEvent;
import com.valtanix.browser.startup.LicenseVerifier;
import com.valtanix.browser.startup.LicenseVerifyResult;
import com.valtanix.nntp.model.UserCredentials;
import com.valtanix.rmi.MimoRMIService;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobType;
import com.trolltech.qt.Utilities;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QMessageHandler;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDesktopServices;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPixmap;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;
import org.springframework.beans.factory.BeanCreationException;

/**
 * Process-wide singleton. main handles arguments, the startup files and the RMI single-instance
 * check, then run starts Qt and blocks in the event loop until shutdown calls System.exit.
 */
public class Browser extends QObject implements MainApplication, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Static fields initialize in textual order, so log is still null while this instance is
	 * built; the constructor and field initializers must not log.
	 */
	private static final Browser browser = new Browser();

	private static final Logger log = Logger.getLogger(Browser.class);

	private Locale currentLocale;

	private AlertManager alertManager;

	/**
	 * Reads and writes go through the AtomicReference so a value set on one thread is seen by
	 * readers on another.
	 */
	private AtomicReference<File> nzbDirectory = new AtomicReference<File>();

	private BrowserMainWindow mainWindow;

	private ConfigurationWindow configWindow;

	private final ActionProcessor actionProcessor = new SimpleActionProcessor();

	private int preferredFontDelta = 0;

	/**
	 * Stays null until init runs on the GUI thread.
	 */
	private Signal1<Integer> textDisplaySizeChangedSignal = null;

	private static final String OPT_WELCOME_URL = "welcomeURL";
	private static String welcomeURL = null;

	// otions for command line argument handling
	private static final String OPT_NO_RMI = "noRmi";
	private static final String OPT_HEAVY_LOGGING = "traceLogging";
	private static final String OPT_DEBUG_LOGGING = "debugLogging";
	private static final String OPT_DEBUGCLASS = "debugClass";
	private static final String OPT_RMI_PORT = "rmiPort";

	// these are the files that can cause problems with existing openssl dlls
	// that are already installed on the system.
	private static final String DLL_FILE1 = "libeay32.dll";
	private static final String DLL_FILE2 = "ssleay32.dll";
	private static final String[] DLL_FILES = new String[] { DLL_FILE1,
			DLL_FILE2 };

	/**
	 * Three states: null means RMI is off (-noRmi), 0 means no port was given, and any other value
	 * is the port passed with -rmiPort.
	 */
	private static Integer rmiPort = 0;
	private CoreServicesProviderImpl coreServicesProvider;
	private QtMessageHandler qtMessageHandler;

	private FileDownloadTableModel downloadModel;

	/**
	 * handleArgs must run first: it sets the log levels and rmiPort that every later step depends
	 * on.
	 */
	public static void main(String args[]) {

		// parse the command line arguments
		handleArgs(args);

		// ensure that the additional dll files exist!
		if (!checkForStartupFiles()) {
			log.error("Failed to create the dll files.");
			Splash.addMessage("Can not create necessary dll tweaks in the JRE directory, this may cause unforeseen problems with systems that have openSSL installed");
		}
		Splash.setSplashVersion(String.format("v%s.%s, JRE%s",
				Support.getMimoVersion(), Support.getMimoRevision(),
				SystemUtils.JAVA_VERSION));

		// test RMI interface, invoke calls etc
		MimoRMIService service = null;
		// IF RMI is enabled
		if (rmiPort == null) {
			Splash.addMessage("RMI Disabled");
		} else {
			// An InstanceExistsException from either RMI call leaves service pointing at the
			// instance that is already running.
			try {
				Splash.addMessage("Testing RMI... ");

				// Optional parameter to specify the rmiport. Do not
				// set it on the system if no rmiPort was provided.
				if (rmiPort != 0) {
					Splash.addMessage("Using RMI port " + rmiPort);
					log.info("Using provided rmiPort " + rmiPort);
				}

				// ensure the RMI registry exists
				MimoRMIServiceImpl.startRMIRegistryIfNecessary(rmiPort);

				Splash.addMessage("Registering RMI server...");
				MimoRMIServiceImpl.bindAsServer(rmiPort);

			} catch (RemoteException e) {
				// TODO: instead of exiting, the RMI server should always be
				// started,
				// but testConnection should accept a host argument.
				System.err.println(e.getMessage());
				e.printStackTrace(System.err);
				Splash.close();
				// This process cannot set up RMI, so it exits with status 1 before any GUI starts.
				System.exit(1);
			} catch (InstanceExistsException e) {
				// another instance is already registered
				service = e.getExistingInstance();
			}
			// Another instance answered, so this process only forwards its nzb files and exits
			// with status 0 without starting the GUI.
			if (service != null) {
				Splash.addMessage("Another instance of Mimo is already running...");
				for (String nzbFn : extractNzbFilenamesFrom(args)) {
					if (FileType.NZB.filenameMatches(nzbFn)) {
						// send to mimo via rmi
						Splash.addMessage("Passing " + nzbFn
								+ " to existing Mimo...");
						try {
							// A failed hand-off is printed and the loop moves on to the next file.
							service.submitNzbFileForDownload(nzbFn);
						} catch (RemoteException e) {
							System.err.println(e.getMessage());
							e.printStackTrace(System.err);
						}
					} // if
				} // for
				// Keeps the splash messages on screen for 2 seconds before the process exits.
				ThreadUtils.sleep(2000);
				Splash.close();
				System.exit(0);
			}
		}

		Splash.addMessage("Starting...");
		// The thread that runs the event loop is named GUI-<id>, for example GUI-1.
		Thread.currentThread().setName(
				String.format("GUI-%d", Thread.currentThread().getId()));
		browser.run(args);
	}

	@EventSubscriber(eventClass = BrowserCoreStartupEvent.class)
	public void onBrowserCoreStartupEvent(final BrowserCoreStartupEvent event) {
		Splash.addMessage(event.getDescription());
	}

	/**
	 * Order matters here. The EventMaster and subscriptions come first so startup events reach the
	 * splash. Core services come next, then logging, then the Qt message handler before
	 * QApplication.initialize, so messages raised during Qt start-up are already captured.
	 */
	private void run(final String[] args) {
		
		// Make sure the EventMaster is constructed and subscriber related events are processed.
		EventMaster.get();
		
		// use annotations
		AnnotationProcessor.process(this);
		
		// The first call to get should always be done on the main thread.
		try
		{
			// Any BeanCreationException is treated as the database being unavailable; the process
			// exits with status -2 after 5 seconds.
			coreServicesProvider = CoreServicesProviderImpl.getImpl();
		}
		catch(BeanCreationException e)
		{
			log.error("Cannot connect to database, another instance of Mimo is running or the database is corrupted...", e);
			Splash.clear();
			Splash.addMessage("Cannot connect to database!  Is Mimo already running?");
			Splash.addMessage("Exiting in 5 seconds...");
			ThreadUtils.sleep(5000);
			System.exit(-2);
		}
		
		// to this point, startup has not been logged yet.
		LoggingManager.startup();

		// This call is necessary and should take place as soon as possible
		qtMessageHandler = new QtMessageHandler();
		QMessageHandler.installMessageHandler(qtMessageHandler);

		// alert manager is used elsewhere...
		alertManager = new AlertManager();

		// initialize anything that requires qt
		Utilities.loadQtLibrary("QtNetwork");
		Utilities.loadQtLibrary("QtXmlPatterns");
		QApplication.initialize(args);

		// This runnable is queued on the qt event loop for execution.
		// It is invoked once the initialization is complete and the IDE
		// becomes Visible to the user.
		//
		// It is critical that the action handler of the main menu, etc, are
		// done inside an invokeLater(...) call like this, to ensure that
		// we do not have two event loops fighting with each other. TODO:
		// describe why this is important.
		ThreadUtils.invokeLaterOnGuiThread(log, new Runnable() {
			// Runs on the GUI thread once the event loop has started. Nothing below (work engine,
			// main window, jobs) starts until the credentials and the license pass.
			@Override
			public void run() {
				// make sure some fonts and icons are loaded
				init();

				Splash.addMessage("Evaluating User Credentials and Verifying License...");
				boolean isRetry = false;

				// Credentials are read fresh on every pass, so each retry checks current values
				// rather than the ones that failed.
				while (true) {
					UserCredentials userCredentials = coreServicesProvider
							.getServerService().getPrimary()
							.getUserCredentials();

					// validate user credentials, display a configuration
					// dialog
					if (!userCredentials.isValid()
							|| !verifyLicense(userCredentials)) {
						// show configuration dialog
						InitialConfigurationDialog dialog = new InitialConfigurationDialog(
								alertManager, userCredentials);
						// Any result other than Accepted quits the event loop and returns before
						// the work engine or the main window is created.
						if (QDialog.DialogCode.resolve(dialog.exec()) != QDialog.DialogCode.Accepted) {
							QCoreApplication.quit();
							return;
						}
					} else {
						break; // exit this loop
					} // else
					// isRetry is true only if the configuration dialog was accepted at least once;
					// only then is the newsgroup update dialog shown.
					isRetry = true;
				} // while true

				// creates the workEngine and launches it
				Splash.addMessage("Starting Work Engine...");
				WorkEngineController.start(true);

				// **********************************
				// create application's main window
				Splash.addMessage("Creating Main Window...");
				browser.mainWindow = new BrowserMainWindow();

				BrowserEventFilter bef = new BrowserEventFilter(browser);
				// Installed application-wide so QFileOpenEvents reach BrowserEventFilter from any
				// object.
				QApplication.instance().installEventFilter(bef);

				// The job is built before the dialog that tracks it, but it is requested only
				// after the main window is shown and the splash is closed.
				ActiveJob job = WorkEngineController.getActiveJobService()
						.buildJob(JobType.GROUPLIST_UPDATE, null);

				// only show the updating news group dialog if this is actually
				// occurring!
				if (isRetry) {
					NewsgroupUpdatingDialog dialog = new NewsgroupUpdatingDialog(
							browser.mainWindow, job);
					dialog.setMinimumDuration(0);
					dialog.show();
				}

				if (browser.mainWindow.isStartMaximized()) {
					browser.mainWindow.showMaximized();
				} else {
					browser.mainWindow.show();
				}
				QApplication.setQuitOnLastWindowClosed(true);
				Splash.close();
				WorkEngineController.getActiveJobService().requestJob(job);

				// as soon as the main window is available,
				// process nzb files.
				browser.downloadNzbFromCommandLine(args);

			}
		});

		// Blocks until the application quits; aboutToQuit then calls shutdown, which ends the JVM.
		QApplication.exec();
	}

	private void downloadNzbFromCommandLine(String[] args) {
		for (String nzbFn : extractNzbFilenamesFrom(args)) {
			log.info("Starting download of " + nzbFn);
			downloadBinaryContent(nzbFn);
		} // for
	}

	/**
	 * ensure that the jre has some files in it! This is necessary in case we
	 * are dealing with an existing installation of OpenSSL on the windows
	 * machine.
	 * 
	 * @return false if the files could not be created
	 */
	private static boolean checkForStartupFiles() {
		// On platforms other than Windows nothing is touched and the result is true.
		if (PlatformProvider.getPlatform() instanceof WindowsPlatform) {
			String majorVersion = "6";
			// most probably this will be log4j and be available for us to even
			// use it
			String[] vers = SystemUtils.JAVA_VERSION.split("\\.");
			if (vers.length > 1) {
				majorVersion = vers[1];
				log.debug("Found major revision of java : " + majorVersion);
			} else {
				log.warn(String
						.format("Could not determine the major java revision from %s.  Going to default to 6 and hope for the best",
								SystemUtils.JAVA_VERSION));
			}

			File javaHome = new File(SystemUtils.JAVA_HOME);
			if (javaHome.exists() && javaHome.isDirectory()) {
				// we have the directory
				File jreDir = javaHome.getParentFile();
				if (jreDir.getName().startsWith("jdk")) {
					// If the user is executing with jdk, interesting things may
					// happen.
					log.warn("User is executing with the jdk, not the jre");
					jreDir = jreDir.getParentFile();
				}
				// Don't even try to proceed is the content inside the jre is
				// locked down.
				if (!jreDir.canWrite()) {
					return false;
				}

				// create the new dir
				jreDir = new File(jreDir,
						String.format("jre%s", majorVersion));
				if (!jreDir.exists()) {
					try {
						FileUtils.forceMkdir(jreDir);
					} catch (IOException e) {
						log.error("Failed to create the necessary jreDir", e);
						return false;
					}
				} else {
					// An existing plain file with the jre name blocks the directory, so the method
					// gives up.
					if (!jreDir.isDirectory()) {
						log.error("jreDir is not a directory.  Giving up.  jreDir was:" + jreDir.getAbsolutePath());
						return false;
					}
				} // else

				// create the launch4j-tmp dir
				File launch4jDir = new File(jreDir, "launch4j-tmp");
				if (!launch4jDir.exists()) {
					try {
						FileUtils.forceMkdir(launch4jDir);
					} catch (IOException e) {
						log.error("Failed to create launch4j-tmp dir", e);
						return false;
					}
				}

				// make dummy dll files
				for (String filename : DLL_FILES) {
					try {
						FileUtils.touch(new File(launch4jDir, filename));
					} catch (IOException e) {
						log.error("Failed to create " + filename, e);
						return false;
					}
				}
			} else {
				log.error("Could not find java home!  Stopping attempts at repairing the qt dll's");
				return false;
			} // else
		}
		return true;
	}

	/**
	 * handle everything that can be done via the command line!
	 * 
	 * @param args the command line arguments
	 */
	private static void handleArgs(String[] args) {

		// The BasicParser below fails on unknown options, which exits with status 1. Plain
		// arguments such as nzb paths pass through, and args itself is left unchanged.
		Options options = new Options();
		options.addOption(OPT_HEAVY_LOGGING, false,
				"Set up for heavy logging.");
		options.addOption(OPT_DEBUG_LOGGING, false,
				"Set up for moderate logging.");

		OptionBuilder.withArgName("rmiPort");
		OptionBuilder.isRequired(false);
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("RMI PORT");
		options.addOption(OptionBuilder.create(OPT_RMI_PORT));

		options.addOption(OPT_NO_RMI, false, "Disable the use of RMI.");

		OptionBuilder.withArgName(OPT_WELCOME_URL);
		OptionBuilder.isRequired(false);
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("");
		options.addOption(OptionBuilder.create(OPT_WELCOME_URL));

		OptionBuilder.withArgName(OPT_DEBUGCLASS);
		OptionBuilder.isRequired(false);
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("");
		options.addOption(OptionBuilder.create(OPT_DEBUGCLASS));

		// determine which style of logging configuration we want to use
		// for this execution
		CommandLineParser parser = new BasicParser();
		try {
			CommandLine cmd = parser.parse(options, args, false);
			Logger root = LogManager.getRootLogger();
			// traceLogging wins over debugLogging; with neither, the root level is INFO.
			if (cmd.hasOption(OPT_HEAVY_LOGGING)) {
				root.setLevel(Level.TRACE);
			} else {
				if (cmd.hasOption(OPT_DEBUG_LOGGING)) {
					root.setLevel(Level.DEBUG);
				} else {
					root.setLevel(Level.INFO);
				}
			}

			// configure RMI, if it's not disabled
			if (cmd.hasOption(OPT_NO_RMI)) {
				// noRmi wins: any rmiPort option is ignored.
				rmiPort = null;
			} else {
				// this option will only be used if RMI is not turned off.
				// NOTE: The RMI port stays 0 if this is not toggled.
				if (cmd.hasOption(OPT_RMI_PORT)) {
					setRmiPort(cmd.getOptionValue(OPT_RMI_PORT));
				}
			} // else

			// set up the welcome url
			if (cmd.hasOption(OPT_WELCOME_URL)) {
				welcomeURL = cmd.getOptionValue(OPT_WELCOME_URL);
			} // if

			if (cmd.hasOption(OPT_DEBUGCLASS)) {
				String classes = cmd.getOptionValue(OPT_DEBUGCLASS);
				// A comma-separated list such as "a.B,c.D". These loggers are set after the root
				// level, so they stay at DEBUG whatever the root level is.
				for (String className : classes.split(",")) {
					Logger theLog = Logger.getLogger(className);
					if (theLog != null) {
						theLog.setLevel(Level.DEBUG);
					}
				}
			}
		} catch (ParseException e) {
			System.err.println("Error parsing arguments: " + Arrays.toString(args));
			e.printStackTrace();
			System.exit(1);
		}
	}

	private static void setRmiPort(String portNo) {
		try {
			// A non-integer value logs a fatal message and exits with status -1.
			rmiPort = Integer.valueOf(portNo);
		} catch (NumberFormatException e) {
			Browser.log
					.fatal("Tried setting a non-integer value for the rmiPort : "
							+ portNo, e);
			System.exit(-1);
		}
	}

	private static boolean verifyLicense(UserCredentials userCredentials) {
		LicenseVerifyResult result = null;

		// Blank credentials skip the verifier and produce a failing result with a localized
		// message.
		if (userCredentials == null
				|| StringUtils.isBlank(userCredentials.getUsername())
				|| StringUtils.isBlank(userCredentials.getPassword())) {
			result = LicenseVerifyResult
					.buildException(DisplayMessageService.getString(
							DisplayMessageService.Bundle.GLOBAL,
							"cantDiscoverUserCredentials"));
		} else {
			result = LicenseVerifier.validateUserAndVersion(userCredentials,
					DisplayMessageService.getInstance());
		}

		// Returns false only when the result both needs display and cannot run. Every other
		// combination returns true.
		if (result.isNeedsDisplay() && !result.isCanRun()) {
			QMessageBox mbox = null;
			QUrl qurl = null;
			if (!StringUtils.isBlank(result.getUrl())) {
				mbox = new QMessageBox(
						QMessageBox.Icon.Critical,
						DisplayMessageService
								.getString(
										DisplayMessageService.Bundle.GLOBAL,
										"expired_dialog_title"),
						String.format("<a href=\"%s\">%s</a>",
								result.getUrl(), result.getMessage()),
						new QMessageBox.StandardButtons(
								QMessageBox.StandardButton.Ok));
				qurl = new QUrl(result.getUrl());
			} else {
				mbox = new QMessageBox(
						QMessageBox.Icon.Critical,
						DisplayMessageService
								.getString(
										DisplayMessageService.Bundle.GLOBAL,
										"expired_dialog_title"),
						result.getMessage(),
						new QMessageBox.StandardButtons(
								QMessageBox.StandardButton.Ok));
			}

			mbox.setModal(true);
			if (qurl != null) {
				QDesktopServices.openUrl(qurl);
			}
			mbox.exec();
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Scan the list of command line arguments for files that end with a nzb
	 * extension.
	 * 
	 * @param args the command line arguments
	 * @return the absolute paths of the nzb files
	 */
	public static String[] extractNzbFilenamesFrom(String args[]) {
		// Relative names are resolved against this process's working directory, so they still name
		// the same file when passed to another process. The result is empty when no argument
		// matches.
		List<String> nzbFileList = new ArrayList<String>();
		for (String arg : args) {
			if (FileType.NZB.filenameMatches(arg)) {
				nzbFileList.add(new File(arg).getAbsolutePath());
			} // if
		} // for
		return nzbFileList.toArray(new String[0]);
	}

	/**
	 * Load the default locale from the database.<br/>
	 */
	public Locale getCurrentLocale() {
		// Loaded lazily from the database on first use; after setCurrentLocale the stored value is
		// no longer read. Requires run to have created coreServicesProvider.
		if (currentLocale == null) {
			currentLocale = coreServicesProvider
					.getUserConfigurationService().getPersistedLocale();
		}
		return currentLocale;
	}

	public void resetLogFiles() {
		// every file in the log directory that no longer ends with .log
		// is queued for deletion
		for (File file : coreServicesProvider
				.getUserConfigurationService().getPrimary().getLogDir()
				.listFiles()) {
			// Only names that no longer end in ".log" are queued, for example "x.log.1" but not
			// "x.log". Deletion happens when the JVM exits.
			if (file.isFile() && !file.getName().endsWith(".log")) {
				Browser.log
						.info(String
								.format("Queueing log file: %s up for deletion when Mimo exits",
										file.getAbsolutePath()));
				file.deleteOnExit();
			} // if
		} // for
	}

	public void downloadBinaryContent(final String fn) {

		Browser.log.info("Downloading referenced content from NZB: " + fn);

		// Uses mainWindow, so this must not run before the main window is created.
		ParseNzbAndDownloadContentAction act = new ParseNzbAndDownloadContentAction(
				mainWindow, new File(fn));
		getActionProcessor().processAction(act);
	}

	private void init() {
		// configure the QApplication
		QApplication.setWindowIcon(new QIcon(new QPixmap(
				"classpath:logos/mimo_logomark_256x256.png")));
		// Quitting the application routes through shutdown.
		QApplication.instance().aboutToQuit.connect(this, "aboutToQuit()");

		QCoreApplication.setApplicationName(DisplayMessageService.getString(
				DisplayMessageService.Bundle.GLOBAL, "AppTitle"));
		QCoreApplication.setApplicationVersion("v" + Support.getMimoVersion());
		log.info("version: " + QCoreApplication.applicationVersion());

		// This is specifically a setting for OS X instead of fall back to qt's
		// default drawing settings.
		if (PlatformProvider.getPlatform() instanceof MacOSXPlatform) {
			final QFont font = QApplication.font();
			// Only macOS sets the application font to 11 points.
			font.setPointSize(11);
			QApplication.setFont(font);
		}

		UserConfiguration userConfig = coreServicesProvider
				.getUserConfigurationService().getPrimary();
		preferredFontDelta = userConfig.getPreferredFontDelta();

		// the default nzb directory
		File defaultNzb = new File(userConfig.getDownloadDir()
				.getUserConfiguredTarget());
		// The nzb directory becomes the parent of the download directory, and only if that
		// directory exists or could be created; otherwise it stays null.
		if (defaultNzb.exists() || defaultNzb.mkdirs()) {
			nzbDirectory.set(defaultNzb.getParentFile());
		}

		// signal for text display size changes
		textDisplaySizeChangedSignal = new Signal1<Integer>();
	}

	private void aboutToQuit() {
		shutdown();
	}

	public boolean isConfigToolsVisible() {
		return configWindow != null && configWindow.isVisible();
	}

	public ConfigurationWindow getConfigWindow() {
		return configWindow;
	}

	public void setConfigWindow(ConfigurationWindow configWindow) {
		this.configWindow = configWindow;
	}

	public AlertManager getAlertManager() {
		return alertManager;
	}

	public ActionProcessor getActionProcessor() {
		return this.actionProcessor;
	}

	/**
	 * Order matters: the work engine is stopped and awaited before the window state is saved and
	 * the core services are shut down. Loggers close last, just before the JVM exits with status
	 * 0.
	 */
	public void shutdown() {
		log.info("The Browser is now closing down.  Thank you for using Mimo Usenet Browser.");

		alertManager.shutdown();

		// shut down RMI registry
		if (rmiPort != null) {
			MimoRMIServiceImpl.unbindServer(rmiPort);
		}

		// Stop the workengine whilst we are shutting down
		WorkEngineController.stop();
		WorkEngineController.waitForStop();

		// Save the mainWindow size and other tid bits.
		try {
			// Any failure here, including a null mainWindow, is only logged so shutdown continues.
			coreServicesProvider.getTidBitsService().saveLastMainWindowSize(mainWindow.size().width(), mainWindow.size().height(), mainWindow.isMaximized(), mainWindow.isMinimized());
		} catch (Exception e) {
			log.error("Error occurred while saving status of mainWindow.", e);
		}

		// Destroy the core services
		coreServicesProvider.shutdown();

		QMessageHandler.removeMessageHandler(qtMessageHandler);

		// This is final shutdown of the loggers
		LoggingManager.shutdown();
		System.exit(0);
	}

	public static Browser getInstance() {
		return browser;
	}

	public void setCurrentLocale(Locale currentLocale) {
		this.currentLocale = currentLocale;
	}

	public File getNzbDirectory() {
		return nzbDirectory.get();
	}

	public void setNzbDirectory(File nzbDirectory) {
		this.nzbDirectory.set(nzbDirectory);
	}

	public int getPreferredFontDelta() {
		return preferredFontDelta;
	}

	public void setPreferredFontDelta(int preferredFontDelta) {
		this.preferredFontDelta = preferredFontDelta;
	}

	public Signal1<Integer> getTextDisplaySizeChangedSignal() {
		return textDisplaySizeChangedSignal;
	}

	public BrowserMainWindow getMainWindow() {
		return mainWindow;
	}

	public static String getWelcomeURL() {
		return welcomeURL;
	}

	@Override
	public FileDownloadTableModel getDownloadModel() {
		// Created lazily; setMainWindow clears it so the next call builds a model for the new
		// window.
		if (downloadModel == null)
			downloadModel = new FileDownloadTableModel(this);
		return downloadModel;
	}

	public void setMainWindow(BrowserMainWindow mainWindow) {
		this.mainWindow = mainWindow;
		this.downloadModel = null;
	}
}
