/*
 * Tests the Downloads tab against the test engine. Setup opens the panel and keeps its table view
 * and the browser's download model for every test. Tests open NZB files through
 * ParseNzbAndDownloadContentAction: good ones come from NzbHandOffTest and finish, while slowNzb
 * ones reference segments that were never posted. A job is found by the end of its display name,
 * either among active jobs or among completed jobs. Toolbar actions are reached by their private
 * field names and context menu entries by their localized text, and completion or state changes
 * are polled with waitFor.
 */
package com.valtanix.browser.desktop.download;

import static com.valtanix.browser.desktop.BehindTheGate.field;
import static com.valtanix.browser.desktop.BehindTheGate.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QItemSelectionModel;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QTableView;
import com.valtanix.browser.desktop.BehindTheGate;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.content.ParseNzbAndDownloadContentAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.workengine.job.CompletedJob;
import com.valtanix.workengine.job.JobState;
import com.valtanix.workengine.job.filedownload.IndexedFileDownloadJob;
import com.valtanix.workengine.progress.ProgressComponent;

/** The Downloads tab: its table of active then completed jobs, toolbar and context menu. */
public class DownloadPanelTest {

	/**
	 * Set once in startDesktop and shared by all tests. model is the browser's download model, the
	 * same one that active and completed search.
	 */
	private static BrowserMainWindow window;
	private static DownloadPanelWidget panel;
	private static QTableView view;
	private static FileDownloadTableModel model;
	@BeforeClass
	public static void startDesktop() throws Exception {
		MimoTestEngine.freshHome();
		window = BehindTheGate.startOnTestEngine();
		// The panel is opened through the action processor, as the program does. The current tab's
		// body is then polled until it is the download panel.
		Browser.getInstance().getActionProcessor().processAction(new OpenDownloadPanelAction(window));
		assertTrue(waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return BehindTheGate.currentTab().getBodyComponent() instanceof DownloadPanelWidget;
			}
		}));
		panel = (DownloadPanelWidget) BehindTheGate.currentTab().getBodyComponent();
		view = field(panel, "downloadTableView");
		model = Browser.getInstance().getDownloadModel();
	}

	/**
	 * Status cells and menu entries are compared with strings from the GLOBAL bundle, so the
	 * assertions follow the display language.
	 */
	static String text(String key) {
		return DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, key);
	}

	/** An NZB whose posted file downloads. */
	static File goodNzb(String name, long seed) throws Exception {
		return NzbHandOffTest.nzb(name, seed);
	}

	/** An NZB of one file in many parts that are not on the server: its job runs for a while, then fails. */
	static File slowNzb(String name, int parts) throws Exception {
		// Builds one file entry with a quoted subject "name.bin" yEnc (1/parts), a fixed date in
		// epoch seconds and the test binary group. Each of its segments declares 500000 bytes. For
		// example, slowNzb("prio-a", 4000) lists segments 1 to 4000 with Message-IDs
		// missing.prio-a.1 through missing.prio-a.4000 at the test domain.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<nzb xmlns=\"http://www.newzbin.com/DTD/2003/nzb\">\n");
		xml.append("<file poster=\"p@mimo.test\" date=\"1262304000\" subject=\"&quot;").append(name).append(".bin&quot; yEnc (1/")
				.append(parts).append(")\">\n<groups><group>").append(MimoTestEngine.BINARY_GROUP).append("</group></groups>\n<segments>\n");
		for (int k = 1; k <= parts; k++) {
			xml.append("<segment bytes=\"500000\" number=\"").append(k).append("\">missing.").append(name).append('.').append(k)
					.append("@mimo.test</segment>\n");
		}
		xml.append("</segments>\n</file>\n</nzb>\n");
		// The file is named name plus ".nzb"; active and completed match jobs by exactly that file
		// name.
		File file = new File(MimoTestEngine.freshHome(), name + ".nzb");
		FileUtils.writeStringToFile(file, xml.toString(), "UTF-8");
		return file;
	}

	/** Opens the NZB as the program does with a given file; waits until the model lists its job. */
	static void open(File nzb) throws Exception {
		// Either list counts as success, since a small good NZB may already be completed by the
		// first poll.
		Browser.getInstance().getActionProcessor().processAction(new ParseNzbAndDownloadContentAction(window, nzb));
		final String name = nzb.getName();
		assertTrue(name, waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				return active(name) != null || completed(name) != null;
			}
		}));
	}

	/**
	 * Matching the separator plus the name keeps "a.nzb" from matching "ba.nzb". The first match
	 * in list order is returned, or null when there is none.
	 */
	static IndexedFileDownloadJob active(String name) {
		for (IndexedFileDownloadJob job : Browser.getInstance().getDownloadModel().getJobsList()) {
			if (job.getDisplayName().endsWith(File.separator + name)) {
				return job;
			}
		}
		return null;
	}

	static CompletedJob completed(String name) {
		for (CompletedJob job : Browser.getInstance().getDownloadModel().getCompletedJobs()) {
			// Completed jobs keep their display name under "displayName" in the results map.
			// String.valueOf turns a missing entry into "null", which matches nothing, instead of
			// throwing.
			if (String.valueOf(job.getResultsMap().get("displayName")).endsWith(File.separator + name)) {
				return job;
			}
		}
		return null;
	}

	/**
	 * Requires the job to be in the completed list and no longer active before returning the
	 * completed entry.
	 */
	static CompletedJob awaitCompleted(final String name) throws Exception {
		assertTrue(name, waitFor(60, new Callable<Boolean>() {
			public Boolean call() {
				return completed(name) != null && active(name) == null;
			}
		}));
		return completed(name);
	}

	static void awaitState(final IndexedFileDownloadJob job, final JobState state) throws Exception {
		// The failure message is built before waiting, so it shows the job's state when the wait
		// began, not when it timed out.
		assertTrue(job + " " + job.getState(), waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				return job.getState() == state;
			}
		}));
	}

	/** The model row of an active or completed job. */
	static int row(FileDownloadTableModel model, Object job) {
		for (int row = 0; row < model.rowCount(); row++) {
			QModelIndex index = model.index(row, 0);
			if (job == model.data(index, FileDownloadTableModel.ACTIVE_JOB) || job == model.data(index, FileDownloadTableModel.COMPLETE_JOB)) {
				return row;
			}
		}
		return -1;
	}

	static void select(QTableView view, Object... jobs) {
		// The selection is cleared first, then each job's whole row is added with Select, so
		// several jobs can be selected at once.
		view.selectionModel().clearSelection();
		for (Object job : jobs) {
			view.selectionModel().select(view.model().index(row((FileDownloadTableModel) view.model(), job), 0),
					new QItemSelectionModel.SelectionFlags(QItemSelectionModel.SelectionFlag.Select, QItemSelectionModel.SelectionFlag.Rows));
		}
	}

	/** Selects the jobs, asks for the context menu and triggers its entry of that text. */
	static void contextMenu(String entry, Object... jobs) throws Exception {
		select(view, jobs);
		// Emitting the request at (5, 5) lets the panel build its context menu for the current
		// selection before the menu field is read.
		view.customContextMenuRequested.emit(new QPoint(5, 5));
		QMenu menu = field(panel, "contextMenu");
		action(menu, entry).trigger();
	}

	/**
	 * Returns the first action whose text matches exactly; otherwise the error lists every entry
	 * text the menu had.
	 */
	static QAction action(QMenu menu, String text) {
		List<String> texts = new ArrayList<String>();
		for (QAction action : menu.actions()) {
			if (text.equals(action.text())) {
				return action;
			}
			texts.add(action.text());
		}
		throw new AssertionError("no " + text + " in " + texts);
	}

	static QAction toolbar(String field) throws Exception {
		return field(panel, field);
	}

	/**
	 * Returns only the given jobs, in the order the model's active list holds them.
	 */
	static List<IndexedFileDownloadJob> order(IndexedFileDownloadJob... jobs) {
		List<IndexedFileDownloadJob> order = new ArrayList<IndexedFileDownloadJob>();
		for (IndexedFileDownloadJob job : model.getJobsList()) {
			if (Arrays.asList(jobs).contains(job)) {
				order.add(job);
			}
		}
		return order;
	}

	/**
	 * A good NZB must complete with a success status. A slow one is paused through the toolbar and
	 * must then be listed before the completed job, with its own progress component below 100 and
	 * a paused or still pausing status. Resume, pause, unpause and cancel are then driven from the
	 * toolbar and the context menu, ending in a cancelled completed job.
	 */
	@Test
	public void activeThenCompletedJobsWithProgressPauseResumeAndCancel() throws Exception {
		open(goodNzb("panel-good", 21));
		CompletedJob good = awaitCompleted("panel-good.nzb");
		// Role 0 is Qt's display role.
		assertEquals(text("SUCCESS"), model.data(model.index(row(model, good), FileDownloadTableModel.COLUMN_STATUS), 0));

		open(slowNzb("panel-slow", 4000));
		IndexedFileDownloadJob slow = active("panel-slow.nzb");
		toolbar("pauseAllAction").trigger();
		awaitState(slow, JobState.PAUSED);
		// the active job is listed before the completed one, with its progress, status and tool tip
		int row = row(model, slow);
		assertTrue(row < row(model, good));
		assertEquals(slow.getDisplayName(), model.data(model.index(row, FileDownloadTableModel.COLUMN_NAME), 0));
		ProgressComponent progress = (ProgressComponent) model.data(model.index(row, FileDownloadTableModel.COLUMN_PROGRESS), 0);
		assertTrue(progress == slow.getProgressComponent() && progress.getPercentDone() < 100);
		String status = (String) model.data(model.index(row, FileDownloadTableModel.COLUMN_STATUS), 0);
		assertTrue(status, text("PAUSED").equals(status) || text("PAUSING").equals(status));
		// Role 3 is Qt's tool tip role; only its presence is checked.
		assertNotNull(model.data(model.index(row, FileDownloadTableModel.COLUMN_NAME), 3));

		toolbar("resumeAllAction").trigger();
		awaitState(slow, JobState.ACTIVE);
		contextMenu(text("pauseDownload"), slow);
		// Pause, unpause and cancel from the context menu are asserted without waiting, so the
		// state must change within the trigger.
		assertEquals(JobState.PAUSED, slow.getState());
		contextMenu(text("unpauseDownload"), slow);
		assertEquals(JobState.ACTIVE, slow.getState());
		contextMenu(text("cancelDownload"), slow);
		assertEquals(JobState.STOPPED, slow.getState());
		CompletedJob cancelled = awaitCompleted("panel-slow.nzb");
		assertEquals(text("CANCELLED"), model.data(model.index(row(model, cancelled), FileDownloadTableModel.COLUMN_STATUS), 0));
	}

	/**
	 * Three slow jobs are paused, then reordered. Tracing the order: [a, b, c], move up c gives
	 * [a, c, b], move down c gives [a, b, c], and move to top c gives [c, a, b]. Moving a and b to
	 * the top from the context menu gives [a, b, c] again, so the selected jobs keep their
	 * relative order. Cancelling all three ends the test with them completed.
	 */
	@Test
	public void promoteDemoteAndMoveToTop() throws Exception {
		open(slowNzb("prio-a", 4000));
		open(slowNzb("prio-b", 4000));
		open(slowNzb("prio-c", 4000));
		IndexedFileDownloadJob a = active("prio-a.nzb"), b = active("prio-b.nzb"), c = active("prio-c.nzb");
		toolbar("pauseAllAction").trigger();
		awaitState(a, JobState.PAUSED);
		awaitState(b, JobState.PAUSED);
		awaitState(c, JobState.PAUSED);
		assertEquals(Arrays.asList(a, b, c), order(a, b, c));

		select(view, c);
		toolbar("moveUpAction").trigger();
		awaitOrder(Arrays.asList(a, c, b), a, b, c);
		select(view, c);
		toolbar("moveDownAction").trigger();
		awaitOrder(Arrays.asList(a, b, c), a, b, c);
		select(view, c);
		toolbar("moveToTopAction").trigger();
		awaitOrder(Arrays.asList(c, a, b), a, b, c);
		// the same from the context menu of several jobs
		contextMenu(DisplayMessageService.getString(DisplayMessageService.Bundle.GLOBAL, "moveJobsToTop"), a, b);
		awaitOrder(Arrays.asList(a, b, c), a, b, c);

		contextMenu(text("cancelAllDownloads"), a, b, c);
		awaitCompleted("prio-a.nzb");
		awaitCompleted("prio-b.nzb");
		awaitCompleted("prio-c.nzb");
	}

	/**
	 * Polls for up to 10 s. As in awaitState, the failure message shows the order when the wait
	 * started.
	 */
	static void awaitOrder(final List<IndexedFileDownloadJob> expected, final IndexedFileDownloadJob... jobs) throws Exception {
		assertTrue(String.valueOf(order(jobs)), waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(order(jobs));
			}
		}));
	}

	/**
	 * Two good downloads complete. Show file must open the group's output folder, and clearing one
	 * completed job must leave the other. Clearing inactive downloads must empty the completed
	 * list, and so must the toolbar's clear action after a third download. The folder button must
	 * open the download folder.
	 */
	@Test
	public void showInFileBrowserRemoveAndClearInactive() throws Exception {
		open(goodNzb("clear-one", 31));
		open(goodNzb("clear-two", 32));
		CompletedJob one = awaitCompleted("clear-one.nzb");
		final CompletedJob two = awaitCompleted("clear-two.nzb");

		// Linux file managers cannot highlight the file: the folder that holds it is opened
		BehindTheGate.capture();
		contextMenu(text("showFile"), one);
		BehindTheGate.awaitOpened(MimoTestEngine.outputDir(MimoTestEngine.BINARY_GROUP));

		contextMenu(text("clearDownload"), one);
		assertTrue(waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return completed("clear-one.nzb") == null;
			}
		}));
		assertTrue(row(model, two) >= 0);

		contextMenu(text("clearInactiveDownloads"), two);
		assertTrue(waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return model.getCompletedJobs().isEmpty();
			}
		}));

		open(goodNzb("clear-three", 33));
		awaitCompleted("clear-three.nzb");
		toolbar("clearListAction").trigger();
		assertTrue(waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return model.getCompletedJobs().isEmpty();
			}
		}));

		// the toolbar's folder button shows the download folder (its first entry, the group's folder, in it)
		BehindTheGate.capture();
		toolbar("openDownloadsFolderAction").trigger();
		BehindTheGate.awaitOpened(MimoTestEngine.downloadDir());
	}

	/** The user: picks the file in the next file dialog shown and accepts it. */
	static void pickInNextFileDialog(final File file) {
		QApplication.instance().installEventFilter(new QObject() {
			private boolean picked;

			@Override
			public boolean eventFilter(QObject watched, QEvent event) {
				if (!picked && watched instanceof QFileDialog && event instanceof QShowEvent) {
					picked = true;
					((QFileDialog) watched).selectFile(file.getAbsolutePath());
					((QFileDialog) watched).accept();
				}
				return false;
			}
		});
	}

	/**
	 * The file picked in the dialog must download to panel-open.bin in the binary group's output
	 * folder. The browser must also remember the NZB's folder as its NZB directory.
	 */
	@Test
	public void openNzbFromTheToolbarStartsItsDownload() throws Exception {
		File nzb = goodNzb("panel-open", 41);
		pickInNextFileDialog(nzb);
		toolbar("openNzbAction").trigger();
		awaitCompleted("panel-open.nzb");
		assertTrue(new File(MimoTestEngine.outputDir(MimoTestEngine.BINARY_GROUP), "panel-open.bin").isFile());
		// Compares with the NZB's parent directory, so the directory set by the dialog must be the
		// one the file was written to.
		assertEquals(nzb.getParentFile(), Browser.getInstance().getNzbDirectory());
	}
}
