/*
 * Maps a value window inside a bounding range onto pixel positions. buildRangeForWidth turns the
 * start and end into fractions of the min-to-max span and scales them to the given width. Values
 * are read as longs, so any fractional part is dropped before dividing.
 */
package com.valtanix.browser.desktop.newsgroup;

public class DataRange {
	private Number startValue;
	
	public Number getEndValue() {
		return endValue;
	}

	public Number getStartValue() {
		return startValue;
	}

	public Number getMaxRangeValue() {
		return maxRangeValue;
	}

	public Number getMinRangeValue() {
		return minRangeValue;
	}

	private Number endValue;
	private Number maxRangeValue;
	private Number minRangeValue;
	
	public DataRange(Number minRangeValue,Number maxRangeValue,Number startValue,Number endValue){
		this.minRangeValue=minRangeValue;
		this.maxRangeValue=maxRangeValue;
		this.startValue=startValue;
		this.endValue=endValue;
	}
	
	/**
	 * Example: min 0, max 200, start 50, end 150 and width 100 give fractions 0.25 and 0.75, which
	 * round to 25 and 75 and are passed with 100 to Range.
	 */
	public Range buildRangeForWidth(int width){
		double start=new Double(startValue.longValue()-minRangeValue.longValue())/new Double(maxRangeValue.longValue()-minRangeValue.longValue());
		double end=new Double(endValue.longValue()-minRangeValue.longValue())/new Double(maxRangeValue.longValue()-minRangeValue.longValue());
		return new Range(new Long(Math.round(start*width)).intValue(),new Long(Math.round(end*width)).intValue(),width);
	}
}
