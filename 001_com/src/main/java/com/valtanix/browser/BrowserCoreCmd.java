/*
 * Command-line entry point that downloads each NZB file named in the arguments and exits with a
 * status code that reflects the results. main parses options, starts core services and logging,
 * and applies credentials and directories from a classpath properties file. It then starts the
 * work engine, can refresh the newsgroup list, and builds one download job per distinct NZB path.
 * A latch sized to the number of built jobs is counted down by each downloader's job-completed
 * handler. main waits on it, or until the hang detector or an event-bus exception interrupts it,
 * then stops the engine and exits 0 only if every job succeeded.
 */
package com.valtanix.browser;

import com.valtanix.browser.configuration.DownloadDirectoryImpl;
import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.content.binary.FileType;
import com.valtanix.browser.event.events.BrowserCoreStartupEvent;
import com.valtanix.browser.server.Server;
import com.valtanix.nntp.model.UserCredentials;
import com.valtanix.workengine.ActiveJobService;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.event.events.progress.ProgressingComponentEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.IndexedJob;
import com.valtanix.workengine.job.JobState;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.filedownload.FileDownloadJobParameters;
import com.valtanix.workengine.job.filedownload.IndexedFileDownloadJob;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;
import org.springframework.jdbc.CannotGetJdbcConnectionException;

/*
 * Usage:
 *   One or more nzb files can be specified on the cmdline, they will be downloaded and then the program exits
 *   Classpath must contain:
 *   	browserCoreCmd.properties -- sets username/password
 *   
 */
public class BrowserCoreCmd {
	private static Logger log = Logger.getLogger(BrowserCoreCmd.class);
	private static CoreServicesProviderImpl coreServicesProvider;
	/**
	 * Created in main after the downloaders are built and before any job is requested; each
	 * NzbDownloader counts it down once when its own job completes.
	 */
	private static CountDownLatch countDownLatch;
	/**
	 * Keyed by absolute NZB path, so the same file given twice gets a single downloader.
	 */
	private static Map<String,NzbDownloader> downloaderMap = new ConcurrentHashMap<String,NzbDownloader>();

	// for preventing overlapping output on status update events
	private static Lock displayLock = new ReentrantLock();

	// Options
	private static boolean optQuiet = false;
	/**
	 * These defaults are changed only by handleArgs, which runs before any of them is read.
	 */
	private static boolean optUpdateNewsgroups = true;
	private static boolean optDisablePar = false;
	private static boolean optDisableRar = false;
	private static final char OPTION_QUIET = 'q';
	private static final String OPTION_QUIET_LONG = "quiet";
	private static final char OPTION_NOUPDATENEWSGROUPS = 'n';
	private static final String OPTION_NOUPDATENEWSGROUPS_LONG = "noUpdateNewsgroups";
	private static final String OPTION_NOPAR = "noPar";
	private static final String OPTION_NORAR = "noRar";

