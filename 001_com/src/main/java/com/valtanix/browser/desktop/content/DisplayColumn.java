package com.valtanix.browser.desktop.content;

/**
 * Represents the columns displayed in the {@link ContentThreadPanelWidget}.  The column
 * order is indicated via the {@link DisplayColumn#columnPosition} field and the default
 * width is indicated via the {@link DisplayColumn#defaultWidth} field.
 * 
 * 
 *
 */
public enum DisplayColumn {

	/**
	 * Positions must stay 0..n-1 with no gaps or repeats. getLastColumn and getNumberOfColumns
	 * count constants, while columnForPosition matches the stored position.
	 */
	DownloadStatus(0, 60),
	ContentType(1, 50),
	Subject(2, 350),
	Date(3, 140),
	Size(4, 50),
	Author(5, 30);
	
	private int columnPosition;
	private int defaultWidth;
	
	/**
	 * Construct an instance of this enum.
	 * 
	 * @param columnPosition	The 0-based column position.
	 * @param defaultWidth		The default width of the column.
	 */
	private DisplayColumn(int columnPosition, int defaultWidth) {
		this.columnPosition = columnPosition;
		this.defaultWidth = defaultWidth;
	}
	
	/**
	 * Get the default width of this column.
	 * 
	 * @return	The width.
	 */
	public int getDefaultWidth() {
		return defaultWidth;
	}
	
	/**
	 * Get the 0-based column position.
	 * @return	The column position.
	 */
	public int getColumnPosition() {
		return this.columnPosition;
	}
	
	/**
	 * Get the first column position.
	 * @return	The column position.
	 */
	public static int getFirstColumn() {
		return 0;
	}
	
	/**
	 * Get the last column position.
	 * @return	The column position.
	 */
	public static int getLastColumn() {
		// With six constants this gives 5. It is correct only while positions run contiguously
		// from 0.
		return values().length - 1;
	}
	
	/**
	 * Get the {@link DisplayColumn} that represents the given column position, or returns null
	 * if the position is invalid.
	 * 
	 * @param position		The column position.
	 * @return	The {@link DisplayColumn}.
	 */
	public static DisplayColumn columnForPosition(int position) {
		// Linear scan. A position outside 0..5 returns null, so callers must check.
		for (DisplayColumn column : values()) {
			if (column.columnPosition == position) return column;
		}
		return null;
	}
	
	/**
	 * Get the number of columns.
	 * 
	 * @return	the number of columns.
	 */
	public static int getNumberOfColumns() {
		return values().length;
	}
}
