/*
 * Holds the complete set of conditions for one search: a substring condition for keywords, seven
 * boolean toggles (message, document, image, audio, video, unknown, archive) and numeric
 * conditions for size and age. Every condition field is final, so callers change a search by
 * fetching a condition through its getter and mutating it in place. The default constructor
 * switches each toggle on and leaves the rest empty. The copy constructor, which clone() uses,
 * gives the new filter its own condition instances.
 */
package com.valtanix.common.filter;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class DefaultSearchFilter implements SearchFilter {

	/**
	 * Starts with no keywords, columns or search string and is filled through the getter, for
	 * example via setKeywordsFromSearchText.
	 */
	private final SubstringFilter keyWordFilterCondition;
	/**
	 * Each of the seven toggle conditions below is set to true by the default constructor and
	 * copied field by field by the copy constructor.
	 */
	private final BooleanFilter messageToggleFilterCondition;
	private final BooleanFilter documentToggleFilterCondition;
	private final BooleanFilter imageToggleFilterCondition;
	private final BooleanFilter audioToggleFilterCondition;
	private final BooleanFilter videoToggleFilterCondition;
	private final BooleanFilter unknownToggleFilterCondition;
	private final BooleanFilter archiveToggleFilterCondition;
	/**
	 * Size and age start with no limit type, unit or value and an empty column list until a caller
	 * sets them.
	 */
	private final NumericFilter sizeFilterCondition;
	private final NumericFilter ageFilterCondition;
	
	public DefaultSearchFilter() {
		this.keyWordFilterCondition = new SubstringFilter();
		this.messageToggleFilterCondition = new BooleanFilter();
		this.messageToggleFilterCondition.setValue(true);
		this.documentToggleFilterCondition = new BooleanFilter();
		this.documentToggleFilterCondition.setValue(true);
		this.imageToggleFilterCondition = new BooleanFilter();
		this.imageToggleFilterCondition.setValue(true);
		this.audioToggleFilterCondition = new BooleanFilter();
		this.audioToggleFilterCondition.setValue(true);
		this.videoToggleFilterCondition = new BooleanFilter();
		this.videoToggleFilterCondition.setValue(true);
		this.unknownToggleFilterCondition = new BooleanFilter();
		this.unknownToggleFilterCondition.setValue(true);
		this.archiveToggleFilterCondition = new BooleanFilter();
		this.archiveToggleFilterCondition.setValue(true);
		this.sizeFilterCondition = new NumericFilter();
		this.ageFilterCondition = new NumericFilter();
	}

	/**
	 * Requires a non-null source. Each condition is rebuilt with its own type's copy constructor,
	 * so the two filters never share a condition object.
	 */
	public DefaultSearchFilter(DefaultSearchFilter obj) {
		this.keyWordFilterCondition = new SubstringFilter(obj.getKeyWordFilterCondition());
		this.messageToggleFilterCondition = new BooleanFilter(obj.getMessageToggleFilterCondition());
		this.documentToggleFilterCondition = new BooleanFilter(obj.getDocumentToggleFilterCondition());
		this.imageToggleFilterCondition = new BooleanFilter(obj.getImageToggleFilterCondition());
		this.audioToggleFilterCondition = new BooleanFilter(obj.getAudioToggleFilterCondition());
		this.videoToggleFilterCondition = new BooleanFilter(obj.getVideoToggleFilterCondition());
		this.unknownToggleFilterCondition = new BooleanFilter(obj.getUnknownToggleFilterCondition());
		this.archiveToggleFilterCondition = new BooleanFilter(obj.getArchiveToggleFilterCondition());
		this.sizeFilterCondition = new NumericFilter(obj.getSizeFilterCondition());
		this.ageFilterCondition = new NumericFilter(obj.getAgeFilterCondition());
	}

	/**
	 * @return the keyWordFilterCondition
	 */
	public SubstringFilter getKeyWordFilterCondition() {
		// Returns the live condition, not a copy, so changes made through it alter this filter.
		return keyWordFilterCondition;
	}

	/**
	 * @return the messageToggleFilterCondition
	 */
	public BooleanFilter getMessageToggleFilterCondition() {
		return messageToggleFilterCondition;
	}

	/**
	 * @return the documentToggleFilterCondition
	 */
	public BooleanFilter getDocumentToggleFilterCondition() {
		return documentToggleFilterCondition;
	}

	/**
	 * @return the imageToggleFilterCondition
	 */
	public BooleanFilter getImageToggleFilterCondition() {
		return imageToggleFilterCondition;
	}

	/**
	 * @return the audioToggleFilterCondition
	 */
	public BooleanFilter getAudioToggleFilterCondition() {
		return audioToggleFilterCondition;
	}

	/**
	 * @return the videoToggleFilterCondition
	 */
	public BooleanFilter getVideoToggleFilterCondition() {
		return videoToggleFilterCondition;
	}

	/**
	 * @return the unknownToggleFilterCondition
	 */
	public BooleanFilter getUnknownToggleFilterCondition() {
		return unknownToggleFilterCondition;
	}

	/* (non-Javadoc)
	 * @see com.valtanix.common.filter.SizeFilter#getSizeFilterCondition()
	 */
	@Override
	public NumericFilter getSizeFilterCondition() {
		return sizeFilterCondition;
	}

	/* (non-Javadoc)
	 * @see com.valtanix.common.filter.AgeFilter#getAgeFilterCondition()
	 */
	@Override
	public NumericFilter getAgeFilterCondition() {
		return ageFilterCondition;
	}

	/* (non-Javadoc)
	 * @see com.valtanix.common.filter.ArchiveToggleFilter#getArchiveToggleFilterCondition()
	 */
	@Override
	public BooleanFilter getArchiveToggleFilterCondition() {
		return archiveToggleFilterCondition;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		
		// Reflection prints every condition field, each through its own toString, one field per
		// line.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		
		// Builds the copy through the copy constructor instead of super.clone(), so this method
		// never actually throws.
		return new DefaultSearchFilter(this);
	}
}
