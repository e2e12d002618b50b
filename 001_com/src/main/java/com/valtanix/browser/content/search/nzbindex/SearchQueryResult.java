package com.valtanix.browser.content.search.nzbindex;

import com.valtanix.browser.content.ContentType;
import com.valtanix.browser.content.search.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Gson form of the nzbindex search response: {"total": N, "results": [Result...]}.
 * Field names are the JSON keys.
 */
public class SearchQueryResult {
    private long total;
    private List<Result> results;

    public long getTotal() {
        return total;
    }

    /**
     * Empty, not null, when the response has no results.
     */
    public List<Result> getResults() {
        return results == null ? new ArrayList<Result>() : results;
    }

    /**
     * One result. age is in milliseconds and postedDate in milliseconds since the epoch (0 or less
     * for none); contentType is a ContentType name such as "VIDEO".
     */
    public static class Result {
        private String id;
        private String name;
        private String author;
        private String[] newsgroups;
        private long age;
        private long postedDate;
        private ContentType contentType;
        private int junkScore;
        private int numberOfFiles;
        private long sizeInBytes;
        private String searchProvider;

        public SearchResult toSearchResult() {
            SearchResult searchResult = new SearchResult();
            searchResult.setId(id);
            searchResult.setName(name);
            searchResult.setAuthor(author);
            searchResult.setNewsgroups(newsgroups == null ? null : Arrays.asList(newsgroups));
            searchResult.setAge(age);
            searchResult.setPostedDate(postedDate > 0 ? new Date(postedDate) : null);
            searchResult.setContentType(contentType);
            searchResult.setJunkScore(junkScore);
            searchResult.setNumberOfFiles(numberOfFiles);
            searchResult.setSizeInBytes(sizeInBytes);
            searchResult.setSearchProvider(searchProvider);
            return searchResult;
        }
    }
}
