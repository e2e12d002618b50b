/*
 * Checks that download jobs outlive a restart. It queues two paused file-download jobs, each from
 * a one-segment NZB, and stops one of them. It then closes the persistence context and starts a
 * second run through PersistenceTestContext.runSecondStart. The assertions match the RESULT lines
 * that run returns, for the still-active job and for the stopped job, now completed.
 */
package com.valtanix.workengine;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.PersistenceTestContext;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.filedownload.FileDownloadJobParameters;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

public class JobPersistenceTest {

	/**
	 * The credentials are set once for the class, before the work engine starts in the test.
	 */
	@BeforeClass
	public static void startOnFreshDataFolder() throws Exception {
		// The account of the news server on this machine; the jobs stay paused and fetch nothing.
		PersistenceTestContext.start().getServerService().updateDefaultCredentials("mimo", "mimo-test");
	}

	@Test
	public void activeJobSurvivesRestartAndCompletedJobKeepsResultsUntilRemoved() throws Exception {
		// The work engine must be running before getActiveJobService can hand out the service the
		// jobs are queued on.
		WorkEngineController.start(false);
		ActiveJobService activeJobService = WorkEngineController.getActiveJobService();
		ActiveJob kept = download(activeJobService, "kept.nzb");
		ActiveJob stopped = download(activeJobService, "stopped.nzb");
		// Stopping moves the job out of the active list. The two size checks that follow expect
		// one job in each list.
		activeJobService.stopJob(stopped.getId());
		assertEquals(1, activeJobService.getActiveIndexedJobs().size());
		assertEquals(1, WorkEngineController.getCompletedJobService().getCompletedJobs().size());
		assertTrue(kept.isPaused());
		// Closing here ends the first run, so the second start reads only what this run left
		// behind.
		PersistenceTestContext.close();

		// The second start is asked for its "jobs" report. The test then looks for RESULT lines in
		// the text it returns.
		String secondStart = PersistenceTestContext.runSecondStart(null, "jobs");
		assertThat(secondStart, containsString("RESULT active=kept.nzb paused=true"));
		assertThat(secondStart, containsString("RESULT completed=stopped.nzb STOPPED"));
		// After the restart, the RESULT line for stored completed jobs must report zero.
		assertThat(secondStart, containsString("RESULT storedCompleted=0"));
	}

	private static ActiveJob download(ActiveJobService service, String name) {
		// The NZB holds one file with one 100-byte segment, whose message ID and subject are built
		// from the job name. This keeps the two jobs' contents apart.
		String nzb = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<nzb xmlns=\"http://www.newzbin.com/DTD/2003/nzb\">\n"
				+ " <file poster=\"poster@localhost\" date=\"1300000000\" subject=\"&quot;" + name + ".bin&quot; yEnc (1/1)\">\n"
				+ "  <groups><group>alt.test</group></groups>\n"
				+ "  <segments><segment bytes=\"100\" number=\"1\">" + name + "-1@localhost</segment></segments>\n"
				+ " </file>\n"
				+ "</nzb>\n";
		ActiveJob job = service.buildJob(JobType.INDEXED_DOWNLOAD_FILE,
				new FileDownloadJobParameters(nzb.getBytes(StandardCharsets.UTF_8), name));
		// Starting paused keeps the job from fetching the segment. So the test needs no such
		// article on the server.
		job.setStartPaused(true);
		// requestJob must accept the job, or the test fails here before the job is used.
		assertTrue(service.requestJob(job));
		return job;
	}
}
