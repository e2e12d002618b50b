/*
 * Feeds batches of fetched article headers for a newsgroup into one NodeArticleProcessor kept per
 * internal job id, so state carries across calls for the same job. processMessages is called once
 * per batch. It adds the articles, advances progress, records the covered article-number range on
 * the newsgroup, checkpoints the processor and saves the newsgroup. finishProcessMessages must
 * come last for that id. It removes the processor, tells it processing is done, finishes progress
 * and closes the current session. Work on one id is serialized by locking its processor, while
 * different ids can run at the same time.
 */
package com.valtanix.workengine.worker.article;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.content.NodeArticleProcessor;
import com.valtanix.browser.content.text.Message;
import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.browser.newsgroup.NewsgroupService;
import com.valtanix.common.OverviewRange;
import com.valtanix.nntp.model.Article;
import com.valtanix.workengine.progress.ProgressComponent;
import com.valtanix.workengine.worker.AbstractExecutor;
import com.valtanix.workengine.worker.ExecutorType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ArticleProcessorExecutor extends AbstractExecutor {

	private static final Logger		log					= Logger.getLogger(ArticleProcessorExecutor.class);

	private final NewsgroupService	newsgroupService;
	/**
	 * Keyed by internal job id. Entries are added on the first processMessages call for an id and
	 * removed in finishProcessMessages.
	 */
	private final ConcurrentHashMap<Long, NodeArticleProcessor> statefulArticleProcessorMap = new ConcurrentHashMap<Long, NodeArticleProcessor>();

	public ArticleProcessorExecutor() {
		super(ExecutorType.ArticleProcessor);
		newsgroupService = CoreServicesProviderImpl.get().getNewsgroupService();
		startup();
	}

	public boolean processMessages(List<Article> infoMessages, Newsgroup newsgroup, ProgressComponent progressComponent,
			long lowBound, long highBound, boolean highBoundUnknown, long internalId) {
		// putIfAbsent followed by get makes concurrent first calls for the same id share whichever
		// processor won the insert. A losing thread's new processor is simply discarded.
		NodeArticleProcessor articleProcessor = statefulArticleProcessorMap.get(internalId);
		if (articleProcessor == null) {
			statefulArticleProcessorMap.putIfAbsent(internalId, new NodeArticleProcessor(newsgroup.getName()));
			articleProcessor = statefulArticleProcessorMap.get(internalId);
		}
		// Locking the shared processor keeps batches and the final finish call for one job from
		// interleaving.
		synchronized (articleProcessor) {
			if (log.isDebugEnabled()) {
				log.debug("processMessages(" + internalId + ", " + newsgroup + ", " + lowBound + ", " + highBound + ")");
			}

			// load the articles into the nodes for this newsgroup
			if (highBoundUnknown) {
				// Starting one below lowBound lets the first article number raise it. With
				// lowBound 100 and articles 100, 101 and 105, highBound ends at 105. With no
				// articles it stays at 99, so no range is recorded.
				highBound = lowBound - 1;
			}

			if (infoMessages != null) {
				for (final Article objHeaderInfo : infoMessages) {

					if (log.isDebugEnabled()) {
						log.debug("Processing article: " + objHeaderInfo);
					}
					objHeaderInfo.setGroupName(newsgroup.getName());
					articleProcessor.processArticle(objHeaderInfo);

					if (highBoundUnknown) {
						final long articleNumber = Long.valueOf(objHeaderInfo.getArticleNumber());
						if (articleNumber > highBound) {
							highBound = articleNumber;
						}
					}

					progressComponent.incrementNumerator(1L);
				}

				if (!highBoundUnknown) {
					// Counts range numbers that returned no article, so progress still advances by
					// the whole range. For range 1-10 with 7 articles, the loop adds 7 and this
					// line adds 10 - 1 + 1 - 7 = 3.
					progressComponent.incrementNumerator(highBound - lowBound + 1 - infoMessages.size());
				}
			}

			// Records the numbers lowBound..highBound as covered, including numbers for which no
			// article arrived.
			if (lowBound <= highBound) {
				newsgroup.addOverviewRange(new OverviewRange(lowBound, highBound));
				log.info(String.format("Added %d-%d to %s", lowBound, highBound, newsgroup.getName()));
			}
			else {
				log.info(String.format("No article range to record: lowBound=%d highBound=%d", lowBound, highBound));
			}

			// Checkpoint the processor if any articles were processed
			if (infoMessages != null) {
				// Runs for a non-null list even when it is empty. A null list skips the
				// checkpoint, but the newsgroup is still saved below.
				articleProcessor.checkpointProcessingArticles();
			}

			newsgroupService.saveNewsgroup(newsgroup);
		}
		return true;
	}

	/**
	 * Returns false without touching progress or the newsgroup if no processMessages call created
	 * a processor for this id. The session is fetched before the lookup.
	 */
	public boolean finishProcessMessages(long internalId, Newsgroup newsgroup, ProgressComponent progressComponent) {
		final Session session = CoreServicesProviderImpl.get().currentSession();
		// Removing before finishing means a later processMessages call with this id would start a
		// fresh processor.
		final NodeArticleProcessor articleProcessor = statefulArticleProcessorMap.remove(internalId);
		if (articleProcessor == null) {
			log.error("No article processor for jobId " + internalId);
			return false;
		}
		synchronized (articleProcessor) {
			if (log.isDebugEnabled()) {
				log.debug("finishProcessMessages(" + internalId + ", " + newsgroup + ")");
			}

			// Tell the processor that we are done
			articleProcessor.finishedProcessingArticles();
			progressComponent.finish();
			newsgroupService.saveNewsgroup(newsgroup);
		}
		session.close();

		return true;
	}

	public int compareTo(Object other) {
		return 0;
	}

	/**
	 * Splits an article body at its first blank line. Earlier lines of the form "Name: value"
	 * become headers, with repeated names joined, so two Subject lines "a" and "b" give "a, b".
	 * Later lines form the body, each ending in CRLF.
	 */
	private static Message parseHeadersFromBody(Message message, Article htArticle) {
		StringBuilder sbBody = new StringBuilder();
		boolean bInheaders = true;

		// get the parts
		Map<String, String> headers = new HashMap<String, String>();
		for (String line : htArticle.getBody()) {
			if (bInheaders && line.trim().length() == 0) {
				bInheaders = false;
			}

			else if (bInheaders) {
				int newLineDelim = line.indexOf(": ", 0);
				// Requires a name before ": ", so lines without the delimiter or starting with it
				// are dropped from the headers.
				if (newLineDelim > 0) {
					String name = line.substring(0, newLineDelim);
					String value = line.substring(newLineDelim + 2);

					if (headers.containsKey(name) && headers.get(name) != null) {
						String newValue = value;

						headers.put(name, headers.get(name) + ", " + newValue.trim());
					}
					else {
						headers.put(name, value.trim());
					}
				}
			}
			else {
				sbBody.append(line).append("\r\n");
			}

		}

		message.setBody(sbBody.toString());
		// Parsed headers are copied only when the message has none yet; existing headers win.
		if (message.getHeaders().isEmpty()) {
			message.getHeaders().putAll(headers);
		}

		return message;
	}

}
