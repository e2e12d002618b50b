/*
 * Sorts incoming articles by their subject. Binary parts go to a BinaryPartProcessor and text
 * articles become Messages, and both kinds are collected. After the last article,
 * finishedProcessingArticles tells the part processor it is done, then publishes one event with
 * the job id, the newsgroup and both collected lists. The lists are plain ArrayLists that are
 * never cleared, so each instance covers one run of articles.
 */
package com.valtanix.browser.content;

import com.valtanix.browser.content.binary.BinaryPart;
import com.valtanix.browser.content.text.Message;
import com.valtanix.browser.newsgroup.Newsgroup;
import com.valtanix.nntp.model.Article;
import com.valtanix.workengine.event.EventFactory;
import com.valtanix.workengine.event.EventMaster;

import java.util.ArrayList;
import java.util.List;

public class DefaultArticleProcessor implements StatefulArticleProcessor {

    private final SubjectParserFactory subjectParserFactory;
    private final BinaryPartProcessor binaryPartProcessor;
    private final long activeJobId;

    private final Newsgroup newsgroup;

    private List<BinaryPart> processedBinaryParts = new ArrayList<BinaryPart>();
    private List<Message> processedMessages = new ArrayList<Message>();

    public DefaultArticleProcessor(SubjectParserFactory subjectParserFactory, BinaryPartProcessor binaryPartProcessor,
            long activeJobId, Newsgroup newsgroup) {
        this.subjectParserFactory = subjectParserFactory;
        this.binaryPartProcessor = binaryPartProcessor;
        this.activeJobId = activeJobId;
        this.newsgroup = newsgroup;

    }

    public void processArticle(Article article) {
        // A new parser is made for every article, so parsed state never carries over from one
        // subject to the next.
        SubjectParser subjectParser = subjectParserFactory.createSubjectParser();
        subjectParser.parseSubject(article.getSubject());
        if (subjectParser.isBinary()) {
            BinaryPart binaryPart = new BinaryPart(article);
            // The part number comes from the parsed subject, not from the article itself.
            binaryPart.setPartNum(subjectParser.getPartNumber());
            binaryPartProcessor.processBinaryPart(binaryPart, subjectParser);
            processedBinaryParts.add(binaryPart);
        } else {
            Message message = new Message(article);
            processedMessages.add(message);
        }
    }

    public void finishedProcessingArticles() {
        // The part processor is finished before the event is published, so it has handled every
        // part before listeners see the lists.
        binaryPartProcessor.finishedProcessingBinaryParts();
        EventMaster.get().publish(EventFactory.buildFinishedProcessingContentEvent(
                activeJobId, newsgroup, processedBinaryParts, processedMessages));
    }
}
