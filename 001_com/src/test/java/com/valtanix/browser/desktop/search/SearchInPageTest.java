/*
 * Checks that search-in-results on a group's thread view narrows the threads. The class setup
 * posts two articles whose subjects end in RUN before starting the desktop; the test opens the
 * group through the action processor, waits until both appear, searches for one keyword and waits
 * until only one remains. The subjects helper reads column 2 of the top-level rows and keeps only
 * those of this run, so articles left by earlier runs don't change the counts.
 */
package com.valtanix.browser.desktop.search;

import static com.valtanix.browser.desktop.BehindTheGate.currentTab;
import static com.valtanix.browser.desktop.BehindTheGate.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.trolltech.qt.core.QAbstractItemModel;
import com.valtanix.browser.desktop.BehindTheGate;
import com.valtanix.browser.desktop.Browser;
import com.valtanix.browser.desktop.content.ContentDisplayModel;
import com.valtanix.browser.desktop.content.ContentThreadPanelWidget;
import com.valtanix.browser.desktop.newsgroup.OpenNewsgroupAction;
import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.testsupport.NntpPoster;

/** Search in page from the search bar: on a group thread view it filters the threads by keyword. */
public class SearchInPageTest {

	/**
	 * The current time in milliseconds written in base 36, for example 1000 becomes "rs"; it makes
	 * the subjects and Message-IDs unique per run.
	 */
	static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	@BeforeClass
	public static void startDesktop() throws Exception {
		MimoTestEngine.freshHome();
		NntpPoster poster = new NntpPoster();
		poster.post("alt.mimo.test", "inpage apple " + RUN, "<inpage-apple." + RUN + "@mimo.test>", "an apple\r\n".getBytes("US-ASCII"));
		poster.post("alt.mimo.test", "inpage pear " + RUN, "<inpage-pear." + RUN + "@mimo.test>", "a pear\r\n".getBytes("US-ASCII"));
		// Posting is finished before the desktop starts, so loading the group can already include
		// both articles.
		poster.close();
		BehindTheGate.startOnTestEngine();
	}

	/** The subjects of the top-level rows of this run. */
	static List<String> subjects(QAbstractItemModel model) {
		List<String> subjects = new ArrayList<String>();
		// A null parent counts only top-level rows, so rows nested under a thread are not read.
		for (int row = 0; row < model.rowCount(null); row++) {
			Object subject = model.index(row, 2, null).data();
			if (subject != null && subject.toString().endsWith(RUN)) {
				subjects.add(subject.toString());
			}
		}
		return subjects;
	}

	@Test
	public void searchInPageFiltersTheGroupsThreadsByKeyword() throws Exception {
		Browser.getInstance().getActionProcessor().processAction(new OpenNewsgroupAction(Browser.getInstance().getMainWindow(), "alt.mimo.test"));
		assertTrue(waitFor(90, new Callable<Boolean>() {
			public Boolean call() {
				return currentTab().getBodyComponent() instanceof ContentThreadPanelWidget
						&& subjects((ContentDisplayModel) ((ContentThreadPanelWidget) currentTab().getBodyComponent()).getContentModel()).size() == 2;
			}
		}));
		final QAbstractItemModel model = (ContentDisplayModel) ((ContentThreadPanelWidget) currentTab().getBodyComponent()).getContentModel();

		SearchBarTest.search("searchBarSearchInResultsButton", "apple");
		// The failure message lists the subjects still shown.
		assertTrue(String.valueOf(subjects(model)), waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				return subjects(model).size() == 1;
			}
		}));
		assertEquals("inpage apple " + RUN, subjects(model).get(0));
	}
}
