/*
 * Tests the group list tab: its table model, the name filter, subscribe and unsubscribe actions
 * mirrored in the tab's favourites tree, and opening a selected group in a new tab, a new window
 * or the list's own tab. Widgets and the model are reached through private fields by reflection,
 * and rows are found by scanning the model for a group name. The static list field holds the
 * current group list widget. openList reopens the tab and refreshes that field, which the open
 * test needs because it replaces the list in its own tab.
 */
package com.valtanix.browser.desktop.newsgroup;

import static com.valtanix.browser.desktop.BehindTheGate.field;
import static com.valtanix.browser.desktop.BehindTheGate.waitFor;
import static com.valtanix.browser.desktop.content.ReadingFixture.BINARIES;
import static com.valtanix.browser.desktop.content.ReadingFixture.TEXT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.BrowserMainWindow;
import com.valtanix.browser.desktop.content.ContentThreadPanelWidget;
import com.valtanix.browser.desktop.content.FavoriteDownloadWidget;
import com.valtanix.browser.desktop.content.ReadingFixture;
import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.common.filter.KeyWordFilter;
import com.valtanix.common.filter.SubstringFilter;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QItemSelectionModel;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QTableView;
import com.trolltech.qt.gui.QTreeWidget;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The group list tab after a list update: the paged table, filter, (un)subscribe with the favourites tree, open. */
public class GroupListTest {

	/**
	 * Main window started once; the group list and the groups opened from it appear in its tabs.
	 */
	static BrowserMainWindow window;
	/**
	 * Current group list widget, reassigned by each openList call.
	 */
	static NewsgroupListPanelWidget list;

	@BeforeClass
	public static void start() throws Exception {
		com.valtanix.browser.desktop.BehindTheGate.freshHome();
		window = com.valtanix.browser.desktop.BehindTheGate.start();
		openList();
		ReadingFixture.start();
	}

