/*
 * Posts three single-part yEnc binaries to the test server, opens the binaries group in a thread
 * panel and downloads from it in the ways a user can: a row's own button, several rows joined, and
 * NZB text copied to the clipboard. Every completed job is collected from the event bus into
 * completed. downloaded polls the home directory for a file by name, so each test can wait for its
 * job and compare the saved bytes with the posted ones. RUN is part of every message id, subject
 * and file name, keeping the rows of this run apart.
 */
package com.valtanix.browser.desktop.content;

import static com.valtanix.browser.desktop.BehindTheGate.field;
import static com.valtanix.browser.desktop.BehindTheGate.waitFor;
import static com.valtanix.browser.desktop.content.ReadingFixture.BINARIES;
import static com.valtanix.browser.desktop.content.ReadingFixture.RUN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.content.FileDownloadContent;
import com.valtanix.browser.content.FileDownloadFile;
import com.valtanix.browser.content.nzb.NzbParser;
import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.JobCompletedEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobState;
import com.valtanix.workengine.job.JobType;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QItemSelectionModel;
import com.trolltech.qt.gui.QTreeView;

import java.io.File;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.bushe.swing.event.EventSubscriber;
import org.junit.BeforeClass;
import org.junit.Test;

/** Downloads from the thread view: one set, several joined sets, copy NZB; the jobs run to completion. */
public class DownloadFromThreadViewTest {

	static ContentThreadPanelWidget panel;
	/**
	 * A copy-on-write list, as the subscriber may add to it while waitFor's callables iterate over
	 * it.
	 */
	static final List<ActiveJob> completed = new CopyOnWriteArrayList<ActiveJob>();
	static final byte[] ONE = MimoTestEngine.randomBytes(21, 5000), TWO = MimoTestEngine.randomBytes(22, 3000),
			THREE = MimoTestEngine.randomBytes(23, 2500);

	@BeforeClass
	public static void start() throws Exception {
		com.valtanix.browser.desktop.BehindTheGate.freshHome();
		ReadingFixture.postYenc("Dee <d1." + RUN + "@mimo.test>", "d1 " + RUN, 1, 1, "d1-" + RUN + ".bin", ONE, 2000);
		ReadingFixture.postYenc("Dee <d2." + RUN + "@mimo.test>", "d2 " + RUN, 1, 1, "d2-" + RUN + ".bin", TWO, 2000);
		ReadingFixture.postYenc("Dee <d3." + RUN + "@mimo.test>", "d3 " + RUN, 1, 1, "d3-" + RUN + ".bin", THREE, 2000);
		// Posting happens before the fixture starts, and the subscription is in place before any
		// test starts a job.
		ReadingFixture.start();
		EventMaster.get().subscribeStrongly(JobCompletedEvent.class, new EventSubscriber<JobCompletedEvent>() {
			public void onEvent(JobCompletedEvent event) {
				completed.add(event.getJob());
			}
		});
		panel = ReadingFixture.openGroup(BINARIES);
	}

	static void select(QModelIndex... rows) throws Exception {
		QTreeView tree = field(panel, "treeView");
		// Cleared first so that earlier tests' selections do not carry over into this one.
		tree.selectionModel().clearSelection();
		for (QModelIndex row : rows) {
			tree.selectionModel().select(row, new QItemSelectionModel.SelectionFlags(QItemSelectionModel.SelectionFlag.Select,
					QItemSelectionModel.SelectionFlag.Rows));
		}
		ContentThreadContextMenu menu = field(panel, "contextMenu");
		// The context menu is told of the selection directly, so its actions act on exactly these
		// rows.
		menu.updateWithSelection(tree.selectionModel().selection());
	}

	static File downloaded(final String name) throws Exception {
		// A one-element array lets the anonymous callable hand the found file back.
		final File[] found = new File[1];
		assertTrue(name, waitFor(120, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (File f : FileUtils.listFiles(com.valtanix.browser.desktop.BehindTheGate.freshHome(), null, true)) {
					// The path must also contain the group name, which sets this download apart
					// from any file of the same name elsewhere under the home directory.
					if (f.getName().equals(name) && f.getPath().contains(BINARIES)) {
						found[0] = f;
						return true;
					}
				}
				return false;
			}
		}));
		return found[0];
	}

	@Test
	public void oneSetDownloadsThroughItsRowButton() throws Exception {
		QModelIndex row = ReadingFixture.row(panel, "d1." + RUN);
		select(row);
		// Activating the row through its delegate starts the download whose job is then read back
		// from the row's data.
		panel.activatedViaDelegate(row);
		final ActiveJob job = (ActiveJob) row.data(ContentDisplayModel.DOWNLOAD_ACTIVE_JOB);
		assertEquals(JobType.INDEXED_DOWNLOAD_FILE, job.getType());
		assertTrue(waitFor(120, new Callable<Boolean>() {
			public Boolean call() {
				return completed.contains(job);
			}
		}));
		// Completion alone is not enough: the job must end as COMPLETE_SUCCESS.
		assertEquals(JobState.COMPLETE_SUCCESS, job.getState());
		assertArrayEquals(ONE, FileUtils.readFileToByteArray(downloaded("d1-" + RUN + ".bin")));
	}

	@Test
	public void severalSetsJoinedDownloadAndCopyNzbParsesBack() throws Exception {
		QModelIndex two = ReadingFixture.row(panel, "d2." + RUN), three = ReadingFixture.row(panel, "d3." + RUN);
		select(two);
		ContentThreadContextMenu menu = field(panel, "contextMenu");
		((QAction) field(menu, "copyNzbToClipboardAction")).trigger();
		// The NZB copied for one row must parse back to that row's file alone.
		FileDownloadContent single = NzbParser.parseNzb(QApplication.clipboard().text().getBytes("UTF-8"));
		assertEquals("[d2-" + RUN + ".bin]", names(single));

		select(two, three);
		// Emptied first so that the wait below can tell when the joined NZB has been written.
		QApplication.clipboard().setText("");
		((QAction) field(menu, "joinAndCopyNzbToClipboardAction")).trigger();
		assertTrue(waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return QApplication.clipboard().text().length() > 0;
			}
		}));
		assertEquals("[d2-" + RUN + ".bin, d3-" + RUN + ".bin]", names(NzbParser.parseNzb(QApplication.clipboard().text().getBytes("UTF-8"))));

		((QAction) field(menu, "joinAndDownloadAction")).trigger();
		// downloaded waits for each file in turn, so the two may finish in any order.
		assertArrayEquals(TWO, FileUtils.readFileToByteArray(downloaded("d2-" + RUN + ".bin")));
		assertArrayEquals(THREE, FileUtils.readFileToByteArray(downloaded("d3-" + RUN + ".bin")));
	}

	static String names(FileDownloadContent content) {
		// A TreeSet sorts and removes repeats, so the joined files' order does not matter; its
		// toString gives text such as [a, b].
		TreeSet<String> names = new TreeSet<String>();
		for (FileDownloadFile f : content.getFiles()) {
			names.add(f.getName());
		}
		return names.toString();
	}
}
