package com.valtanix.browser.desktop.content;

import static com.valtanix.browser.desktop.BehindTheGate.field;
import static com.valtanix.browser.desktop.BehindTheGate.waitFor;
import static com.valtanix.browser.desktop.content.ReadingFixture.BINARIES;
import static com.valtanix.browser.desktop.content.ReadingFixture.RUN;
import static com.valtanix.browser.desktop.content.ReadingFixture.TEXT;
import static com.valtanix.browser.desktop.content.ReadingFixture.model;
import static com.valtanix.browser.desktop.content.ReadingFixture.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.configuration.BlockListEntry;
import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.Node;
import com.valtanix.browser.desktop.newsgroup.GetMoreBarModel;
import com.valtanix.browser.desktop.newsgroup.RangeWidget;
import com.valtanix.common.filter.NumericFilter;
import com.valtanix.common.filter.SearchFilter;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.progress.ProgressingComponentEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.JobState;
import com.valtanix.workengine.job.JobType;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QItemSelectionModel;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTreeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The group thread view behind the licence gate: get more bar, threaded tree, filters, read state, block list. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ThreadViewTest {

	/**
	 * The text group's panel, opened once in start and shared by all tests. Filter settings, read
	 * marks and blocks persist from one test to the next.
	 */
	static ContentThreadPanelWidget text;

	/** Counts the get more bar's signals. */
	public static class Recorder extends QObject {
		/**
		 * Jobs reported by the bar's populationEventTriggered signal, in the order they were
		 * emitted. Test a reads index 0 as the newest fetch and index 1 as the range fetch.
		 */
		public final List<ActiveJob> jobs = new ArrayList<ActiveJob>();
		/**
		 * Incremented by the range model's getMoreTaskProgressing and getMoreTaskFinished signals.
		 * Test a polls finished until it reaches 1 after the first fetch and 2 after the second.
		 */
		public int progressing, finished;

		/**
		 * The slots are connected by their signature strings in test a, such as
		 * "triggered(ActiveJob)". Renaming one or changing its parameters breaks those connect
		 * calls.
		 */
		public void triggered(ActiveJob job) {
			jobs.add(job);
		}

		public void progressing() {
			progressing++;
		}

		public void finished() {
			finished++;
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// The home is reset before posting and before the window starts.
		com.valtanix.browser.desktop.BehindTheGate.freshHome();
		// The body already ends in CRLF, so post appends only the terminating dot line and no
		// extra line end.
		String body = "hello from run " + RUN + "\r\n";
		ReadingFixture.post(TEXT, body.getBytes("ISO-8859-1"), "From: Yan Poster <y." + RUN + "@mimo.test>",
				"Subject: y thread " + RUN, "Message-ID: <yt1." + RUN + "@mimo.test>");
		// Quoting the body and referencing the root's Message-ID makes this reply a child of the
		// root row. Test b expects to find it there, not as a third top-level row.
		ReadingFixture.post(TEXT, ("> " + body + "a reply\r\n").getBytes("ISO-8859-1"), "From: Zed <z." + RUN + "@mimo.test>",
				"Subject: Re: y thread " + RUN, "Message-ID: <yt2." + RUN + "@mimo.test>", "References: <yt1." + RUN + "@mimo.test>");
		// The poster address contains "blk." plus the run id. Test d looks for exactly that text
		// in the block list keywords after blocking this row's poster.
		ReadingFixture.post(TEXT, body.getBytes("ISO-8859-1"), "From: Blocky <blk." + RUN + "@mimo.test>",
				"Subject: a block me " + RUN, "Message-ID: <yt3." + RUN + "@mimo.test>");
		ReadingFixture.start();
		// openGroup waits for a row containing RUN, so the posts above must be made first or setup
		// fails on its timeout.
		text = ReadingFixture.openGroup(TEXT);
	}

	/**
	 * sendEvent delivers the press, move or release to the bar synchronously, at x and a fixed y
	 * of 5. That y lies inside the 30 px height that test a sets.
	 */
	static void mouse(RangeWidget bar, QEvent.Type type, int x) {
		QCoreApplication.sendEvent(bar, new QMouseEvent(type, new QPoint(x, 5), Qt.MouseButton.LeftButton,
				new Qt.MouseButtons(Qt.MouseButton.LeftButton), new Qt.KeyboardModifiers(0)));
	}

	/**
	 * Fetches the newest articles with the get newest button, then fetches a range chosen by
	 * dragging across the bar and confirming with OK. The test checks the type of each job, the
	 * bounds of the range and the final job state. It also checks that a progress event named the
	 * range job.
	 */
	@Test
	public void a_getMoreBarFetchesTheNewestAndAChosenRangeWithProgress() throws Exception {
		final Recorder recorder = new Recorder();
		final GetMoreBarModel rangeModel = field(text, "rangeModel");
		RangeWidget bar = field(text, "getMoreBar");
		// The signals are connected before any click because the job list is read immediately
		// after each click. The click must therefore report its job synchronously.
		bar.populationEventTriggered.connect(recorder, "triggered(ActiveJob)");
		rangeModel.getMoreTaskProgressing.connect(recorder, "progressing()");
		rangeModel.getMoreTaskFinished.connect(recorder, "finished()");

		((QPushButton) field(text, "getNewestButton")).click();
		// If the click emitted no job, get(0) fails with IndexOutOfBoundsException rather than an
		// assertion message.
		assertEquals(JobType.NEWEST_OVERVIEW, recorder.jobs.get(0).getType());
		assertTrue(waitFor(60, new Callable<Boolean>() {
			public Boolean call() {
				return recorder.finished == 1;
			}
		}));

		// drag over the bar, then OK fetches the chosen range; its progress events are recorded
		final List<Object> progress = new java.util.concurrent.CopyOnWriteArrayList<Object>();
		org.bushe.swing.event.EventSubscriber<ProgressingComponentEvent> subscriber = new org.bushe.swing.event.EventSubscriber<ProgressingComponentEvent>() {
			public void onEvent(ProgressingComponentEvent event) {
				progress.add(event.getProgressComponent().getProgressable());
			}
		};
		EventMaster.get().subscribeStrongly(ProgressingComponentEvent.class, subscriber);
		// Giving the bar a known width of 520 px keeps x 40 and x 300 inside it. Press at 40, move
		// to 300 and release at 300 together form a 260 px drag.
		bar.resize(520, 30);
		mouse(bar, QEvent.Type.MouseButtonPress, 40);
		mouse(bar, QEvent.Type.MouseMove, 300);
		mouse(bar, QEvent.Type.MouseButtonRelease, 300);
		((QPushButton) field(text, "okButton")).click();
		// Exactly two jobs: the newest fetch plus the one started by OK. The drag itself must not
		// emit a job.
		assertEquals(2, recorder.jobs.size());
		ActiveJob range = recorder.jobs.get(1);
		assertEquals(JobType.OVERVIEW, range.getType());
		assertTrue(bar.getRetrievingRange().getLowBound() <= bar.getRetrievingRange().getHighBound());
		assertTrue(waitFor(60, new Callable<Boolean>() {
			public Boolean call() {
				return recorder.finished == 2;
			}
		}));
		// The state is read only after finished reached 2, so the job has ended by then.
		assertEquals(JobState.COMPLETE_SUCCESS, range.getState());
		// The strong subscription is removed before the assertion, so a failing check does not
		// leave this subscriber registered for later tests.
		EventMaster.get().unsubscribe(ProgressingComponentEvent.class, subscriber);
		assertTrue(progress.contains(range));
	}

	@Test
	public void b_threadedTreeShowsRepliesSortedByColumn() throws Exception {
		// rows scans only top-level rows in column 0, so the reply nested under its thread is
		// never counted among them.
		ContentDisplayModel model = model(text);
		QTreeView tree = field(text, "treeView");
		// Sorting ascending by column 2 (the subject) puts "a block me" before "y thread", which
		// the index lookups below rely on.
		tree.sortByColumn(2, Qt.SortOrder.AscendingOrder);
		List<QModelIndex> rows = rows(model, RUN);
		assertEquals(2, rows.size());
		assertEquals("a block me " + RUN, model.index(rows.get(0).row(), 2, null).data());
		QModelIndex thread = rows.get(1);
		assertEquals("y thread " + RUN, model.index(thread.row(), 2, null).data());
		assertTrue(model.hasChildren(thread));
		// The thread row has exactly one child, the reply posted with a References header.
		assertEquals(1, model.rowCount(thread));
		assertEquals("Re: y thread " + RUN, model.index(0, 2, thread).data());
		// Column 1 holds the content type, which is MESSAGE for a text article.
		assertEquals(ContentType.MESSAGE, model.index(thread.row(), 1, null).data());
		// Descending order reverses the two top-level rows, so "y thread" comes first.
		tree.sortByColumn(2, Qt.SortOrder.DescendingOrder);
		rows = rows(model, RUN);
		assertEquals("y thread " + RUN, model.index(rows.get(0).row(), 2, null).data());
	}

	/**
	 * Each filter is set, the top-level run rows are counted, and the filter is then undone. The
	 * finally block resets every condition even if an assertion fails, so test d still sees both
	 * rows.
	 */
	@Test
	public void c_filtersNarrowTheTree() throws Exception {
		ContentListFilterPanelWidget filterPanel = field(text, "filterPanelWidget");
		SearchFilter filter = filterPanel.getSearchFilter();
		ContentDisplayModel model = model(text);
		try {
			// keywordFilter applies at once: "block" matches only the "a block me" subject, and
			// the empty keyword restores both rows.
			filterPanel.keywordFilter("block");
			assertEquals(1, rows(model, RUN).size());
			filterPanel.keywordFilter("");
			assertEquals(2, rows(model, RUN).size());
			// messages off: no text rows left
			filter.getMessageToggleFilterCondition().setValue(false);
			// Conditions changed directly on the SearchFilter are only checked after refreshed is
			// emitted, so every change below is followed by an emit.
			filterPanel.refreshed.emit();
			assertEquals(0, rows(model, RUN).size());
			filter.getMessageToggleFilterCondition().setValue(true);
			// size: over 1 MB none, under 1 MB both; age: older than 30 days none, newer both
			NumericFilter size = filter.getSizeFilterCondition();
			size.setUnitSequence(2);
			size.setValue(1);
			size.setLimitType(NumericFilter.LimitType.MIN);
			filterPanel.refreshed.emit();
			assertEquals(0, rows(model, RUN).size());
			size.setLimitType(NumericFilter.LimitType.MAX);
			filterPanel.refreshed.emit();
			assertEquals(2, rows(model, RUN).size());
			// Clearing the value turns the size condition off before the age condition is tested
			// alone.
			size.setValue(null);
			NumericFilter age = filter.getAgeFilterCondition();
			age.setValue(30);
			age.setLimitType(NumericFilter.LimitType.MIN);
			filterPanel.refreshed.emit();
			assertEquals(0, rows(model, RUN).size());
			age.setLimitType(NumericFilter.LimitType.MAX);
			filterPanel.refreshed.emit();
			assertEquals(2, rows(model, RUN).size());
			age.setValue(null);
		} finally {
			filter.getMessageToggleFilterCondition().setValue(true);
			filter.getSizeFilterCondition().setValue(null);
			filter.getAgeFilterCondition().setValue(null);
			filterPanel.keywordFilter("");
		}
	}

	/**
	 * Tests marking all rows as read and blocking a poster. The first confirmation is left
	 * unanswered and must change nothing; after answerNextBox("Yes") the thread root's read flag
	 * must reach the database. Blocking the poster of "a block me" must hide that row and add a
	 * block list entry, while the thread row stays.
	 */
	@Test
	public void d_markAllReadAndBlockAPoster() throws Exception {
		final ContentDisplayModel model = model(text);
		ContentThreadContextMenu menu = field(text, "contextMenu");
		// The node is taken from the row's DISPLAY_NODE role only for its id. Read state is later
		// checked through the DAO, not through this object.
		final Node node = (Node) rows(model, "y thread " + RUN).get(0).data(ContentDisplayModel.DISPLAY_NODE);
		assertFalse(node.isHasBeenRead());
		// the confirmation's default is No: nothing is marked
		QAction markAll = field(menu, "markAllAsReadAction");
		markAll.trigger();
		// Pumps pending events so the first confirmation is handled with its default before the
		// read flag is checked.
		BehindTheGate_pump();
		assertFalse(CoreServicesProviderImpl.get().getNodeDao().get(node.getId()).isHasBeenRead());
		ReadingFixture.answerNextBox("Yes");
		markAll.trigger();
		assertTrue(waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				// Clearing the session on every poll makes get load the node again instead of
				// returning an instance the session already holds.
				CoreServicesProviderImpl.get().currentSession().clear();
				return CoreServicesProviderImpl.get().getNodeDao().get(node.getId()).isHasBeenRead();
			}
		}));

		// block the poster of the "a block me" row: a block list entry, and the row is hidden
		QTreeView tree = field(text, "treeView");
		QModelIndex blocked = rows(model, "a block me " + RUN).get(0);
		// ClearAndSelect together with Rows leaves only the blocked row selected.
		// updateWithSelection then points the menu's actions at that row before blockPosterAction
		// is triggered.
		tree.selectionModel().select(blocked, new QItemSelectionModel.SelectionFlags(QItemSelectionModel.SelectionFlag.ClearAndSelect,
				QItemSelectionModel.SelectionFlag.Rows));
		menu.updateWithSelection(tree.selectionModel().selection());
		ReadingFixture.answerNextBox("Yes");
		((QAction) field(menu, "blockPosterAction")).trigger();
		assertTrue(waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return rows(model, "a block me " + RUN).isEmpty();
			}
		}));
		boolean listed = false;
		for (BlockListEntry entry : CoreServicesProviderImpl.get().getUserConfigurationService().getBlockList()) {
			// The flag is ORed over all entries, so it passes if any keyword contains the poster's
			// address part.
			listed |= entry.getKeyword().contains("blk." + RUN);
		}
		assertTrue(listed);
		// Blocking one poster must not hide the other poster's thread.
		assertEquals(1, rows(model, "y thread " + RUN).size());
	}

	/**
	 * Forwards to BehindTheGate.pump, which this file does not import statically.
	 */
	static void BehindTheGate_pump() {
		com.valtanix.browser.desktop.BehindTheGate.pump();
	}
}
