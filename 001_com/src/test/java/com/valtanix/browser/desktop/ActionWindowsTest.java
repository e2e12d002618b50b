/*
 * Opens windows from the Tools and Help menus as a user would, by triggering menu actions, and
 * inspects them through private fields read by reflection. The application is built once for the
 * class before any test. pick() resets the captured standard output, finds the action by its menu
 * text and pumps the event loop, so printed() then holds only what that action printed. shown()
 * finds the visible top-level window by class name.
 */
package com.valtanix.browser.desktop;

import static com.valtanix.browser.desktop.BehindTheGate.field;
import static com.valtanix.browser.desktop.BehindTheGate.printed;
import static com.valtanix.browser.desktop.BehindTheGate.pump;
import static com.valtanix.browser.desktop.BehindTheGate.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.Node;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.testsupport.MimoTestEngine;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStringListModel;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QWidget;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The windows opened from the Tools and Help menus: the work engine console, the play pen, getting started. */
public class ActionWindowsTest {

	@BeforeClass
	public static void start() throws Exception {
		// The fresh folder must come before start(), which builds the services on it.
		BehindTheGate.freshHome();
		BehindTheGate.start();
	}

	/** The user: picks the item of that MENU_BAR text in the menu bar's menu of that BrowserMenuBar field. */
	static void pick(String menu, String key) throws Exception {
		// Resets the captured output so the checks after a pick see only what that action printed.
		BehindTheGate.capture();
		List<QAction> items = ((QMenu) field(ToolsMenuTest.menuBar(), menu)).actions();
		// If the text is not among the actions, indexOf gives -1 and get throws, so a missing item
		// fails the test.
		items.get(MainWindowTest.texts(items).indexOf(MainWindowTest.menuText(key))).trigger();
		// Triggered actions run through invokeLater, so the window opens only once the queue is
		// pumped.
		pump();
	}

	static QWidget shown(String simpleName) {
		for (QWidget widget : QApplication.topLevelWidgets()) {
			// Visibility is checked so that a hidden window of the same class is skipped; the
			// first match wins, and null means none is shown.
			if (widget.getClass().getSimpleName().equals(simpleName) && widget.isVisible()) {
				return widget;
			}
		}
		return null;
	}

	@Test
	public void workEngineConsoleRunsAJobByHand() throws Exception {
		pick("toolsMenu", "OpenWorkEngineConsoleActName");
		assertTrue(printed(), printed().contains("window shown: WorkEngine Dialog"));
		QWidget console = shown("WorkEngineDialog");
		final QStringListModel output = field(console, "outputModel");
		// The row count is taken before the job starts so that the wait below notices only new
		// lines.
		final int lines = output.rowCount();
		((QLineEdit) field(console, "groupNameEdit")).setText(MimoTestEngine.BINARY_GROUP);
		((QPushButton) field(console, "groupExecuteButton")).click();
		// the job's events are listed in the console
		assertTrue(waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				return output.rowCount() > lines;
			}
		}));
	}

	@Test
	public void playPenShowsItsTestModel() throws Exception {
		pick("toolsMenu", "OpenPlayPenActName");
		QWidget playPen = shown("PlayPenDialog");
		assertNotNull(playPen);
		QAbstractItemModel model = ((QAbstractItemView) field(playPen, "treeView")).model();
		// A null parent asks about the model's top level.
		assertTrue(model.columnCount(null) > 0);
		assertNotNull(model.headerData(0, Qt.Orientation.Horizontal, Qt.ItemDataRole.DisplayRole));
		// a node of its group is the fresh group's only row
		CoreServicesProviderImpl.get().getNodeDao().save(new Node("play pen node", new Date(), ContentType.IMAGE, "alt.test.z", "play pen node", "me", null, 500L, 1L));
		// The saved node shows up in the model at once, with no event pumping between save and
		// check.
		assertEquals(1, model.rowCount(null));
		assertNotNull(model.data(model.index(0, 0, null), Qt.ItemDataRole.DisplayRole));
		// No further rows are waiting to be fetched for the group.
		assertFalse(model.canFetchMore(null));
	}

	@Test
	public void gettingStartedShowsTheDocument() throws Exception {
		pick("helpMenu", "GettingStartedActName");
		// The window title printed is the application title from the GLOBAL bundle.
		assertTrue(printed(), printed().contains("window shown: " + DisplayMessageService.getString(Bundle.GLOBAL, "AppTitle")));
		QWidget gettingStarted = shown("GettingStartedWindow");
		// The browser is found by class name and used as a QTextEdit, which QTextBrowser extends
		// in Qt.
		QTextEdit text = (QTextEdit) MainWindowTest.find(gettingStarted, "QTextBrowser");
		assertTrue(text.toPlainText().length() > 0);
	}
}
