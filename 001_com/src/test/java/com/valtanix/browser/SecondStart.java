/*
 * Reopens the application on a data folder written by an earlier JVM and prints what was persisted
 * as RESULT lines. In mode "startup" it reports the highest database version, whether the
 * UPGRADEMARKER table exists and the stored language. In mode "jobs" it starts the work engine,
 * then reports the active downloads with their paused flag and each completed job. Last it reports
 * how many completed jobs remain stored.
 */
package com.valtanix.browser;

import com.valtanix.workengine.CompletedJobService;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.dao.CompletedJobDAO;
import com.valtanix.workengine.job.CompletedJob;
import com.valtanix.workengine.job.IndexedJob;
import com.valtanix.workengine.job.filedownload.IndexedFileDownloadJob;

import java.util.ArrayList;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The second start of a restart test, run in its own JVM by PersistenceTestContext. It prints
 * "RESULT key=value" lines and exits.
 */
public class SecondStart {

	public static void main(String[] args) {
		try {
			CoreServicesProviderImpl core = CoreServicesProviderImpl.getImpl();
			JdbcTemplate db = PersistenceTestContext.jdbc();
			// args[0] is required. Without it the array access throws, and the catch below prints
			// the error.
			if ("startup".equals(args[0])) {
				print("version", db.queryForInt("select max(iterationcode) from databaseVersion"));
				print("upgradeTable", db.queryForInt("select count(*) from information_schema.tables where table_name = 'UPGRADEMARKER'"));
				print("locale", core.getUserConfigurationService().getPersistedLocale().getLanguage());
			} else if ("jobs".equals(args[0])) {
				WorkEngineController.start(true);
				for (IndexedJob job : WorkEngineController.getActiveJobService().getActiveIndexedJobs()) {
					IndexedFileDownloadJob download = (IndexedFileDownloadJob) job;
					print("active", download.getDisplayName() + " paused=" + download.isPaused());
				}
				CompletedJobService completedJobService = WorkEngineController.getCompletedJobService();
				// The loop works on a copy so that removeCompletedJob can change the service's
				// list during it. storedCompleted then shows whether those removals reached the
				// stored table.
				for (CompletedJob completed : new ArrayList<CompletedJob>(completedJobService.getCompletedJobs())) {
					print("completed", completed.getResultsMap().get("displayName") + " " + completed.getJobState());
					completedJobService.removeCompletedJob(completed);
				}
				print("storedCompleted", ((CompletedJobDAO) core.getMainContext().getBean("completedJobDao")).findAll().size());
			}
		} catch (Throwable t) {
			// Errors go to stdout, so the parent finds them in the captured text; the process
			// still exits with 0.
			t.printStackTrace(System.out);
		}
		System.out.flush();
		// Exits explicitly, so threads left running by the context or the work engine cannot keep
		// the JVM alive.
		System.exit(0);
	}

	private static void print(String key, Object value) {
		System.out.println("RESULT " + key + "=" + value);
	}
}
