/*
 * Pipeline stage that splits a Message's raw text into headers and body by way of a filesystem
 * article spool under the given directory. process writes the body into a spooled article body
 * keyed by the message id, parses it back, deletes the spool entry and emits the same Message
 * object to the next stage.
 */
package com.valtanix.browser.content.text;

import com.valtanix.nntp.command.CommandFactory;
import com.valtanix.nntp.model.Article;
import com.valtanix.nntp.model.ArticleBodyFactory;
import com.valtanix.nntp.model.ArticleSpool;
import com.valtanix.nntp.model.FilesystemArticleSpool;
import com.valtanix.nntp.model.SpooledArticleBodyFactory;
import com.valtanix.workengine.ActiveJobService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.pipeline.Stage;
import org.apache.commons.pipeline.StageContext;
import org.apache.commons.pipeline.StageException;
import org.apache.commons.pipeline.stage.BaseStage;
import org.apache.log4j.Logger;

public class DownloadArticleStage extends BaseStage implements Stage {

    private static final Logger log = Logger.getLogger(DownloadArticleStage.class);
    private final ActiveJobService activeJobService;
    private final ArticleSpool articleSpool;
    private final ArticleBodyFactory articleBodyFactory;

    public DownloadArticleStage(String downloadDirectory, ActiveJobService activeJobService) {
        this.activeJobService = activeJobService;
        articleSpool = new FilesystemArticleSpool(new File(downloadDirectory));
        articleBodyFactory = new SpooledArticleBodyFactory(articleSpool);
    }

    public void init(StageContext context) {
        super.init(context);
    }

    public void preprocess() throws StageException {
        super.preprocess();
    }

    public void process(Object object) throws StageException {
        Message message = (Message) object;
        log.info("Scheduling Download: " + message.getMessageId());

        CommandFactory objCFactory = new CommandFactory();
        Article newArt = new Article(message.getMessageId());
        // The spooled body must exist before appendLine, and it is read back by
        // parseHeadersFromBody before delete removes it.
        newArt.setBody(articleBodyFactory.createArticleBody(newArt.getMessageId()));
        newArt.getBody().appendLine(message.getBody());

        Message populatedMessage = parseHeadersFromBody(message, newArt);
        newArt.getBody().delete();

        emit(populatedMessage);
    }

    /**
     * Header mode lasts until the first blank or whitespace-only string; after that every string
     * is copied to the body with a CRLF. A header needs ': ' after at least one character and is
     * split at its first occurrence, so 'X-A: b: c' gives key 'X-A' and value 'b: c'; strings
     * without it are dropped. A repeated key joins its values with ', ', so two 'Path' lines 'a'
     * and 'b' give 'a, b'.
     */
    private Message parseHeadersFromBody(Message returnedMessage, Article newArt) {
        boolean readingHeader = true;
        StringBuilder bodyStringBuilder = new StringBuilder();
        Map<String, String> returnedHeaderMap = new HashMap();

        for (String str : newArt.getBody()) {
            if (readingHeader) {
                if (str.trim().length() == 0) {
                    readingHeader = false;

                } else {
                    int index = str.indexOf(": ", 0);

                    if (index > 0) {
                        String key = str.substring(0, index);
                        String value = str.substring(index + 2);

                        if (returnedHeaderMap.containsKey(key) && returnedHeaderMap.get(key) != null) {
                            returnedHeaderMap.put(key, returnedHeaderMap.get(key) + ", " + value.trim());
                        } else {
                            returnedHeaderMap.put(key, value.trim());
                        }
                    }
                }
            } else {
                bodyStringBuilder.append(str).append("\r\n");
            }
        }

        returnedMessage.setBody(bodyStringBuilder.toString());

        // Parsed headers fill in only a missing or empty map; a message that already carries
        // headers keeps them, though its body is still replaced.
        if (returnedMessage.getHeaders() == null) {
            returnedMessage.setHeaders(new HashMap(returnedHeaderMap));
        } else if (returnedMessage.getHeaders().isEmpty()) {
            returnedMessage.getHeaders().putAll(returnedHeaderMap);
        }
        return returnedMessage;
    }
}
