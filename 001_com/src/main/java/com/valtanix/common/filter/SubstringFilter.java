package com.valtanix.common.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Holds keywords parsed from search text and the persistence columns they are matched against.
 */
public class SubstringFilter implements Cloneable {
    
    protected List<String> columnNames;
    protected List<String> keywords;
	protected String searchString;

    /**
     * Creates an empty search filter.
     */
    public SubstringFilter() { 
        
    	this.columnNames = new ArrayList<String>();
        this.keywords = new ArrayList<String>();
    }
    
    public SubstringFilter(SubstringFilter clone) { 
        
    	this.columnNames = new ArrayList<String>();
        // Keywords and columns are copied into new lists; searchString is shared because String is
        // immutable.
        this.keywords = new ArrayList<String>(clone.getKeywords());
        this.columnNames = new ArrayList<String>(clone.getPersistenceColumnsForCondition());
        this.searchString = clone.getSearchString();
    }

    public void addKeyword(String keyword) {
        
        keywords.add(keyword);
    }

    public void clearKeywords() {
        
        keywords.clear();
    }

    public List<String> getKeywords() {
        
    	return keywords;
	}

    /**
     * Replaces all keywords. Blank or null text leaves keywords empty and searchString null. For
     * 'a "b c";d' the semicolon is removed, then "b c" is taken from the quotes, then "a" and "d"
     * are taken as tokens, giving ["b c", "a", "d"].
     */
    public void setKeywordsFromSearchText(String searchText) {  
        
        // a double quote indicates a word combination that we want to 
        // search exactly as specified in the string
        final String QUOTE_STRING = "\"";
        String word = null;
        
        keywords.clear();
        this.searchString = null;
        if (StringUtils.isNotBlank(searchText)) {

            // Keeps the raw text, semicolons included.
            this.searchString = searchText;
            // semicolons are removed from the search text before tokenization
            final String SEMICOLON_STRING = ";";
            int p0 = 0; // starting position of the search string
            int p1 = 0; // starting postion of the next matching word
    
            searchText = searchText.replaceAll(SEMICOLON_STRING, "");
    
            // retrieve all exact words first (characters between quotes belong to that substring)
            while (p0 >= 0) { 
           
                // try to determine next index of a quoted substring
                p0 = searchText.indexOf(QUOTE_STRING);           
                if (p0 >= 0) { // we found another quoted substring!
                    
                    // try to determine the next quote to identify the quoted substring
                    p1 = searchText.indexOf(QUOTE_STRING, p0 + 1);
                    if (p1 > 0) { // we found the end, so we extract and remember the search word
                        
                        // Two adjacent quotes add an empty string as a keyword.
                        word = searchText.substring(p0 + 1, p1);
                        keywords.add(word);
                        
                        // remove the word from the input string, if it is not 
                        // the last word
                        if (p1 < searchText.length()) { 
                         
                            // The text on either side of the quotes is joined with no space, so
                            // 'x"y"z' leaves "xz" as a single token.
                            searchText = searchText.substring(0, p0) 
                                + searchText.substring(p1 + 1);   
                        }
                        else { // we found the last word
                        
                            searchText = searchText.substring(0, p0);
                        }
                    }
                    else { // no, so we stop the loop              
                        
                        // An unmatched quote ends the quote scan; it stays in the text and becomes
                        // part of a whitespace token.
                        p0 = -1;            
                    }
                }
            }
            
            // retrieve all words that are separated by whitespaces
            StringTokenizer tokenizer = new StringTokenizer(searchText);
            // The default delimiters are space, tab, newline, carriage return and form feed.
            while (tokenizer.hasMoreTokens()) {
                
                word = tokenizer.nextToken();
                keywords.add(word);
            }
        }
    }

	/**
	 * @return the searchString
	 */
	public String getSearchString() {
		return searchString;
	}
	
    /**
     * @return the persistence columns for the condition
     */
    public List<String> getPersistenceColumnsForCondition() {
        // Returns the live list; setPersistenceColumnsForCondition stores a list without copying
        // it.
        return columnNames;
    }

    /**
     * @param columnNames the persistence columns for the condition to set
     */
    public void setPersistenceColumnsForCondition(
            List<String> columnNames) {
        this.columnNames = columnNames;
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

	/**
	 * {@inheritDoc}
	 */
	protected Object clone() throws CloneNotSupportedException {
		
		return new SubstringFilter(this);
	}
}
