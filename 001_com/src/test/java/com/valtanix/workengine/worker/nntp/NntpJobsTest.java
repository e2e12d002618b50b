/*
 * Runs the NNTP jobs of the work engine against a local news server on port 563. Before the tests,
 * the class sets up a temporary home, subscribes recorders for connection and group-list events,
 * and posts fixture articles through the raw TLS client. It then starts the engine and runs one
 * group-list update. The tests share that state: the recorded events, the update job and the
 * fixtures tagged with RUN. Most tests start a job with MimoTestEngine.run and inspect its state,
 * its results or what the services stored. Some look up article numbers and IDs through raw to
 * check what a job did.
 */
package com.valtanix.workengine.worker.nntp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.bushe.swing.event.EventSubscriber;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valtanix.testsupport.MimoTestEngine;
import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.content.Element;
import com.valtanix.browser.content.Node;
import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.common.OverviewRange;
import com.valtanix.browser.newsgroup.NewsgroupService;
import com.valtanix.browser.newsgroup.trend.SampledData;
import com.valtanix.browser.newsgroup.trend.SampledDataEvent;
import com.valtanix.browser.newsgroup.trend.SampledDataService;
import com.valtanix.browser.newsgroup.trend.SampledDataServiceLocalImpl;
import com.valtanix.browser.newsgroup.trend.SimplePostDateEstimator;
import com.valtanix.browser.server.Server;
import com.valtanix.common.event.Event;
import com.valtanix.common.event.EventListener;
import com.valtanix.nntp.model.Article;
import com.valtanix.nntp.model.SimpleArticleBody;
import com.valtanix.nntp.protocol.ConnectionInfo;
import com.valtanix.workengine.WorkEngineController;
import com.valtanix.workengine.WorkEngineInfo;
import com.valtanix.workengine.event.EventMaster;
import com.valtanix.workengine.event.events.NntpConnectionStartedEvent;
import com.valtanix.workengine.event.events.nntp.NewsgroupListUpdatedEvent;
import com.valtanix.workengine.job.ActiveJob;
import com.valtanix.workengine.job.GetNewestOverviewJobParameters;
import com.valtanix.workengine.job.GroupParameters;
import com.valtanix.workengine.job.OverviewJobParameters;
import com.valtanix.workengine.job.HeadJobParameters;
import com.valtanix.workengine.job.JobState;
import com.valtanix.workengine.job.JobType;
import com.valtanix.workengine.job.MultipleResult;
import com.valtanix.workengine.job.PostJobParameters;
import com.valtanix.workengine.job.ResultField;

/**
 * The NNTP jobs of the work engine against the local INN2 server (scripts/inn2-setup.sh): started
 * as the programs start them, on the primary server row with the test account.
 */
public class NntpJobsTest {

	static final String BINARIES = "alt.binaries.mimo.test";
	static final String TEXT = "alt.mimo.test";
	/**
	 * Every fixture's message ID and subject carries this base-36 timestamp. That lets the tests
	 * pick out this run's articles among any others in the groups.
	 */
	static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	static CoreServicesProviderImpl core;
	static Server server;
	/**
	 * Both lists are filled from event threads by record and read by the tests. Writes happen
	 * under the list's lock.
	 */
	static final List<NntpConnectionStartedEvent> started = new ArrayList<NntpConnectionStartedEvent>();
	static final List<NewsgroupListUpdatedEvent> listUpdates = new ArrayList<NewsgroupListUpdatedEvent>();