	/** Opens the group list tab and waits for its rows. */
	static void openList() throws Exception {
		Browser.getInstance().getActionProcessor().processAction(new OpenNewsgroupListAction(window));
		assertTrue(waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return ReadingFixture.currentBody(window) instanceof NewsgroupListPanelWidget;
			}
		}));
		// The body is read only after the wait has shown it to be the list widget, so the cast
		// holds.
		list = (NewsgroupListPanelWidget) ReadingFixture.currentBody(window);
		// an empty list: the tab requests the list update itself and reloads on NewsgroupListUpdatedEvent
		assertTrue(waitFor(60, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rowOf(TEXT) >= 0;
			}
		}));
	}

	static NewsgroupListModel model() throws Exception {
		// groupListModel is private to the widget and is read by reflection.
		return field(list, "groupListModel");
	}

	/**
	 * Linear scan of the model's rows as they are now, including any filter; returns -1 when the
	 * group is absent, for example while the list update is still running.
	 */
	static int rowOf(String group) throws Exception {
		NewsgroupListModel model = model();
		for (int row = 0; row < model.rowCount(null); row++) {
			if (group.equals(model.getNewsgroup(row).getName())) {
				return row;
			}
		}
		return -1;
	}

	static void select(String... groups) throws Exception {
		QTableView table = field(list, "groupListTableView");
		// The selection is cleared first, so only the given groups end up selected, each as a
		// whole row.
		table.selectionModel().clearSelection();
		for (String group : groups) {
			table.selectionModel().select(model().index(rowOf(group), 0, null), new QItemSelectionModel.SelectionFlags(
					QItemSelectionModel.SelectionFlag.Select, QItemSelectionModel.SelectionFlag.Rows));
		}
	}

	/** Whether the favourites tree of the group list tab lists the group (under the favourites branch). */
	static boolean inFavourites(String group) throws Exception {
		// Only children of top-level items are checked, and a group is matched by its tooltip
		// rather than its label.
		QTreeWidget tree = field(field(list, "favoriteWidget"), "bookmarkTree");
		for (int i = 0; i < tree.topLevelItemCount(); i++) {
			for (int j = 0; j < tree.topLevelItem(i).childCount(); j++) {
				if (group.equals(tree.topLevelItem(i).child(j).data(0, com.trolltech.qt.core.Qt.ItemDataRole.ToolTipRole))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Depth-first walk over all descendants of root, collecting each QObject that is an instance
	 * of type; root itself is not included.
	 */
	static <T> java.util.List<T> findAll(QObject root, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<T>();
		for (QObject child : root.children()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			found.addAll(findAll(child, type));
		}
		return found;
	}

	@Test
	public void pagedTableShowsTheGroupsWithEstimateAndDateAndFiltersByName() throws Exception {
		final NewsgroupListModel model = model();
		assertTrue(waitFor(20, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rowOf(TEXT) >= 0 && rowOf(BINARIES) >= 0;
			}
		}));
		int row = rowOf(TEXT);
		// Column 1 holds the name, column 2 a value that must not be null, and column 3 text that
		// must not be empty.
		assertEquals(TEXT, model.index(row, 1, null).data());
		Newsgroup group = model.getNewsgroup(row);
		assertTrue(group.getHighArticleIndex() > 0);
		assertNotNull(model.index(row, 2, null).data());
		assertTrue(model.index(row, 3, null).data().toString().length() > 0);
		System.out.println("row: " + model.index(row, 1, null).data() + " | " + model.index(row, 2, null).data() + " | " + model.index(row, 3, null).data());

		SubstringFilter filter = new SubstringFilter();
		// Search text binaries.mimo must leave exactly the BINARIES row; empty search text must
		// bring TEXT back.
		filter.setKeywordsFromSearchText("binaries.mimo");
		// A new wrapper is passed each time, around the same SubstringFilter whose keywords were
		// changed.
		list.setNewsgroupFilter(new KeyWordFilterOf(filter));
		assertTrue(waitFor(20, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return model.rowCount(null) == 1;
			}
		}));
		assertEquals(BINARIES, model.getNewsgroup(0).getName());
		filter.setKeywordsFromSearchText("");
		list.setNewsgroupFilter(new KeyWordFilterOf(filter));
		assertTrue(waitFor(20, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rowOf(TEXT) >= 0;
			}
		}));
	}

	/** A KeyWordFilter holding the given condition. */
	static class KeyWordFilterOf implements KeyWordFilter {
		/**
		 * Fixed at construction and returned unchanged by getKeyWordFilterCondition.
		 */
		final SubstringFilter condition;

		KeyWordFilterOf(SubstringFilter condition) {
			this.condition = condition;
		}

		public SubstringFilter getKeyWordFilterCondition() {
			return condition;
		}
	}

	@Test
	public void subscribeAndUnsubscribeOneOrSeveralAndTheFavouritesFollow() throws Exception {
		Browser.getInstance().getActionProcessor().processAction(new SubscribeAction(TEXT));
		assertTrue(waitFor(20, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return inFavourites(TEXT);
			}
		}));
		// The multi-subscribe and the single unsubscribe are both processed before one wait, which
		// then needs BINARIES present and TEXT gone.
		Browser.getInstance().getActionProcessor().processAction(new SubscribeMultiAction(Arrays.asList(BINARIES)));
		Browser.getInstance().getActionProcessor().processAction(new UnsubscribeAction(TEXT));
		assertTrue(waitFor(20, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return inFavourites(BINARIES) && !inFavourites(TEXT);
			}
		}));
		Browser.getInstance().getActionProcessor().processAction(new SubscribeAction(TEXT));
		// After TEXT is subscribed again, the multi-unsubscribe must leave the newsgroup service
		// with no subscriptions and neither group in the tree.
		Browser.getInstance().getActionProcessor().processAction(new UnsubscribeMultiAction(Arrays.asList(TEXT, BINARIES)));
		assertTrue(waitFor(20, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return CoreServicesProviderImpl.get().getNewsgroupService().findAllSubscriptions().isEmpty()
						&& !inFavourites(TEXT) && !inFavourites(BINARIES);
			}
		}));
	}

	@Test
	public void opensAGroupInANewTabANewWindowAndThisTab() throws Exception {
		window.activateWindow();
		// The tab count is taken before opening, so the new tab shows up as exactly one more.
		final int tabs = ReadingFixture.tabs(window).count();
		select(TEXT);
		list.openCurrentSelectionInNewTab();
		assertTrue(waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return ReadingFixture.tabs(window).count() == tabs + 1 && ReadingFixture.currentBody(window) instanceof ContentThreadPanelWidget;
			}
		}));
		assertEquals(TEXT, ((ContentThreadPanelWidget) ReadingFixture.currentBody(window)).getNewsgroup());

		final java.util.List<BrowserMainWindow> windows = new java.util.concurrent.CopyOnWriteArrayList<BrowserMainWindow>();
		// This application-wide filter records each BrowserMainWindow other than window when it is
		// shown, and returns false so the show event is still delivered.
		QApplication.instance().installEventFilter(new QObject() {
			@Override
			public boolean eventFilter(QObject watched, QEvent event) {
				if (event instanceof QShowEvent && watched instanceof BrowserMainWindow && watched != window) {
					windows.add((BrowserMainWindow) watched);
				}
				return false;
			}
		});
		list.openCurrentSelectionInNewWindow();
		assertTrue(waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return !windows.isEmpty();
			}
		}));
		// The new window's current tab body is cast to a thread panel, which must show TEXT.
		final ContentThreadPanelWidget inNewWindow = (ContentThreadPanelWidget) ReadingFixture.currentBody(windows.get(0));
		assertEquals(TEXT, inNewWindow.getNewsgroup());

		// this tab: the group list's own tab shows the group, and still does after the event loop ran a while
		final int listTab = indexOfList();
		ReadingFixture.tabs(window).setCurrentIndex(listTab);
		select(BINARIES);
		list.openCurrentSelectionInThisTab();
		final Callable<Boolean> showsGroup = new Callable<Boolean>() {
			public Boolean call() {
				Object body = ReadingFixture.currentBody(window);
				return ReadingFixture.tabs(window).currentIndex() == listTab && body instanceof ContentThreadPanelWidget
						&& BINARIES.equals(((ContentThreadPanelWidget) body).getNewsgroup());
			}
		};
		assertTrue(waitFor(20, showsGroup));
		// waitFor on the negated check must stay false for its whole limit of 1, so the group
		// keeps showing in the list's tab and the list does not come back.
		assertFalse(waitFor(1, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !showsGroup.call();
			}
		}));
		// the group opened in a new tab and a new window at once: both fill, and later fetches are still processed
		assertTrue(waitFor(60, new Callable<Boolean>() {
			public Boolean call() {
				return ReadingFixture.model(inNewWindow).rowCount(null) > 0;
			}
		}));
		MimoTestEngine.run(com.valtanix.workengine.job.JobType.NEWEST_OVERVIEW, new com.valtanix.workengine.job.GetNewestOverviewJobParameters(TEXT), 90);
		// the group list's tab now shows the group; the other tests need a group list
		openList();
	}

	/**
	 * Finds the tab whose BrowserTabPanel body is the current list widget; an AssertionError
	 * reports that no such tab is left.
	 */
	static int indexOfList() {
		for (int i = 0; i < ReadingFixture.tabs(window).count(); i++) {
			Object w = ReadingFixture.tabs(window).widget(i);
			if (w instanceof com.valtanix.browser.desktop.tabs.BrowserTabPanel
					&& ((com.valtanix.browser.desktop.tabs.BrowserTabPanel) w).getBodyComponent() == list) {
				return i;
			}
		}
		throw new AssertionError("group list tab gone");
	}
}
