/*
 * Holds a newsgroup's name with its estimated article count and its lowest and highest article
 * numbers, as plain settable values. The three numbers stay 0 until they are set.
 */
package com.valtanix.nntp.model;

public class GroupInfo {

    private String name;
    private long articleCountEstimate, lowArticleIndex, highArticleIndex;


    public GroupInfo(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getArticleCountEstimate() {
        return articleCountEstimate;
    }

    public void setArticleCountEstimate(long articleCountEstimate) {
        this.articleCountEstimate = articleCountEstimate;
    }

    public long getLowArticleIndex() {
        return lowArticleIndex;
    }

    public void setLowArticleIndex(long lowArticleIndex) {
        this.lowArticleIndex = lowArticleIndex;
    }

    public long getHighArticleIndex() {
        return highArticleIndex;
    }

    public void setHighArticleIndex(long highArticleIndex) {
        this.highArticleIndex = highArticleIndex;
    }
    
    @Override
    public String toString(){
        // Space-separated, so a group with estimate 42, low 1 and high 50 prints as "alt.test 42 1
        // 50".
        return name + " " + articleCountEstimate + " " + lowArticleIndex + " " + highArticleIndex;
    }

}
