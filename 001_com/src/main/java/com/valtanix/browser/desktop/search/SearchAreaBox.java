package com.valtanix.browser.desktop.search;

import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QWidget;

import org.apache.commons.lang.StringUtils;

/**
 * Each item's index is its SearchType ordinal. selected, setSelected and isVisible rely on
 * positions matching ordinals.
 */
public class SearchAreaBox extends QComboBox {
    public SearchAreaBox(QWidget parent) {
        super(parent);

        buildUI();
    }

    /**
     * Builds the ui.
     */
    private void buildUI() {
        setMinimumWidth(150);
        
        for(SearchType type : SearchType.values()) {
            insertItem(type.ordinal(), type.getLabel());
        }
    }

    /**
     * Sets the selected item on the combo box.
     */
    public void setSelected(SearchType type) {
        setCurrentIndex(type.ordinal());
    }

    /**
     * Gets the selected item on the combo box.
     */
    public SearchType selected() {
    	// Stays null when the current index matches no ordinal, for example -1 when nothing is
    	// selected.
    	SearchType selectedItem = null;
        for(SearchType type : SearchType.values()) {
        	if(type.ordinal() == currentIndex()) {
        		selectedItem = type;
        		break;
        	}
        }
        
        return selectedItem;
    }
    
    /**
     * Removes an item from the menu.
     */
    public void removeItem(SearchType type) {
    	// The item's text is blanked, so later items keep their ordinal index.
    	setItemText(type.ordinal(), "");
    }

    /**
     * Is searchType visible?
     */
    public boolean isVisible(SearchType type) {
        // Checks only whether the item at that ordinal's index has non-blank text.
        return StringUtils.isNotBlank(itemText(type.ordinal()));
    }

    /**
     * Adds an item to the menu.
     */
    public void addItem(SearchType type) {
    	// The label goes back into the item at the type's ordinal.
    	setItemText(type.ordinal(), type.getLabel());
    }
}
