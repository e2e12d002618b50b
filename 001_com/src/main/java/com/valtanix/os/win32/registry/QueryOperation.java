package com.valtanix.os.win32.registry;

import java.util.List;

/**
 * Implementation of the Query registry operation.
 * <b>REG QUERY KeyName [/v ValueName | /ve] [/s] [ /f Data [/k /d /c /e]]</b>
 * <ul>
 * <li><b>KeyName</b> - Full path of the Key.</li>
 * <li><b>/v</b> - specifies query only the values of the key name found in the registry.</li>
 * <li><b>/ve</b> - returns the default or empty values of the key.</li>
 * <li><b>/s</b> - specifies the search to proceed recursively to all subkeys.</li> 
 * <li><b>/f</b> - specifies the desired Data or Pattern to search for. Use double-quotes (") for text strings containing spaces.</li> 
 * <li><b>/k</b> - specifies that searches should then match against key names only.</li>
 * <li><b>/d</b> - specifies that searches should match against data only.</li> 
 * <li><b>/e</b> - specifies only full string matches, and to display these only.</li> 
 * <li><b>/t</b> - sets the data type for registry values. Values must be one of these valid data types:     
 * <ul>
 * 	   <li><b>REG_SZ</b></li>
 *     <li><b>REG_MULTI_SZ</b></li>
 *     <li><b>REG_EXPAND_SZ</b></li>
 *     <li><b>REG_DWORD</b></li>
 *     <li><b>REG_BINARY</b></li>
 *     <li><b>REG_NONE</b></li>
 * </ul> 
 * </li>
 * <li><b>/se</b> - A character used to separate multiple text strings for REG_MULTI_SZ values only.</li>  
 * </ul>
 */
public class QueryOperation implements RegistryOperation {
	/**
	 * Every optional field defaults to null or false. Each one that is set adds its switch, and
	 * unset ones add nothing.
	 */
	private RegistryKey registryKey;
	private String valueName;
	private boolean defaultOrEmptyValue;
	private boolean recursive;
	private String separator;
	private boolean verbose;
	private SearchSpecification searchSpecification;
	private RegistryValueType valueType;
	


	/**
	 * Only the key is required; everything else is set through setters before the command is
	 * built.
	 */
	public QueryOperation(RegistryKey registryKey){
		this.registryKey = registryKey;		
	}
	
	
	/**
	 * Return the registry key used for this query.
	 * @return RegistryKey
	 */
	public RegistryKey getRegistryKey(){
		return this.registryKey;
	}

	/**
	 * Set the registry key used for this query.
	 * @param registryKey
	 */
	public void setRegistryKey(RegistryKey registryKey){
		this.registryKey = registryKey;
	}

	/**
	 * Get the value type associated with this transaction.
	 * @return RegistryValueType
	 */
	public RegistryValueType getValueType() {
		return this.valueType;
	}

	/**
	 * Set the value type associated with this transaction.
	 * @param valueType		the type of value to query.
	 */
	public void setValueType(RegistryValueType valueType) {
		this.valueType = valueType;
	}

	/**
	 * Get the current separator used when parsing <em>mult-valued</em> {@link Object}s.
	 * @return String
	 */
	public String getSeparator() {
		return this.separator;
	}


	/**
	 * Return <code>true</code> if the default or empty value of the key is queried, <code>false</code> otherwise.
	 * @return true/false
	 */
	public boolean isDefaultOrEmptyValue() {
		return defaultOrEmptyValue;
	}



	/**
	 * Set to <code>true</code> if the default or empty value of the key should be queried, <code>false</code> otherwise.
	 * @param defaultOrEmptyValue
	 */
	public void setDefaultOrEmptyValue(boolean defaultOrEmptyValue) {
		this.defaultOrEmptyValue = defaultOrEmptyValue;
	}



	/**
	 * Return recursive <code>true</code> if sub-keys under the specified key are to be included, <code>false</code> otherwise.
	 * @return true/false
	 */
	public boolean isRecursive() {
		return recursive;
	}



