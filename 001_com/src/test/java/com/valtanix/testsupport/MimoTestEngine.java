package com.valtanix.testsupport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.bushe.swing.event.EventSubscriber;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.configuration.DownloadDirectoryImpl;
import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.server.Server;
import com.valtanix.nntp.model.UserCredentials;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.activity.ActivityType;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.ActivityCompletionEvent;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobParameters;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.filedownload.FileDownloadJobParameters;

/**
 * Test helper: gives the test JVM a fresh data folder (user.home, read once by the platform
 * classes, so call {@link #freshHome()} before anything touches them; it is deleted when the
 * JVM exits), starts the services and
 * the work engine as the programs do, with the local server's credentials stored on the primary
 * server, and runs download jobs to their JobCompletedEvent.
 */
public class MimoTestEngine {

	public static final String BINARY_GROUP = "alt.binaries.mimo.test";

	/** Types of the activities the last job {@link #run} here completed, in order. */
	public static final List<ActivityType> completedActivities = new CopyOnWriteArrayList<ActivityType>();

	private static File home;
	private static CoreServicesProviderImpl provider;

	public static File freshHome() throws IOException {
		if (home == null) {
			home = Files.createTempDirectory("mimo-home").toFile();
			System.setProperty("user.home", home.getAbsolutePath());
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					FileUtils.deleteQuietly(home);
				}
			});
		}
		return home;
	}

	/** Starts services and engine once per JVM; downloads go to home/downloads, spool to home/temp. */
	public static CoreServicesProviderImpl start() throws IOException {
		if (provider == null) {
			freshHome();
			provider = CoreServicesProviderImpl.getImpl();
			// stored as BrowserCoreCmd stores the credentials of browserCoreCmd.properties
			Server server = provider.getServerService().getPrimary();
			server.setCredentials(new UserCredentials(NntpPoster.USER, NntpPoster.PASSWORD, true));
			provider.getServerService().saveServer(server);
			configure(true, true, false);
			WorkEngineController.start(false);
		}
		return provider;
	}

	public static File downloadDir() {
		return new File(home, "downloads");
	}

	public static File tempDir() {
		return new File(home, "temp");
	}

	/** The folder a job of an NZB in the given group writes to (a folder per newsgroup). */
	public static File outputDir(String group) {
		return new File(downloadDir(), group);
	}

	public static void configure(boolean recover, boolean unrar, boolean deleteRarParts) {
		UserConfiguration uc = provider.getUserConfigurationService().getPrimary();
		uc.setUserId(0L);
		uc.setDownloadDir(new DownloadDirectoryImpl(downloadDir().getAbsolutePath()));
		uc.setTemporaryFileRootPath(tempDir().getAbsolutePath());
		uc.setRecoverFilesAfterDownload(recover);
		uc.setAutoUnpackRar(unrar);
		uc.setDeleteRarPartsAfterDecode(deleteRarParts);
		provider.getUserConfigurationService().saveUserConfiguration(uc);
	}

	/** Builds and requests an INDEXED_DOWNLOAD_FILE job and waits for its JobCompletedEvent. */
	public static ActiveJob download(byte[] nzb, String displayName, int timeoutSeconds) throws InterruptedException {
		return run(JobType.INDEXED_DOWNLOAD_FILE, new FileDownloadJobParameters(nzb, displayName), timeoutSeconds);
	}

	/** Requests a job as the programs do and waits for its JobCompletedEvent, keeping its completed activities. */
	@SuppressWarnings("rawtypes")
	public static ActiveJob run(JobType type, JobParameters parameters, int timeoutSeconds) throws InterruptedException {
		final ActiveJob job = WorkEngineController.getActiveJobService().buildJob(type, parameters);
		final CountDownLatch done = new CountDownLatch(1);
		EventSubscriber<JobCompletedEvent> subscriber = new EventSubscriber<JobCompletedEvent>() {
			public void onEvent(JobCompletedEvent evt) {
				if (evt.getJob() == job) {
					done.countDown();
				}
			}
		};
		completedActivities.clear();
		EventSubscriber<ActivityCompletionEvent> activities = new EventSubscriber<ActivityCompletionEvent>() {
			public void onEvent(ActivityCompletionEvent evt) {
				if (evt.getJobId() == job.getId()) {
					completedActivities.add(evt.getActivity().getType());
				}
			}
		};
		EventMaster.get().subscribeStrongly(JobCompletedEvent.class, subscriber);
		EventMaster.get().subscribeStrongly(ActivityCompletionEvent.class, activities);
		try {
			if (!WorkEngineController.getActiveJobService().requestJob(job)) {
				throw new AssertionError("job not started: " + job);
			}
			if (!done.await(timeoutSeconds, TimeUnit.SECONDS)) {
				throw new AssertionError("no JobCompletedEvent within " + timeoutSeconds + " s; job " + job);
			}
		} finally {
			EventMaster.get().unsubscribe(JobCompletedEvent.class, subscriber);
			EventMaster.get().unsubscribe(ActivityCompletionEvent.class, activities);
		}
		return job;
	}

	/**
	 * Posts the search catalogue's mimo-search-1 (mimo-search-1.txt, 1500 bytes in 2 yEnc segments of 750) to the
	 * local server and returns its bytes. Every test posts it from here: the server keeps the first article under
	 * a message id, so these ids must carry the same bytes in whatever order the tests run.
	 */
	public static byte[] postSearchCatalogueFile() throws IOException {
		byte[] data = randomBytes(1500, 1500);
		List<byte[]> parts = YencEncoder.encode("mimo-search-1.txt", data, 750);
		NntpPoster poster = new NntpPoster();
		for (int k = 1; k <= parts.size(); k++) {
			poster.post("alt.binaries.mimo.test,alt.mimo.test", "Mimo search test post [1/1] - \"mimo-search-1.txt\" yEnc ("
					+ k + "/2)", "<mimo-search-1.part" + k + "@mimo.test>", parts.get(k - 1));
		}
		poster.close();
		return data;
	}

	/** Reproducible test content. */
	public static byte[] randomBytes(long seed, int size) {
		byte[] b = new byte[size];
		new Random(seed).nextBytes(b);
		return b;
	}
}
