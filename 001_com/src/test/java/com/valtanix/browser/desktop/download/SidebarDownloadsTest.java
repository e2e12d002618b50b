/*
 * Drives the sidebar's Downloads list, which shows the program-wide download model. Startup opens
 * the Downloads tab and then a new tab whose hello page holds the sidebar, and keeps the sidebar,
 * its list view and the model in static fields. To click a row button, the helpers first paint the
 * row with the list's delegate so it lays out its buttons, then send a mouse press and release to
 * the delegate at a computed point. Creating NZBs, opening them and waiting on job states use
 * DownloadPanelTest's static helpers.
 */
package com.valtanix.browser.desktop.download;

import static com.valtanix.browser.desktop.download.DownloadPanelTest.active;
import static com.valtanix.browser.desktop.download.DownloadPanelTest.awaitCompleted;
import static com.valtanix.browser.desktop.download.DownloadPanelTest.awaitState;
import static com.valtanix.browser.desktop.download.DownloadPanelTest.open;
import static com.valtanix.browser.desktop.download.DownloadPanelTest.row;
import static com.valtanix.browser.desktop.BehindTheGate.field;
import static com.valtanix.browser.desktop.BehindTheGate.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.valtanix.browser.desktop.BehindTheGate;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.content.FavoriteDownloadListView;
import com.valtanix.browser.desktop.content.FavoriteDownloadWidget;
import com.valtanix.browser.desktop.content.SidebarDownloadItemDelegate;
import com.valtanix.browser.desktop.tabs.AddNewTabAction;
import com.valtanix.browser.desktop.widget.HelloBrowserWidget;
import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.workengine.job.CompletedJob;
import com.valtanix.workengine.job.JobState;
import com.valtanix.workengine.job.filedownload.IndexedFileDownloadJob;

/** The Downloads list of the sidebar (FavoriteDownloadWidget): its rows, row buttons and options menu. */
public class SidebarDownloadsTest {

	/**
	 * Sidebar widget found in the new tab; its options are read from its private QAction fields.
	 */
	private static FavoriteDownloadWidget sidebar;
	private static FavoriteDownloadListView list;
	private static FileDownloadTableModel model;

