package com.valtanix.browser.content.search;

import com.valtanix.browser.content.Content;
import com.valtanix.browser.content.ContentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Represents a single search result which corresponds to a single NZB file.
 * 
 */
public class SearchResult implements Comparable<SearchResult>, Content {

	/** The name of the article which represents a group of files. */
	private String name;
	/** The search result ID. */
	private String id;
	/** The author of the article which represents a group of files. */
	private String author;
	/** The newsgroups which this search result is posted to. */
	private final List<String> newsgroups = new ArrayList<String>();
	/** The age since the article was created. */
	private long age;
	/** The date when the article was created. */
	private Date postedDate;
	/** The search provider that created this instance. */
	private String searchProvider;
	/** The primary type of the content. */
	private ContentType contentType;
    /** The junk score of the search result. */
    private int junkScore;
    /** The number of files which represent a single NZB file. */
    private int numberOfFiles;
	/** The size in bytes */
    private long sizeInBytes;
	
    /**
     * @see com.valtanix.browser.content.Content#getName()
     */
    public String getName() {
        return name;
    }
    
    /**
     * @param name The new name of the content.
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * @return The search results ID.
     */
	public String getId() {
		return id;
	}
	/**
	 * @param id The context search result ID.
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return The author of the article which represents a group of files.
	 */
	public String getAuthor() {
		return author;
	}
	/**
	 * @param author The new author of the article.
	 */
	public void setAuthor(String author) {
		this.author = author;
	}
	/**
	 * @return The list of newsgroups.
	 */
	public List<String> getNewsgroups() {
		// Read-only view over the internal list. It shows later setNewsgroups calls, but callers
		// cannot change the list through it.
		return Collections.unmodifiableList(newsgroups);
	}
	/**
	 * @param newsgroups the newsgroups to set
	 */
	public void setNewsgroups(List<String> newsgroups) {
		// The given elements are copied, so later changes to the caller's list do not reach this
		// result. Null leaves the list empty.
		this.newsgroups.clear();
		if (newsgroups != null) {
		    this.newsgroups.addAll(newsgroups);
		}
	}
    /**
     * @return The age since the article was created.
     */
	public long getAge() {
		return age;
	}
	/**
	 * @param age The new age of the article.
	 */
	public void setAge(long age) {
		this.age = age;
	}
	/**
	 * @return The search provider that created this instance.
	 */
	public String getSearchProvider() {
		return searchProvider;
	}
	/**
	 * @param searchProvider The new search provider.
	 */
	public void setSearchProvider(String searchProvider) {
		this.searchProvider = searchProvider;
	}
	/**
	 * @return The junk score.
	 */
	public int getJunkScore() {
		return junkScore;
	}
	/**
	 * @param junkScore The junk score to set.
	 */
	public void setJunkScore(int junkScore) {
		this.junkScore = junkScore;
	}

	/**
	 * @return the contentType
	 */
	public ContentType getContentType() {
		return contentType;
	}

	/**
	 * @param contentType the contentType to set
	 */
	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	/**
	 * @param numberOfFiles the numberOfFiles to set
	 */
	public void setNumberOfFiles(int numberOfFiles) {
		this.numberOfFiles = numberOfFiles;
	}

	/**
	 * @return the numberOfFiles
	 */
	public int getNumberOfFiles() {
		return numberOfFiles;
	}

	/**
	 * Writes the same field as setContentType, so either setter replaces what the other stored.
	 */
	public void setType(ContentType contentType) {
		this.contentType = contentType;
	}

	public void setSizeInBytes(long sizeInBytes) {
		this.sizeInBytes = sizeInBytes;
	}

	public long getSizeInBytes() {
		return sizeInBytes;
	}

	/**
     * @return the type or ContentType.UNKNOWN if none specified.
     */
    public ContentType getType() {
        // Unlike getContentType, this never returns null: an unset type reads as
        // ContentType.UNKNOWN.
        if (contentType != null) {
            return contentType;
        } else {
            return ContentType.UNKNOWN;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int compareTo(SearchResult other) {
        // Orders by name only, in line with equals and hashCode. Both names must be non-null,
        // since String.compareTo is called on them directly.
        return name.compareTo(other.name);
    }

    /**
     * @param postedDate The date when the article was created.
     */
    public void setPostedDate(Date postedDate) {
        this.postedDate = postedDate;
    }

    @Override
    public Date getPostedDate() {
        return postedDate;
    }

    @Override
    public String getNewsgroupName() {
        // The first group in the list stands for the whole result. Returns null when no groups are
        // set.
        if ((newsgroups == null) || newsgroups.isEmpty()) {
            return null;
        } else {
            return newsgroups.get(0);
        }
    }

    @Override
    public boolean isHasBeenRead() {
        return false;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String getPrimaryArticleID() {
        return null;
    }

    @Override
    public long getContentAgeMinutes() {
        return 0;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only name feeds the hash, so it agrees with equals. Results with the same name but
        // different IDs, sizes or providers count as one in hash-based sets.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (obj == null) {
            return false;
        }
        
        // This is an exact class match rather than instanceof, so a subclass instance never equals
        // a plain SearchResult.
        if (getClass() != obj.getClass()) {
            return false;
        }
        
        SearchResult other = (SearchResult) obj;
        
        // Two null names count as equal.
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        
        return true;
    }
}