	public static void main(String[] args) throws IOException {
		
		EventMaster.get();

		handleArgs(args);

		// Registered before the core services provider is created, so startup events published
		// while it comes up can be printed.
		new EventBusListener();

		try {
			// instantiate the CoreServicesProvider
			coreServicesProvider = CoreServicesProviderImpl.getImpl();
		} catch (CannotGetJdbcConnectionException e) {
			System.err.println("Cannot connect to database, another instance must be connected...");
			// Exit codes used in this class: 1 for bad arguments, -2 for database failure, -3 for
			// invalid credentials, -1 if any job did not succeed, and 0 on success.
			System.exit(-2);
		}

		// start logging
		LoggingManager.startup();

		log.info("CoreServicesProviderImpl started!");

		// read in properties
		handleProperties();

		// check for valid credentials...
		if (!coreServicesProvider.getServerService().getPrimary().getUserCredentials().isValid()) {
			System.err.println("Invalid Credentials -- Run Mimo UI to fix, or use properties file.");
			System.exit(-3);
		}

		log.info("Starting up Work Engine...");
		WorkEngineController.start(false);

		if (optUpdateNewsgroups) {
			log.info("Updating newsgroup list...");
			ActiveJob job = WorkEngineController.getActiveJobService().buildJob(JobType.GROUPLIST_UPDATE, null);
			WorkEngineController.getActiveJobService().requestJob(job);

			// Blocks until the newsgroup list update finishes, so downloads never start while it
			// is still running.
			job.waitForCompletion();
			
		}
		log.info("Newsgroup list updated");
		
		int nzbCount = 0;
		// A file that fails to read or parse is logged and left out of both the map and the count,
		// so the latch waits only for jobs that were built.
		for (String nzbFilename : extractNzbFilenamesFrom(args)) {
			// Paths are already absolute here, so "a.nzb" and "./a.nzb" in the same working
			// directory count as one file.
			if (downloaderMap.containsKey(nzbFilename)) {
				continue;
			}
			log.info("Starting NZB Download of: " + nzbFilename);
			try {
				NzbDownloader nzbDownloader = new NzbDownloader(nzbFilename);
				downloaderMap.put(nzbFilename, nzbDownloader);
				nzbCount++;
			} catch (IOException | IllegalStateException e) {
				log.error("Failed downloading " + nzbFilename, e);
			}
		}

		final Thread mainThread = Thread.currentThread();
		// Any exception reported by the event bus interrupts the main thread, which ends the latch
		// wait below and leads straight into shutdown.
		EventMaster.setOnException(new Runnable() {
			public void run() {
				mainThread.interrupt();
			}
		});

		// HUNG JOB TIMEOUT THREAD
		log.info("Building hang detector...");
		// Polls every 500 ms. Once indexed jobs exist, the timer restarts whenever an ACTIVE job
		// has in-progress activities. If none has for over 5000 ms, the detector interrupts main
		// and ends. Example: the last activity was at t=10,000, and the poll at t=15,500 sees
		// 5,500 > 5000, so it times out. Every active indexed job is cast to
		// IndexedFileDownloadJob.
		new Thread(new Runnable() {
			public void run() {
				long tLastActivity = 0;

				ActiveJobService ajs = WorkEngineController.getActiveJobService();
				for (;;) {
					if (ajs.getActiveIndexedJobs().size() > 0) {
						// 0 marks that no job has been seen yet; the first poll that finds jobs
						// starts the clock so the timeout is not measured from the epoch.
						if (tLastActivity == 0) tLastActivity = System.currentTimeMillis();

						boolean activeFound = false;
						for (IndexedJob job : ajs.getActiveIndexedJobs()) {
							IndexedFileDownloadJob ifdj = (IndexedFileDownloadJob) job;
							if (ifdj.getState() == JobState.ACTIVE) {
								if (ifdj.isHasInProgressActivities()) {
									activeFound = true;
									break;
								}
							}
						}
						if (activeFound) {
							tLastActivity = System.currentTimeMillis();
						} else {
							if (System.currentTimeMillis() - tLastActivity > 5000) {
								log.error("TIMEOUT -- NO ACTIVITIES SEEN IN THE LAST 5 SECONDS!");

								// end it all
								mainThread.interrupt();

								return;
							}
						}
					}

					try {
						Thread.sleep(500);
					} catch (InterruptedException ie) {
						log.info("Interrupted");
						return;
					}
				}
			}
		}).start();

		// With zero built jobs the latch starts at 0 and await returns at once, so the program
		// goes straight to shutdown.
		countDownLatch = new CountDownLatch(nzbCount);

		// start nzb downloaders up
		for (BrowserCoreCmd.NzbDownloader nzbDownloader : downloaderMap.values()) {
			nzbDownloader.start();
		}

		// wait for completion of nzb downloads
		try {
			// Returns when every job has completed, or throws after an interrupt from the hang
			// detector or the event-bus hook; in both cases shutdown continues below.
			countDownLatch.await();
		} catch (InterruptedException ie) {
			log.error(ie);
		}

		// stop core
		WorkEngineController.stop();
		// The engine is stopped before the provider is shut down, and logging is stopped only
		// after waitForStop, so messages logged during shutdown are still recorded.
		coreServicesProvider.shutdown();
		WorkEngineController.waitForStop();

		// stop logging last...
		LoggingManager.shutdown();

		if (!optQuiet) {
			System.out.println("JOB RESULTS ----------------------------------------------");
		}
		boolean success = true;
		for (String filename : downloaderMap.keySet()) {
			NzbDownloader downloader = downloaderMap.get(filename);
			if (!optQuiet) {
				System.out.println(downloader.getJob().getState() + " " + filename);
			}

			// Any state other than COMPLETE_SUCCESS, including a job still running after an
			// interrupt, makes the exit code -1.
			if (downloader.getJob().getState() != JobState.COMPLETE_SUCCESS) {
				success = false;
			}
		}

		System.exit(success ? 0 : -1);
	}

