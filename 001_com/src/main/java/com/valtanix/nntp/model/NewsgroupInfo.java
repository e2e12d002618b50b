/*
 * Holds the same data as GroupInfo: a group name, an estimated article count and the lowest and
 * highest article numbers, all settable. The numeric fields stay 0 until they are set.
 */
package com.valtanix.nntp.model;

/**
 * A group is generally a usenet group.
 */
public class NewsgroupInfo {

    private String name;
    private long articleCountEstimate, lowArticleIndex, highArticleIndex;


    public NewsgroupInfo(String name) {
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
        // Prints name, estimate, low and high separated by single spaces, such as "alt.test 42 1
        // 50".
        return name + " " + articleCountEstimate + " " + lowArticleIndex + " " + highArticleIndex;
    }

}
