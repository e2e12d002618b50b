package com.valtanix.browser.content;

import com.valtanix.nntp.model.Article;

/**
 * Natural key of a Node: newsgroup, poster and content key (Node's groupName, poster and
 * contentInfoFromSubject). For a message the content key is its message id. For a binary part it
 * is the post-set description with par2 volume and ".partNN" suffixes removed, so every file and
 * part of one post gets the same key.
 */
public class NodeKey {
    public final String group;
    public final String poster;
    public final String contentKey;

    public NodeKey(String group, String poster, String contentKey) {
        this.group = group;
        this.poster = poster;
        this.contentKey = contentKey;
    }

    /**
     * Key of a message or reply node.
     */
    public NodeKey(Article article) {
        this(article.getGroupName(), article.getFrom(), article.getMessageId());
    }

    /**
     * Key of a binary node; parser must already hold the article's subject.
     */
    public NodeKey(Article article, SubjectParser parser) {
        this(article.getGroupName(), article.getFrom(), parser.getContentDescription()
                .replaceAll(SubjectParserImpl.parFilePattern.pattern(), "")
                .replaceAll(SubjectParserImpl.partXXFilePattern.pattern(), ""));
    }

    public String getContentKey() {
        return contentKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NodeKey)) {
            return false;
        }
        NodeKey other = (NodeKey) o;
        return equal(group, other.group) && equal(poster, other.poster) && equal(contentKey, other.contentKey);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int result = group == null ? 0 : group.hashCode();
        result = 31 * result + (poster == null ? 0 : poster.hashCode());
        result = 31 * result + (contentKey == null ? 0 : contentKey.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "NodeKey{group='" + group + "', poster='" + poster + "', contentKey='" + contentKey + "'}";
    }
}
