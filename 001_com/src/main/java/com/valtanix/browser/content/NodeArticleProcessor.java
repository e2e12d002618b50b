/*
 * Turns the articles of one newsgroup into Node trees and saves them in batches. processArticle
 * makes a one-element message node or adds a binary part to the node for its NodeKey. It then
 * hangs the node under the node for the last References id, or parks it in missingParents while
 * that parent is unknown. checkpointProcessingArticles attaches newly found parents, saves queued
 * roots and moves saved message ids into the id map. finishedProcessingArticles checkpoints once
 * more, saves nodes still waiting and then calls the DAO's reparentNodesForGroup.
 */
package com.valtanix.browser.content;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.content.binary.FileType;
import com.valtanix.browser.content.dao.NodeDao;
import com.valtanix.common.util.LRUMap;
import com.valtanix.nntp.model.Article;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;

public class NodeArticleProcessor {
    private static Logger log = Logger.getLogger(NodeArticleProcessor.class);

    private NodeDao nodeDao = CoreServicesProviderImpl.get().getNodeDao();

    /**
     * Root nodes passed to saveNodes at the next checkpoint; their children are saved through the
     * cascade.
     */
    private HashMap<NodeKey, Node> nodes = new HashMap<NodeKey, Node>();
    /**
     * Nodes handled since the last checkpoint, plus any still without an id after saving, keyed by
     * message id.
     */
    private HashMap<String, Node> messageIdToNodes = new HashMap<String, Node>();
    /**
     * Database ids of saved nodes, used to skip repeated articles and to reload a parent by id.
     */
    private LRUMap<String, Long> messageIdToNodeId = new LRUMap<String, Long>(10000);
    /**
     * Nodes whose References point at a parent message id that has no node yet, grouped by that
     * id.
     */
    private HashMap<String, List<Node>> missingParents = new HashMap<String, List<Node>>();
    private final String newsgroup;
    /**
     * Nodes kept by key for lookup but not saved directly at a checkpoint: children of other nodes
     * and nodes waiting for a parent.
     */
    private HashMap<NodeKey, Node> nodesNotBeingSaved = new HashMap<NodeKey, Node>();

    public NodeArticleProcessor(String newsgroup) {
        this.newsgroup = newsgroup;
    }

