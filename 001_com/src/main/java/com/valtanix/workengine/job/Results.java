package com.valtanix.workengine.job;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Results contains the single or multiple Result values for various result
 * fields. The field value should correspond to the "type" or result. For
 * example, if "File Type" is only one entry (text file) then that would be a
 * SingleResult. If "Sub Files" contains multiple entries (zip of text files)
 * then that would be a MultipleResult
 * 
 * 
 */
public class Results {
	private final static Logger log = Logger.getLogger(Results.class);

	/**
	 * One Result per field; setting a field again replaces the earlier Result.
	 */
	private HashMap<ResultField, Result> resultNameToResultMap;

	public Results() {
		resultNameToResultMap = new HashMap<ResultField, Result>();
	}

	/**
	 * Using the Result type, set our Result value
	 * 
	 * @param result
	 */
	public void setResultForField(Result result) {
		setResultForField(result, result.getResultField());
	}

	/**
	 * We will check for "correctness" of the values being added to the
	 * result map if debug logging is enabled. Since the underlying type
	 * used for storing our results is simply SingleResult and MultipleResult
	 * but we use the ResultField to describe the value, we need to do our
	 * own verification here that the values being set are really the correct
	 * type
	 * @param result
	 * @param field
	 */
	private void setResultForField(Result result, ResultField field) {
		// The value is stored before the type check, so a mismatched value is still kept. The
		// check below only logs.
		resultNameToResultMap.put(field, result);

		if (log.isDebugEnabled()) {
			if (result instanceof SingleResult) {
				Object value = ((SingleResult) result).getValue();
				if (!field.getClazz().isInstance(value)) {
					// The Exception is never thrown. It is passed only so the log carries the
					// caller's stack trace.
					log.debug("BAD  Setting SingleResult for field " + field.name() + " with a different type. Expected: " + field.getClazz().getName() + " Found: " + ((value == null)?"null":value.getClass().getName()), new Exception());
				}
				else {
					log.debug("GOOD Setting SingleResult for field " + field.name() + " with proper type. Expected and found: " + field.getClazz().getName());
				}
			}
			else {
				// Any Result that is not a SingleResult is handled here as a MultipleResult.
				List results = ((MultipleResult)result).getResults();
				// Collects distinct class names of mismatched entries, so three Strings in an
				// Integer field are reported as one "java.lang.String".
				Set set = new HashSet();
				for(Object obj: results) {
					if (!field.getClazz().isInstance(obj)) {
						if (obj != null) {
							set.add(obj.getClass().getName());
						}
						else {
							// isInstance(null) is always false, so null entries are reported by
							// the name "null".
							set.add("null");
						}
					}
				}
				if (set.size() > 0) {
					log.debug("BAD  Setting MultipleResult for field " + field.name() + " with different type(s). Expected: " + field.getClazz().getName() + " Found: " + set, new Exception());
				}
				else {
					log.debug("GOOD Setting MultipleResult for field " + field.name() + " with proper type(s). Expected and found: " + field.getClazz().getName() + " Count: " + results.size());
				}
			}
		}
	}

	/**
	 * Returns the Result (SingleResult or MultipleResult) for the ResultField
	 * @param resultField
	 * @return  the appropriate result value (null if unseen)
	 */
	public Result getResultForField(ResultField resultField) {
		return resultNameToResultMap.get(resultField);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();

		Set<ResultField> rfSet = resultNameToResultMap.keySet();
		// HashMap iteration order, so the order of lines is not stable between runs.
		for (ResultField resultField : rfSet) {
			sb.append(String.format("ResultField=%s --- Result=%s\n", resultField, resultNameToResultMap.get(resultField)));
		}

		return sb.toString();
	}

	/**
	 * If single entry corresponding to the ResultField, return it
	 * If no entry corresponding to ResultField, return null
	 * If multiple entries corresponding to ResultField, throw IllegalStateException
	 * 
	 * @param resultField
	 * @return the value or null
	 */
	public Object getSingleResultForField(ResultField resultField) {
		Result result = getResultForField(resultField);

		if (result == null) {
			return null;
		}
		else if (result instanceof SingleResult) {
			return ((SingleResult<Object>) result).getValue();
		}
		else {
			// A MultipleResult throws here even if it holds one entry or none.
			throw new IllegalStateException(resultField + " was not a SingleResult");
		}
	}

	/**
	 * If single entry corresponding to the ResultField, return it
	 * If no entry corresponding to ResultField, return null
	 * If multiple entries corresponding to ResultField, return first value
	 * 
	 * @param resultField
	 * @return the Object value or null
	 */
	public Object getFirstResultForField(ResultField resultField) {
		Result result = getResultForField(resultField);

		if (result == null) {
			return null;
		}
		else if (result instanceof SingleResult) {
			return ((SingleResult<Object>) result).getValue();
		}
		else {
			List list = ((MultipleResult<Object>) result).getResults();
			// A null or empty list returns null, the same as a field that was never set.
			if (list == null || list.size() == 0) {
				return null;
			}
			else {
				return list.get(0);
			}
		}
	}

}
