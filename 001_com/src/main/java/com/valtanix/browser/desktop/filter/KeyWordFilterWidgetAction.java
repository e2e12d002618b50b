package com.valtanix.browser.desktop.filter;

import com.valtanix.common.filter.KeyWordFilter;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.gui.QWidgetAction;

/**
 * A [QWidgetAction] that lets the user filter by key words using
 * a [KeyWordFilterPanelWidget].
 */
public class KeyWordFilterWidgetAction extends QWidgetAction {

	public final Signal1<String> keyWordTextChanged = new Signal1<>();



	/**
	 * 
	 * Creates the action for the given parent and key word filter.
	 * 
	 */
	public KeyWordFilterWidgetAction(final QWidget parent, final KeyWordFilter filter) {
		super(parent);

        this.filter = filter;
	}
	
	/**
	 * Only a FilterToolBar parent is accepted; any other parent throws IllegalArgumentException.
	 */
	@Override
	protected QWidget createWidget(final QWidget parent) {
		
		/* Set the default widget */
		if(parent instanceof FilterToolBar) {
            // The panel's keyword signal is relayed through this action's own signal. The override
            // removes that relay when the panel disconnects.
            keyWordFilterPanelWidget = new KeyWordFilterPanelWidget(parent, filter, this) {

                @Override
                public void disconnectSignals() {
                    keyWordFilterPanelWidget.keyWordTextChanged.disconnect(KeyWordFilterWidgetAction.this.keyWordTextChanged);
                    super.disconnectSignals();
                }

            };

			keyWordFilterPanelWidget.keyWordTextChanged.connect(keyWordTextChanged);
		} else {
			throw new IllegalArgumentException("The supplied parent is not a KeyWordFilterWidgetAction");
		}

		return keyWordFilterPanelWidget;
	}


	 /**
	  * 
	  * Sets the key words of the filter from the given search text.
	  * 
	  * @param keyWord the value to be set.
	  * 
	  */
	 public void setKeyWordText(final String keyWord) {
        // Writes the text into the filter as given. The panel's line edit is not touched and no
        // signal is emitted.
        this.filter.getKeyWordFilterCondition().setKeywordsFromSearchText(keyWord);
	 }

    private KeyWordFilterPanelWidget keyWordFilterPanelWidget;

    private final KeyWordFilter filter;


}