    public void processArticle(Article article) {
        SubjectParser parser = new SubjectParserImpl();
        parser.parseSubject(article.getSubject());
        NodeKey nodeKey;
        Node node;

        // An article already seen, in either map, is ignored.
        if (messageIdToNodes.containsKey(article.getMessageId())) {
            return;
        }

        if (messageIdToNodeId.containsKey(article.getMessageId())) {
            return;
        }

        // Non-binary subjects, replies and any article with References become message nodes, so
        // the binary branch only sees articles without References.
        if (!parser.isBinary() || parser.isReply() || StringUtils.isNotEmpty(article.getReferences())) {
            nodeKey = new NodeKey(article);
            long bytes = article.getBytes();
            // The whole article is one element, so the expected size is its byte count and one
            // element is expected.
            node = new Node(article.getSubject(), article.getPostedDate(), ContentType.MESSAGE,
                    article.getGroupName(), nodeKey.contentKey, article.getFrom(), null, new Long(bytes), 1L);
            // The element name joins the message id and article number with "....", and the
            // article is part 0.
            Element element = new Element(node, article.getMessageId()+ "...."+article.getArticleNumber(), 1L);
            element.addMessageId(article.getMessageId(), 0);
            node.addElement(element);
        }
        else {
            nodeKey = new NodeKey(article, parser);


            // A binary part joins the node for its key, searched first among queued roots, then
            // held nodes, then the database; a HibernateException is logged and rethrown.
            node = nodes.get(nodeKey);
            if (node == null) {
                node = nodesNotBeingSaved.get(nodeKey);
            }
            if (node == null) {
                try {
                    node = nodeDao.getBy(nodeKey.group, nodeKey.poster, nodeKey.contentKey);
                }
                catch (HibernateException e) {
                    log.info(String.format("Exception getting node by: %s", nodeKey), e);
                    throw e;
                }
            }

            Element element = null;

            if (node == null) {
                // lastKnownType is null here, so the content type follows the file extension
                // alone.
                ContentType fileType = makeContentTypeForFileTypeAndLastKnownType(FileType.getFileTypeForExtension(parser.getFileExtension()), null);
                // A new binary node starts with expected size 0, raised below by this part's
                // bytes, and expects as many elements as the parser's total file count.
                node = new Node(nodeKey.getContentKey(), article.getPostedDate(), fileType,
                        article.getGroupName(), nodeKey.getContentKey(),
                        article.getFrom(), null, 0L, new Long(parser.getTotalFiles()));
                element = new Element(node, parser.getFullFileName(), parser.getTotalParts());
                node.addElement(element);
            }
            else {
                // Each file name gets one element, found ignoring case; later parts of the same
                // file add their message ids to it.
                element = node.getElementForFileName(parser.getFullFileName());
                if (element == null) {
                    element = new Element(node, parser.getFullFileName(), parser.getTotalParts());
                    node.addElement(element);
                }
            }

            element.addMessageId(article.getMessageId(), parser.getPartNumber());
            // Sizes add up per part: parts of 500000 and 400000 bytes give 900000.
            node.setExpectedSize(node.getExpectedSize() + article.getBytes());
        }

        // Recorded before threading, so later replies in this batch can find this node as their
        // parent.
        messageIdToNodes.put(article.getMessageId(), node);

        Node parent = null;
        String parentId = null;
        if (StringUtils.isNotBlank(article.getReferences())) {
            String[] references = article.getReferences().split(" ");
            if (references.length > 0) {
                // The parent is the last space-separated References token: "A B" gives "B".
                parentId = references[references.length - 1];

                if (messageIdToNodes.containsKey(parentId)) {
                    parent = messageIdToNodes.get(parentId);
                }
                else if (messageIdToNodeId.containsKey(parentId)) {
                    // A parent saved in an earlier batch is reloaded through the DAO by its stored
                    // id.
                    parent = nodeDao.get((messageIdToNodeId.get(parentId)));
                }
            }
        }
        // A node with References but no parent waits in missingParents and is held back from
        // direct saving; a node without References is a root, queued once per key.
        if (parent == null) {
            if (StringUtils.isNotBlank(article.getReferences())) {
                addToMissingParents(parentId, node);
                nodesNotBeingSaved.put(nodeKey, node);
            }
            else if (!nodes.containsKey(nodeKey)) {
                nodes.put(nodeKey, node);
            }
            return;
        }
        nodesNotBeingSaved.put(nodeKey, node);

        parent.addChild(node);
        // The tree is saved through its topmost node, queued unless already held or queued.
        Node topNode = parent;
        while (topNode.getParent() != null) {
            topNode = topNode.getParent();
        }

        NodeKey topNodeKey = topNode.getNodeKey();
        if (!nodesNotBeingSaved.containsKey(topNodeKey) && !nodes.containsKey(topNodeKey)) {
            nodes.put(topNodeKey, topNode);
        }
    }

    /**
     * Records the awaited id on the child too; addChild clears it once the parent is attached.
     */
    private void addToMissingParents(String parentId, Node child) {
        List<Node> offspring = missingParents.get(parentId);
        if (offspring == null) {
            offspring = new LinkedList<Node>();
            missingParents.put(parentId, offspring);
        }
        offspring.add(child);
        child.setParentMessageId(parentId);
    }