	/**
	 * Reads /browserCoreCmd.properties from the classpath root. The primary server's credentials
	 * are replaced only when both USERNAME and PASSWORD are present, and directory values pass
	 * through envString. The user configuration is saved whenever the file is found, even if it
	 * holds none of these keys. A missing file is only logged, and the stored settings are kept.
	 */
	private static void handleProperties() throws IOException {
		Properties props = new Properties();
		InputStream is = BrowserCoreCmd.class.getResourceAsStream("/browserCoreCmd.properties");
		if (is != null) {
			props.load(is);

			// set user/pass
			if (props.containsKey("USERNAME") && props.containsKey("PASSWORD")) {
				log.info("Setting USERNAME/PASSWORD in database...");
				UserCredentials uc = new UserCredentials(props.getProperty("USERNAME"), props.getProperty("PASSWORD"), true);
				Server server = coreServicesProvider.getServerService().getPrimary();
				server.setCredentials(uc);
				coreServicesProvider.getServerService().saveServer(server);
			}

			// set DOWNLOAD_DIR and TEMPFILE_DIR
			UserConfiguration userConfiguration = coreServicesProvider.getUserConfigurationService().getPrimary();
			// Set to 0 every time the file is found, whether or not any other key is present.
			userConfiguration.setUserId(0L);
			if (props.containsKey("DOWNLOAD_DIR") || props.containsKey("TEMPFILE_DIR")) {
				if (props.containsKey("DOWNLOAD_DIR")) {
					userConfiguration.setDownloadDir(new DownloadDirectoryImpl(envString(props.getProperty("DOWNLOAD_DIR"))));
				}

				if (props.containsKey("TEMPFILE_DIR")) {
					userConfiguration.setTemporaryFileRootPath(envString(props.getProperty("TEMPFILE_DIR")));
				}
			}

			if (optDisablePar) {
				log.info("Disabling internal PAR engine");
				userConfiguration.setRecoverFilesAfterDownload(false);
			}

			if (optDisableRar) {
				log.info("Disabling internal RAR engine");
				userConfiguration.setAutoUnpackRar(false);
			}

			coreServicesProvider.getUserConfigurationService().saveUserConfiguration(userConfiguration);
		} else {
			log.error("Failed to load properties file!");
		}
	}
	
	/**
	 * Replaces every "$TMPDIR" with the environment value, e.g. TMPDIR=/tmp turns "$TMPDIR/nzb"
	 * into "/tmp/nzb"; if TMPDIR is unset, the text is returned unchanged.
	 */
	static String envString(String in) {
		// substitute $TMPDIR with the environment's value, if set
		if (System.getenv("TMPDIR") != null) {
			return in.replace("$TMPDIR", System.getenv("TMPDIR"));
		}

		return in;
	}
		

	@SuppressWarnings("static-access")
	private static void handleArgs(String[] args) {
		// OptionBuilder keeps static state, so each group of calls must end with create before the
		// next option is described. noPar and noRar use their long names as their short names too.
		Options options = new Options();

		OptionBuilder.withArgName(OPTION_QUIET_LONG);
		OptionBuilder.withLongOpt(OPTION_QUIET_LONG);
		OptionBuilder.isRequired(false);
		OptionBuilder.withDescription("Suppress output");
		options.addOption(OptionBuilder.create(OPTION_QUIET));

		OptionBuilder.withArgName(OPTION_NOUPDATENEWSGROUPS_LONG);
		OptionBuilder.withLongOpt(OPTION_NOUPDATENEWSGROUPS_LONG);
		OptionBuilder.isRequired(false);
		OptionBuilder.withDescription("Do not update newsgroup list on startup");
		options.addOption(OptionBuilder.create(OPTION_NOUPDATENEWSGROUPS));

		OptionBuilder.withArgName(OPTION_NOPAR);
		OptionBuilder.withLongOpt(OPTION_NOPAR);
		OptionBuilder.isRequired(false);
		OptionBuilder.withDescription("Disable internal par engine");
		options.addOption(OptionBuilder.create(OPTION_NOPAR));

		OptionBuilder.withArgName(OPTION_NORAR);
		OptionBuilder.withLongOpt(OPTION_NORAR);
		OptionBuilder.isRequired(false);
		OptionBuilder.withDescription("Disable internal rar engine");
		options.addOption(OptionBuilder.create(OPTION_NORAR));


		CommandLineParser parser = new BasicParser();

		try {
			// Arguments that are not options, such as the NZB paths, are left over without error,
			// but an unknown option makes the parse fail and leads to exit 1.
			CommandLine cl = parser.parse(options, args, false);
			if (cl.hasOption(OPTION_QUIET)) {
				optQuiet = true;
			}
			if (cl.hasOption(OPTION_NOUPDATENEWSGROUPS)) {
				optUpdateNewsgroups = false;
			}
			if (cl.hasOption(OPTION_NOPAR)) {
				optDisablePar = true;
			}
			if (cl.hasOption(OPTION_NORAR)) {
				optDisableRar = true;
			}
		} catch (ParseException pe) {
			System.err.println("Error parsing arguments: " + Arrays.toString(args));
			pe.printStackTrace();

			System.exit(1);
		}

	}