	@BeforeClass
	public static void startEngine() throws Exception {
		// createTempFile reserves a unique name. Deleting the file and making a directory in its
		// place gives an empty home folder.
		File home = File.createTempFile("mimo-nntp", "");
		home.delete();
		home.mkdirs();
		// user.home is changed before the core services are first obtained.
		System.setProperty("user.home", home.getPath());
		core = CoreServicesProviderImpl.getImpl();
		core.getServerService().updateDefaultCredentials("mimo", "mimo-test");
		server = core.getServerService().getPrimary();
		// Subscribing before WorkEngineController.start means the connection events and the list
		// update from that start are recorded.
		record(NntpConnectionStartedEvent.class, started);
		record(NewsgroupListUpdatedEvent.class, listUpdates);
		// fixtures: a binary post set of two files (one in two parts) and a text thread with a reply
		String poster = "n2 <n2." + RUN + "@mimo.test>";
		// Two subject parts of data.rar and one of data.par2, all from one poster.
		// newestOverviewBuildsBinaryPostSets expects them to form one set of two elements.
		post(BINARIES, "<b1." + RUN + "@mimo.test>", poster, "n2 " + RUN + " [1/2] - \"data.rar\" yEnc (1/2)", null);
		post(BINARIES, "<b2." + RUN + "@mimo.test>", poster, "n2 " + RUN + " [1/2] - \"data.rar\" yEnc (2/2)", null);
		post(BINARIES, "<b3." + RUN + "@mimo.test>", poster, "n2 " + RUN + " [2/2] - \"data.par2\" yEnc (1/1)", null);
		post(TEXT, "<t1." + RUN + "@mimo.test>", poster, "n2 thread " + RUN, null);
		// References points at t1, so the overview should thread this post as t1's only child.
		post(TEXT, "<t2." + RUN + "@mimo.test>", poster, "Re: n2 thread " + RUN, "<t1." + RUN + "@mimo.test>");
		WorkEngineController.start(false);
		// The update runs once here, and groupListUpdateSavesNewGroups checks its result. Its
		// check of exactly one list event relies on no other update running.
		groupListUpdate = MimoTestEngine.run(JobType.GROUPLIST_UPDATE, null, 60);
	}

	static ActiveJob groupListUpdate;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static <T> void record(Class<T> type, final List<T> into) {
		// A strong subscription keeps the anonymous subscriber from being dropped while only the
		// event bus refers to it.
		EventMaster.get().subscribeStrongly(type, new EventSubscriber() {
			public void onEvent(Object event) {
				synchronized (into) {
					// The event is cast unchecked to T. Only events of the subscribed type are
					// expected here.
					into.add((T) event);
				}
			}
		});
	}

