/*
 * Holds one block rule for a user: whether it matches authors or subjects, the keyword to look
 * for, and which newsgroups it covers. blocksAuthor and blocksSubject first check the rule kind
 * and then search the given text for the keyword, ignoring case. isApplicableToNewsgroup
 * separately decides whether the rule covers a newsgroup. equals and hashCode both use all four
 * fields, userid included.
 */
package com.valtanix.browser.configuration;

import com.valtanix.browser.newsgroup.Subscription;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

public class BlockListEntry {

    /**
     * isApplicableToNewsgroup compares these markers with equals against newsgroupName, so a
     * stored name must match them exactly, brackets and case included.
     */
    public static final String ALL_NEWSGROUPS = "[ALL NEWSGROUPS]";
    public static final String SUBSCRIBED_NEWSGROUPS = "[SUBSCRIBED NEWSGROUPS]";

    public static final String AUTHOR = "AUTHOR";
    public static final String SUBJECT = "SUBJECT";

    private long userid;

    /**
     * Fields start as empty strings, so a fresh entry is neither kind of block, and its equals and
     * hashCode work before any setter is called.
     */
    private String authorOrSubject = new String();
    private String newsgroupName = new String();
    private String keyword = new String();


    public long getUserId() {
        return userid;
    }

    public void setUserId(long userid) {
        this.userid = userid;
    }

    public String getAuthorOrSubject() {
        return authorOrSubject;
    }

    public void setAuthorOrSubject(String authorOrSubject) {
        this.authorOrSubject = authorOrSubject;
    }

    public String getNewsgroupName() {
        return newsgroupName;
    }

    public void setNewsgroupName(String newsgroupName) {
        this.newsgroupName = newsgroupName;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isAuthorBlock() {
        return authorOrSubject.equals(AUTHOR);
    }

    /**
     * containsIgnoreCase is a substring test: the keyword "spam" blocks "SpamBot", an empty
     * keyword matches any non-null author, and a null author never matches.
     */
    public boolean blocksAuthor(final String authorName) {
        if (isAuthorBlock() && StringUtils.containsIgnoreCase(authorName, keyword)) {
            return (true);
        }
        return (false);
    }

    public boolean isSubjectBlock() {
        return authorOrSubject.equals(SUBJECT);
    }

    public boolean blocksSubject(final String subject) {
        if (isSubjectBlock() && StringUtils.containsIgnoreCase(subject, keyword)) {
            return (true);
        }
        return (false);
    }

    /** An entry applies to every newsgroup if its newsgroup name is ALL_NEWSGROUPS, to the named newsgroup,
     * or, if its newsgroup name is SUBSCRIBED_NEWSGROUPS, to every newsgroup in the given subscriptions.
     */
    public boolean isApplicableToNewsgroup(final String newsgroup, Collection<Subscription> subscriptions) {

		if(newsgroupName.equals(BlockListEntry.ALL_NEWSGROUPS)){
			return(true);
		}
		
        if (newsgroupName.equals(newsgroup)) {
            return (true);
		}

        // A null subscriptions collection means the subscribed marker matches nothing; when the
        // loop runs, newsgroup must be non-null because it is the receiver of equals.
        if ((subscriptions != null) && newsgroupName.equals(BlockListEntry.SUBSCRIBED_NEWSGROUPS)) {
            for (Subscription subscription : subscriptions) {
                if (newsgroup.equals(subscription.getNewsgroupName())) {
                    return (true);
                }
            }
        }

        return (false);
    }







    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BlockListEntry that = (BlockListEntry) o;

        if (userid != that.userid) return false;
        // Each field is compared null-safely, since the setters accept null.
        if (authorOrSubject != null ? !authorOrSubject.equals(that.authorOrSubject) : that.authorOrSubject != null)
            return false;
        if (keyword != null ? !keyword.equals(that.keyword) : that.keyword != null) return false;
        if (newsgroupName != null ? !newsgroupName.equals(that.newsgroupName) : that.newsgroupName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the long userid into an int by xoring its high and low halves, then mixes in the
        // same three strings that equals compares, with 31 as the multiplier.
        int result = (int) (userid ^ (userid >>> 32));
        result = 31 * result + (authorOrSubject != null ? authorOrSubject.hashCode() : 0);
        result = 31 * result + (newsgroupName != null ? newsgroupName.hashCode() : 0);
        result = 31 * result + (keyword != null ? keyword.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // userid is left out of the text.
        final StringBuilder sb = new StringBuilder();
        sb.append("BlockListEntry");
        sb.append("{authorOrSubject='").append(authorOrSubject).append('\'');
        sb.append(", newsgroupName='").append(newsgroupName).append('\'');
        sb.append(", keyword='").append(keyword).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