	@BeforeClass
	public static void startDesktop() throws Exception {
		MimoTestEngine.freshHome();
		BehindTheGate.startOnTestEngine();
		// the Downloads tab takes the place of the hello page it opens on; a new tab then shows the sidebar
		Browser.getInstance().getActionProcessor().processAction(new OpenDownloadPanelAction(Browser.getInstance().getMainWindow()));
		Browser.getInstance().getActionProcessor().processAction(new AddNewTabAction(Browser.getInstance().getMainWindow()));
		// The new tab must show HelloBrowserWidget before the search, because the sidebar is
		// looked up inside the current tab.
		assertTrue(waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return BehindTheGate.currentTab().getBodyComponent() instanceof HelloBrowserWidget;
			}
		}));
		sidebar = BehindTheGate.find(BehindTheGate.currentTab(), FavoriteDownloadWidget.class, null);
		// downloadsList is a private field, read by reflection through BehindTheGate.field.
		list = field(sidebar, "downloadsList");
		model = Browser.getInstance().getDownloadModel();
	}

	/**
	 * Returns the sidebar's QAction stored in the named field, such as pauseAction or clearAction.
	 */
	static QAction option(String field) throws Exception {
		return field(sidebar, field);
	}

	/** The row as the list lays it out (55 px high, 220 wide), painted so its buttons have their places. */
	static QStyleOptionViewItem paintRow(int row) {
		QStyleOptionViewItem option = new QStyleOptionViewItem();
		// Row r starts r times 55 px down, so row 2 spans y 110 to 164.
		option.setRect(new QRect(0, row * 55, 220, 55));
		list.itemDelegate().paint(new QPainter(), option, model.index(row, 0));
		return option;
	}

	/** Presses and releases the left button over a row's button: play/pause 45 px, stop 27 px left of the right edge. */
	static void clickRowButton(Object job, int fromRight) {
		int row = row(model, job);
		QStyleOptionViewItem option = paintRow(row);
		// x lies 8 px right of right() minus fromRight, and y lies 13 px below the top plus one
		// font line; for row 0, right() is 219, so the play/pause button (45) is hit at x 182 and
		// stop (27) at x 200.
		QPoint point = new QPoint(option.rect().right() - fromRight + 8, option.rect().top() + option.fontMetrics().height() + 5 + 8);
		SidebarDownloadItemDelegate delegate = (SidebarDownloadItemDelegate) list.itemDelegate();
		for (QEvent.Type type : new QEvent.Type[] { QEvent.Type.MouseButtonPress, QEvent.Type.MouseButtonRelease }) {
			QMouseEvent event = new QMouseEvent(type, point, Qt.MouseButton.LeftButton, new Qt.MouseButtons(Qt.MouseButton.LeftButton),
					new Qt.KeyboardModifiers(0));
			// The test fails unless the delegate reports both the press and the release as
			// handled.
			assertTrue(delegate.editorEvent(event, model, option, model.index(row, 0)));
		}
	}

	@Test
	public void listShowsTheJobsAndItsRowButtonsPauseResumeAndStop() throws Exception {
		// The list must show the very model object Browser hands out, not a copy.
		assertSame(model, list.model());
		open(DownloadPanelTest.goodNzb("side-good", 51));
		CompletedJob good = awaitCompleted("side-good.nzb");
		open(DownloadPanelTest.slowNzb("side-slow", 4000));
		IndexedFileDownloadJob slow = active("side-slow.nzb");

		// The pause option acts on the active slow job; its state is awaited rather than read at
		// once.
		option("pauseAction").trigger();
		awaitState(slow, JobState.PAUSED);
		// an active row has room for its progress bar and buttons
		QStyleOptionViewItem item = new QStyleOptionViewItem();
		// Both size hints use the same empty option, so only the row's job decides the height.
		assertTrue(list.itemDelegate().sizeHint(item, model.index(row(model, slow), 0)).height()
				> list.itemDelegate().sizeHint(item, model.index(row(model, good), 0)).height());
		// Painting the completed row must not throw; nothing else is checked on it.
		paintRow(row(model, good));

		// A click on play/pause changes the state at once, so it is read without waiting: PAUSED
		// becomes ACTIVE, and a second click brings back PAUSED.
		clickRowButton(slow, 45);
		assertEquals(JobState.ACTIVE, slow.getState());
		clickRowButton(slow, 45);
		assertEquals(JobState.PAUSED, slow.getState());
		option("resumeAction").trigger();
		awaitState(slow, JobState.ACTIVE);
		// The stop button sets STOPPED immediately, and the stopped job is then expected to appear
		// among the completed jobs.
		clickRowButton(slow, 27);
		assertEquals(JobState.STOPPED, slow.getState());
		awaitCompleted("side-slow.nzb");
	}

	@Test
	public void optionsMenuClearsOpensTheFolderAndOpensAnNzb() throws Exception {
		open(DownloadPanelTest.goodNzb("side-clear", 52));
		awaitCompleted("side-clear.nzb");
		// clearAction must empty the completed jobs, which is awaited.
		option("clearAction").trigger();
		assertTrue(waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return model.getCompletedJobs().isEmpty();
			}
		}));

		// capture is called before the folder action so that awaitOpened can check which directory
		// it opens.
		BehindTheGate.capture();
		option("openDownloadFolderAction").trigger();
		BehindTheGate.awaitOpened(MimoTestEngine.downloadDir());

		// The file dialog's answer is set before openNzbAction is triggered, because the action
		// opens that dialog.
		DownloadPanelTest.pickInNextFileDialog(DownloadPanelTest.goodNzb("side-open", 53));
		option("openNzbAction").trigger();
		awaitCompleted("side-open.nzb");
		assertTrue(new File(MimoTestEngine.outputDir(MimoTestEngine.BINARY_GROUP), "side-open.bin").isFile());
	}
}