    /**
     * Unlisted file types give UNKNOWN. With lastKnownType null, as processArticle passes it, each
     * listed type gives its own category: PAR2 gives RECOVERY, ZIP gives ARCHIVE, MP3 gives AUDIO.
     */
    private static final ContentType makeContentTypeForFileTypeAndLastKnownType(FileType fileType, ContentType lastKnownType) {
        switch (fileType) {
            case PAR2:
                if (lastKnownType == null || lastKnownType == ContentType.UNKNOWN) {
                    lastKnownType = ContentType.RECOVERY;
                }
                break;
            case LOG:
            case TXT:
            case PDF:
            case CSV:
            case NFO:
                if (lastKnownType == null || lastKnownType == ContentType.UNKNOWN) {
                    lastKnownType = ContentType.DOCUMENT;
                }
                break;
            case RAR:
            case ZIP:
                lastKnownType = ContentType.ARCHIVE;
                break;
            case M3U:
            case M4A:
            case MP3:
                if (lastKnownType == null || lastKnownType != ContentType.ARCHIVE || lastKnownType != ContentType.VIDEO) {
                    lastKnownType = ContentType.AUDIO;
                }
                break;
            case AVI:
            case FLV:
            case MKV:
            case MP4:
            case MPG:
            case SFV:
            case SWF:
            case WMV:
                if (lastKnownType == null || lastKnownType != ContentType.ARCHIVE) {
                    lastKnownType = ContentType.VIDEO;
                }
                break;
            case EXE:
                if (lastKnownType == null || lastKnownType != ContentType.ARCHIVE) {
                    lastKnownType = ContentType.APPLICATION;
                }
                break;
            case GIF:
            case ISO:
            case JPG:
            case PNG:
            case PSD:
            case TIF:
                if (lastKnownType == null || lastKnownType != ContentType.ARCHIVE || lastKnownType != ContentType.VIDEO) {
                    lastKnownType = ContentType.IMAGE;
                }
                break;
            default:
                lastKnownType = ContentType.UNKNOWN;
        }
        return lastKnownType;
    }

    public void checkpointProcessingArticles() {

        List<String> parentsFound = new LinkedList<String>();
        for (String messageId : missingParents.keySet()) {
            Node parent = null;

            // Only nodes still in messageIdToNodes are searched as parents.
            if (messageIdToNodes.containsKey(messageId)) {
                parent = messageIdToNodes.get(messageId);
            }
            if (parent != null) {
                List<Node> offspring = missingParents.get(messageId);
                for (Node child : offspring) {
                    parent.addChild(child);
                }
                parentsFound.add(messageId);
            }
        }

        log.info(String.format("Saving %d nodes.  Found %d parents.", nodes.size(), parentsFound.size()));
        // Saving follows the parent matching, so trees joined above are saved in the same pass.
        nodeDao.saveNodes(nodes.values());
        log.info("Done saving");
        // Found ids are removed after the loop, because removing from missingParents while
        // iterating its key set would throw ConcurrentModificationException.
        for (String messageId : parentsFound) {
            missingParents.remove(messageId);
        }

        // Saved nodes now have ids, so their message ids move to the id map; nodes still without
        // an id stay in a fresh messageIdToNodes.
        HashMap<String, Node> tmp = messageIdToNodes;
        messageIdToNodes = new HashMap<String, Node>();
        for (Map.Entry<String, Node> entry : tmp.entrySet()) {
            Long id = entry.getValue().getId();
            if (id != null)
            {
                messageIdToNodeId.put(entry.getKey(), id);
            }
            else {
                messageIdToNodes.put(entry.getKey(), entry.getValue());
            }
        }

        // Waiting children go back into nodesNotBeingSaved so the next batch can still find them
        // by key.
        nodes.clear();
        nodesNotBeingSaved.clear();
        for (List<Node> children : missingParents.values()) {
            for (Node child : children) {
                nodesNotBeingSaved.put(child.getNodeKey(), child);
            }
        }

        log.info(String.format("%d nodes not saved.  messageIdToNodes.size() = %d.  messageIdToNodeId.size() = %d",
                nodesNotBeingSaved.size(), messageIdToNodes.size(), messageIdToNodeId.size()));
    }

    public void finishedProcessingArticles() {
        // Children whose parent never appeared are saved on their own after the final checkpoint,
        // before the DAO call for the whole newsgroup.
        checkpointProcessingArticles();

        log.info(String.format("Saving final %d nodes", nodesNotBeingSaved.size()));
        if (nodesNotBeingSaved.size() > 0) {
            nodeDao.saveNodes(nodesNotBeingSaved.values());
        }
        log.info("Done saving");


        nodeDao.reparentNodesForGroup(newsgroup);

    }
}