	/**
	 * Set recursive <code>true</code> if sub-keys under the specified key are to be included, <code>false</code> otherwise.
	 * @param recursive the value of recursive.
	 */
	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}



	/**
	 * Return the {@link SearchSpecification} for these results.  If no search specification is available <code>null</code> will be returned. 
	 * @return {@link SearchSpecification}
	 */
	public SearchSpecification getSearchSpecification() {
		return searchSpecification;
	}


	/**
	 * Set the {@link SearchSpecification} for these results.  If no search specification is available <code>null</code> will be set.
	 * @param searchSpecification the searchSpecification.
	 */
	public void setSearchSpecification(SearchSpecification searchSpecification) {
		this.searchSpecification = searchSpecification;
	}


	/**
	 * Set the separator used for <em>multi-valued</em> REG_MULTI_SZ values.
	 * @param separator
	 */
	public void setSeparator(String separator) {
		this.separator = separator;
	}


	/**
	 * Return the value name for a non-default key, or <code>null</code> if this is the default or empty value.
	 * @return the valueName
	 */
	public String getValueName() {
		return valueName;
	}

	/**
	 * Set the value name for this non-default key.  If this is the default key or null value, set this value to <code>null</code>.
	 * @param valueName the valueName to set
	 */
	public void setValueName(String valueName) {
		this.valueName = valueName;
	}

	/**
	 * Return <code>true</code> if all keys should be enumerated in registry output <code>false</code> if only values are to be enumerated. 
	 * @return true/false
	 */
	public boolean isVerbose() {
		return this.verbose;
	}

	/**
	 * Set if all keys should be enumerated in registry output <code>false</code> if only values are to be enumerated. 
	 * @param verbose
	 */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}	
	

	@Override
	public void toProcessBuilderCommand(List<String> cmdList) {
		// Switches follow a fixed order: key, /v name, /ve, /s, search specification, /t, verbose,
		// /se. Nothing prevents a value name and /ve from being sent together.
		cmdList.add("QUERY");
		cmdList.add(registryKey.toString());
		// An empty value name is still passed after /v, unlike DeleteOperation, which skips it.
		if(valueName != null){
			cmdList.add("/v");
			cmdList.add(valueName);
		}if(defaultOrEmptyValue){
			cmdList.add("/ve");
		}if(recursive){
			cmdList.add("/s");
		} if(searchSpecification != null){
			// The search specification appends its own /f pattern and match switches at this
			// point.
			searchSpecification.toProcessBuilderCommand(cmdList);
		}if(valueType != null){
			cmdList.add("/t");
			cmdList.add(valueType.toString());
		}if(verbose){
			cmdList.add("/z");
		}if(separator != null){
			// The separator is passed after /se exactly as given, without quoting.
			cmdList.add("/se");
			cmdList.add(separator);
		}
	}
	
	/**
	 * Builds the /f part of a query: the pattern, then /k, /d, /c and /e for each flag that is
	 * set. The pattern starts as "*".
	 */
	public static class SearchSpecification {
		public static String DEFAULT_SEARCH_PATTERN = "*";
		
		private String searchPattern;
		private boolean searchInKeyNamesOnly;
		private boolean searchInDataOnly;
		/**
		 * Searches are case-insensitive and match partially unless these are changed.
		 */
		private boolean caseSensitive = false;
		private boolean exactMatch = false;
		
		
		
		public SearchSpecification(){
			searchPattern = DEFAULT_SEARCH_PATTERN;
		}
		
		
		/**
		 * Return if search is case sensitive.
		 * @return true/false
		 */
		public boolean isCaseSensitive() {
			return caseSensitive;
		}


		/**
		 * Set if this search is case sensitive.
		 * @param caseSensitive
		 */
		public void setCaseSensitive(boolean caseSensitive) {
			this.caseSensitive = caseSensitive;
		}



		/**
		 * Return if exact matching is used is performed.
		 * @return true/false
		 */
		public boolean isExactMatch() {
			return exactMatch;
		}


		/**
		 * Set if exact matching should be performed.
		 * @param exactMatch
		 */
		public void setExactMatch(boolean exactMatch) {
			this.exactMatch = exactMatch;
		}


		/**
		 * Return if search should match data only.
		 * @return true/false
		 */
		public boolean isSearchInDataOnly() {
			return searchInDataOnly;
		}


		/**
		 * Set if search should match data only.
		 * @param searchInDataOnly the searchInDataOnly to set
		 */
		public void setSearchInDataOnly(boolean searchInDataOnly) {
			this.searchInDataOnly = searchInDataOnly;
		}


		/**
		 * Return if search should match keys only.
		 * @return true/false
		 */
		public boolean isSearchInKeyNamesOnly() {
			return searchInKeyNamesOnly;
		}


		/**
		 * Set if search should match keys only.
		 * @param searchInKeyNamesOnly
		 */
		public void setSearchInKeyNamesOnly(boolean searchInKeyNamesOnly) {
			this.searchInKeyNamesOnly = searchInKeyNamesOnly;
		}


		/**
		 * Return the search pattern used in the search criteria.  
		 * @return search pattern String
		 */
		public String getSearchPattern() {
			return searchPattern;
		}


		/**
		 * Set the search pattern for this search criteria.<br>
		 * @param searchPattern pattern for searching
		 */
		public void setSearchPattern(String searchPattern) {
			// Null is rejected because both toProcessBuilderCommand and toString call contains on
			// the pattern.
			if(searchPattern == null){
				throw new NullPointerException("Search pattern can not be null");
			}
			this.searchPattern = searchPattern;
		}
		
		
		public void toProcessBuilderCommand(List<String> cmdList){
			cmdList.add("/f");
			// A pattern containing spaces is wrapped in double quotes within one argument, e.g. my
			// app becomes "my app". Other patterns pass unchanged.
			if(searchPattern.contains(" ")){
				cmdList.add("\"" + searchPattern + "\"");
			}else{
				cmdList.add(searchPattern);
			}
			// /k and /d may both be set, and each adds its own switch.
			if(searchInKeyNamesOnly){
				cmdList.add("/k");
			}
			if(searchInDataOnly){
				cmdList.add("/d");
			}
			if(caseSensitive){
				cmdList.add("/c");
			}
			if(exactMatch){
				cmdList.add("/e");
			}
		}


		/**
		 * Readable form of the same switches, e.g. " /f  * /k" for the default pattern with key
		 * names only.
		 */
		public String toString(){
			StringBuilder builder = new StringBuilder(" /f ");
			if(searchPattern.contains(" ")){
				builder.append(" \"");
				builder.append(searchPattern);
				builder.append("\"");
			}else{
				builder.append(" ");
				builder.append(searchPattern);
			}
			if(searchInKeyNamesOnly){
				builder.append(" /k");
			}
			if(searchInDataOnly){
				builder.append(" /d");
			}
			if(caseSensitive){
				builder.append(" /c");
			}
			if(exactMatch){
				builder.append(" /e");
			}
			return builder.toString();
		}
}	


}
