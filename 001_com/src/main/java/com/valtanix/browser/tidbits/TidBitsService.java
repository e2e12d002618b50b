package com.valtanix.browser.tidbits;

import java.util.List;

public interface TidBitsService {

    /**
     * These are the fallback size when nothing was saved, and the size stored while the window is
     * maximized or minimized.
     */
    int WINDOW_DEFAULT_WIDTH = 1008;
    int WINDOW_DEFAULT_HEIGHT = 732;

    /**
     * Use this method to handle all actions after a search having been performed.
     */
    void searchPerformedWithString(String searchString);

    List<SearchHistoryImpl> retrieveSearchHistory();

    void clearSearchHistory();

    void saveLastMainWindowSize(int width, int height, boolean maximized, boolean minimized);

    /**
     * Retrieve the last saved main window size. If no size was saved, 
     * a default size will be provided via {@link #WINDOW_DEFAULT_WIDTH} and {@link #WINDOW_DEFAULT_HEIGHT}
     *
     * @return the integer array stating the width and height of the window, followed by
     *         the maximized and minimized flags (1 or 0)
     */
    int[] retrieveLastSavedMainWindowSize();

}