	@Test
	public void connectsEveryConnectionOfTheServerRow() throws Exception {
		// This polls every 100 ms for up to 30 seconds until the engine holds as many connections
		// as the server row allows. The assertions then check the count.
		long end = System.currentTimeMillis() + 30000;
		while (WorkEngineInfo.getInstance().getNntpConnections().size() < server.getMaximumConnections()
				&& System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(10, server.getMaximumConnections());
		assertEquals(server.getMaximumConnections(), WorkEngineInfo.getInstance().getNntpConnections().size());
		// The first recorded start event supplies a connection, whose TLS, compression, overview
		// format and endpoint are checked.
		NntpConnection connection = started.get(0).getNntpConnection();
		assertTrue(connection.isSSL());
		assertTrue(!connection.isCompressionSupported());
		assertNotNull(connection.getOverviewFormat());
		ConnectionInfo info = connection.getConnection().getConnectionInfo();
		assertEquals(563, info.getRemotePort());
		assertEquals("localhost", info.getRemoteHost());
	}

	@Test
	public void groupListUpdateSavesNewGroups() throws Exception {
		NewsgroupService newsgroups = core.getNewsgroupService();
		assertEquals(JobState.COMPLETE_SUCCESS, groupListUpdate.getState());
		assertNotNull(newsgroups.getNewsgroup(BINARIES));
		assertNotNull(newsgroups.getNewsgroup(TEXT));
		assertNotNull(newsgroups.getNewsgroupListLastUpdated());
		assertEquals(1, listUpdates.size());
		assertTrue(listUpdates.get(0).getAddedGroups().contains(newsgroups.getNewsgroup(BINARIES)));
	}

	@Test
	public void groupHeadAndPost() throws Exception {
		// The POST job must succeed. The article is then found by its unique subject, since the
		// job gives back no article number here.
		assertEquals(JobState.COMPLETE_SUCCESS, MimoTestEngine.run(JobType.POST, new PostJobParameters(article(TEXT, "mimo post " + RUN)), 60).getState());

		ActiveJob group = MimoTestEngine.run(JobType.GROUP, new GroupParameters(TEXT), 60);
		// The GROUP result gives the high mark, which bounds the XHDR range below.
		long high = (Long) group.getResults().getSingleResultForField(ResultField.GROUP_HIGH_ARTICLE_INDEX);
		String number = null;
		// XHDR replies are lines of the form "number subject". The number is the text before the
		// first space, and the last match wins.
		for (String line : raw("GROUP " + TEXT, "XHDR Subject 1-" + high)) {
			if (line.endsWith(" mimo post " + RUN)) {
				number = line.substring(0, line.indexOf(' '));
			}
		}
		assertNotNull(number);
		// The last reply line is "number message-id". Cutting off the number and one space leaves
		// the ID.
		List<String> ids = raw("GROUP " + TEXT, "XHDR Message-ID " + number);
		String id = ids.get(ids.size() - 1).substring(number.length() + 1);
		ActiveJob head = MimoTestEngine.run(JobType.ARTICLE_HEAD, new HeadJobParameters(id), 60);
		assertEquals(JobState.COMPLETE_SUCCESS, head.getState());
		// ARTICLE_HEAD_LINE holds a MultipleResult, one entry per header line, so the Subject
		// header can be looked for as an entry.
		List<?> lines = ((MultipleResult<?>) head.getResults().getResultForField(ResultField.ARTICLE_HEAD_LINE)).getResults();
		assertTrue(lines.toString(), lines.contains("Subject: mimo post " + RUN));
	}

	@Test
	public void groupTheServerDoesNotCarryFails() throws Exception {
		// The group does not exist on the server, so the job ends in COMPLETE_FAILURE.
		assertEquals(JobState.COMPLETE_FAILURE, MimoTestEngine.run(JobType.GROUP, new GroupParameters("alt.mimo.nowhere"), 60).getState());
	}

	@Test
	public void postRefusedByTheServerFails() throws Exception {
		// INN answers 441 for a group it does not carry
		assertEquals(JobState.COMPLETE_FAILURE, MimoTestEngine.run(JobType.POST, new PostJobParameters(article("alt.mimo.nowhere", "refused " + RUN)), 60).getState());
	}

	/**
	 * Builds the article the POST job sends: empty References and a two-line body whose second
	 * line is blank.
	 */
	static Article article(String group, String subject) {
		Article article = new Article();
		article.setGroupName(group);
		article.setFrom("poster@mimo.test");
		article.setReferences("");
		article.setSubject(subject);
		SimpleArticleBody body = new SimpleArticleBody();
		body.setLines(Arrays.asList("posted by the POST job", ""));
		article.setBody(body);
		return article;
	}

	@Test
	public void overviewSampleStoresPostDates() throws Exception {
		Newsgroup newsgroup = core.getNewsgroupService().getNewsgroup(TEXT);
		SampledDataService service = core.getNewsgroupService().getSampledDataService();
		final List<SampledData> sampled = new ArrayList<SampledData>();
		// The listener collects each SampledData and wakes the waiting test thread.
		EventListener listener = new EventListener() {
			public void receiveEvent(Event event) {
				synchronized (sampled) {
					sampled.add(((SampledDataEvent) event).getSampledData());
					sampled.notifyAll();
				}
			}
		};
		((SampledDataServiceLocalImpl) service).registerListener(listener);
		long now = System.currentTimeMillis();
		// as the newsgroup trend view starts it: the service requests an OVERVIEW_SAMPLE job and
		// stores its result; asked again, it answers from the stored data
		service.sampleNewsgroup(newsgroup);
		// Waits up to 60 seconds in 1-second steps for the first result. Waiting in a loop covers
		// wakeups that come before the list is filled.
		synchronized (sampled) {
			long end = System.currentTimeMillis() + 60000;
			while (sampled.isEmpty() && System.currentTimeMillis() < end) {
				sampled.wait(1000);
			}
		}
		service.sampleNewsgroup(newsgroup);
		// This is checked right after the second call with no wait, so the answer from stored data
		// must already have been delivered.
		assertEquals(2, sampled.size());
		SampledData stored = sampled.get(1);
		// The two results must be separate objects with equal post-date associations.
		assertTrue(sampled.get(0) != stored);
		assertEquals(sampled.get(0).getPostDateAssociations(), stored.getPostDateAssociations());
		assertTrue(!stored.isEmpty());
		// The fixtures were posted moments before, so the estimated date of the newest article
		// must lie within 24 hours of the test's start.
		Date estimate = new SimplePostDateEstimator(newsgroup, stored).estimatePostedDate(newsgroup.getHighArticleIndex());
		assertTrue(estimate + "", Math.abs(estimate.getTime() - now) < 24 * 3600 * 1000L);
	}

	@Test
	public void newestOverviewBuildsBinaryPostSets() throws Exception {
		ActiveJob job = MimoTestEngine.run(JobType.NEWEST_OVERVIEW, new GetNewestOverviewJobParameters(BINARIES), 60);
		assertEquals(JobState.COMPLETE_SUCCESS, job.getState());
		Node set = null;
		for (Node node : core.getNodeDao().findNodesForGroup(BINARIES)) {
			if (node.getPoster().contains("n2." + RUN)) {
				// Fails if a second node with this run's poster shows up, so the posts must form
				// exactly one set.
				assertEquals(null, set);
				set = node;
			}
		}
		assertNotNull(set);
		assertEquals(2, set.getElements().size());
		for (Element element : set.getElements()) {
			// data.rar was posted in two parts and data.par2 in one.
			assertEquals(element.getName().equals("data.rar") ? 2L : 1L, (long) element.getNumberOfAvailableArticles());
		}
		Newsgroup newsgroup = core.getNewsgroupService().getNewsgroup(BINARIES);
		// After the job, the highest retrieved index must have reached the group's high mark.
		assertTrue(newsgroup.getHighestedRetrievedIndex() >= newsgroup.getHighArticleIndex());
	}

	@Test
	public void overviewThreadsReplies() throws Exception {
		Newsgroup newsgroup = core.getNewsgroupService().getNewsgroup(TEXT);
		// high bound first, as GetMoreBarModel.populateContent passes it
		ActiveJob job = MimoTestEngine.run(JobType.OVERVIEW, new OverviewJobParameters(TEXT, newsgroup.getHighArticleIndex(), newsgroup.getLowArticleIndex()), 60);
		assertEquals(JobState.COMPLETE_SUCCESS, job.getState());
		Node root = null;
		for (Node node : core.getNodeDao().findNodesForGroup(TEXT)) {
			if (node.getDisplaySubject().equals("n2 thread " + RUN)) {
				root = node;
			}
		}
		assertNotNull(root);
		// The thread root has no parent, and its one child is the reply posted with References.
		assertEquals(null, root.getParent());
		assertEquals(1, root.getChildren().size());
		assertEquals("Re: n2 thread " + RUN, root.getChildren().iterator().next().getDisplaySubject());
		Iterator<OverviewRange> ranges = core.getNewsgroupService().getNewsgroup(TEXT).iterator();
		assertTrue(ranges.hasNext());
		OverviewRange range = ranges.next();
		// The stored overview range must cover the whole group, from the low mark to the high mark
		// that were passed in.
		assertTrue(range.toString(), range.getLowBound() <= newsgroup.getLowArticleIndex() && range.getHighBound() >= newsgroup.getHighArticleIndex());
	}

	/** Posts one article over a raw TLS connection. */
	static void post(String group, String id, String from, String subject, String references) throws Exception {
		// The article ends with a lone dot. raw adds CRLF after it, so the dot line closes the
		// article for the server.
		String article = "From: " + from + "\r\nNewsgroups: " + group + "\r\nSubject: " + subject + "\r\nMessage-ID: " + id
				+ (references == null ? "" : "\r\nReferences: " + references) + "\r\n\r\nfixture\r\n.";
		// raw sends POST, skips multi-line reading on the 340 answer, and then sends the article.
		// The last reply line is the server's verdict, which must start with 240.
		List<String> replies = raw("POST", article);
		assertTrue(replies.toString(), replies.get(replies.size() - 1).startsWith("240"));
	}

	/** A minimal TLS client: logs in and sends each command, returning every reply line. */
	static List<String> raw(String... commands) throws Exception {
		// The default SSL factory makes the TLS connection, using the JVM's default trust
		// settings.
		Socket socket = SSLSocketFactory.getDefault().createSocket("localhost", 563);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
			List<String> lines = new ArrayList<String>();
			// The greeting line is read and not kept.
			in.readLine();
			// The login commands go first, so the replies returned also include the AUTHINFO
			// replies.
			List<String> all = new ArrayList<String>(Arrays.asList("AUTHINFO USER mimo", "AUTHINFO PASS mimo-test"));
			all.addAll(Arrays.asList(commands));
			for (String command : all) {
				out.write(command + "\r\n");
				out.flush();
				String line = in.readLine();
				lines.add(line);
				// Replies whose code starts with 22, 215 or 23 are treated as multi-line. Their
				// lines are read up to the lone dot, which is not kept. No dot-unstuffing is done.
				boolean multi = line.startsWith("22") || line.startsWith("215") || line.startsWith("23");
				// A 340 reply asks for the article, so the next command is sent at once without
				// reading further.
				if (line.startsWith("340")) {
					continue;
				}
				while (multi && !".".equals(line = in.readLine())) {
					lines.add(line);
				}
			}
			return lines;
		} finally {
			// The socket is closed in finally, so a failed read does not leave the connection
			// open.
			socket.close();
		}
	}
}