	/**
	 * main passes the raw argument array here, so option tokens reach this method too and are
	 * dropped because they do not match the NZB file type. Matching names become absolute paths
	 * against the working directory, and their order is kept.
	 */
	public static String[] extractNzbFilenamesFrom(String[] filenameList) {
		List<String> nzbFileList = new ArrayList<String>();

		for (String filename : filenameList) {
			if (FileType.NZB.filenameMatches(filename)) {
				File f = new File(filename);
				nzbFileList.add(f.getAbsolutePath());
			}
		}

		return nzbFileList.toArray(new String[]{});
	}

	/**
	 * Owns one NZB download. The constructor reads the whole file into memory, subscribes this
	 * object to the event bus and builds the job, but nothing runs until start requests it.
	 */
	private static class NzbDownloader {
		private final String nzbFileName;
		private final File nzbFile;
		private final ActiveJob job;
		private long lastUpdate;

		public NzbDownloader(String nzbFileName) throws IOException {
			this.nzbFileName = nzbFileName;

			nzbFile = new File(nzbFileName);
			FileInputStream fis = new FileInputStream(nzbFile);
			byte [] b = new byte[(int)nzbFile.length()];
			fis.read(b);
			fis.close();

			// The handlers below compare each event against this instance's job by identity, so
			// events for other downloaders' jobs are ignored.
			AnnotationProcessor.process(this);

			// Build Job
			job = WorkEngineController.getActiveJobService().buildJob(JobType.INDEXED_DOWNLOAD_FILE, new FileDownloadJobParameters(b, nzbFile.getAbsolutePath()));
		}

		public boolean start() {
			// Resetting to 0 makes the first progress event after the request print at once.
			lastUpdate = 0;
			return WorkEngineController.getActiveJobService().requestJob(job);
		}

		public ActiveJob getJob() {
			return job;
		}

		@EventSubscriber(eventClass = JobCompletedEvent.class)
		public void onJobCompletedEvent(JobCompletedEvent evt) {
			if (evt.getJob() == job) {
				log.info("Completed: " + job);
				countDownLatch.countDown();
			}
		}

		@EventSubscriber(eventClass = ProgressingComponentEvent.class)
		public void onProgressingComponentEvent(ProgressingComponentEvent evt) {
			if (!optQuiet) {
				if (evt.getProgressComponent().getProgressable() == job) {

					// try to make output not be all intermingled from the downloaders
					displayLock.lock();

					try {
						long tCur = System.currentTimeMillis();
						// At most one print every 5 seconds per downloader, but 100% is always
						// shown. Example: a print at 12,000 ms skips an event at 15,000 and prints
						// one at 17,001.
						if (tCur - lastUpdate > 5000 || evt.getProgressComponent().getPercentDone() == 100) {

							lastUpdate = tCur;

							System.out.println("Download Progress: " + nzbFileName);
							System.out.println(evt.getProgressComponent().toDisplayString());
						}
					} finally {
						displayLock.unlock();
					}
				}
			}
		}
	}
	

	/**
	 * Prints each BrowserCoreStartupEvent description with a ">>> " prefix unless quiet mode is
	 * set; the constructor subscribes the instance, so creating it is enough.
	 */
	public static class EventBusListener {

		public EventBusListener() {
			// start listener
			AnnotationProcessor.process(this);
		}

		@EventSubscriber(eventClass = BrowserCoreStartupEvent.class)
		public void onBrowserCoreStartupEvent(BrowserCoreStartupEvent evt) {
			if (!optQuiet) {
				System.out.println(">>> " + evt.getDescription());

			}
		}

	}
}
