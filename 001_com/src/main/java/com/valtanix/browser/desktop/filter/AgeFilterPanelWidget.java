/*
 * Builds an inline editor for an age filter: either a min/max combo box or a fixed max label, then
 * a numeric text field and a days label, laid out in one horizontal row. The constructor creates
 * the widgets, buildUI copies the shared AgeFilter condition's current limit type and value into
 * them, and only afterwards does connectSignals wire edits back to that condition. Text edits
 * store positive whole numbers as the condition value, and combo changes set the limit type.
 * Pressing Return re-applies the type and emits the associated action's triggered signal. disposed
 * disconnects the same slots again.
 */
package com.valtanix.browser.desktop.filter;

import com.valtanix.browser.desktop.platform.MacOSXPlatform;
import com.valtanix.browser.desktop.platform.PlatformProvider;
import com.valtanix.browser.desktop.widget.SignalManager;
import com.valtanix.browser.desktop.widget.base.BrowserLineEdit;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService.Bundle;
import com.valtanix.browser.desktop.widget.base.StyleSheetService;
import com.valtanix.browser.desktop.widget.base.StyleSheetService.StyleSheetBundle;
import com.valtanix.common.filter.AgeFilter;
import com.valtanix.common.filter.NumericFilter.LimitType;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.gui.QWidgetAction;
import com.trolltech.qt.gui.QWindowsStyle;

import org.apache.commons.lang.StringUtils;

public class AgeFilterPanelWidget extends QFrame implements SignalManager {
	private final AgeFilter filter;
	private final QWidgetAction associatedAction;
	private QLabel ageOptionsMaxAgeLabel;
	private QComboBox ageOptionsComboBox;
	private final BrowserLineEdit ageLineEdit;
	private final LimitType allowOnlyThisType;
	
	public static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetBundle.CONTENT);
	
	public AgeFilterPanelWidget(QWidget parent, AgeFilter filter, QWidgetAction associatedAction, LimitType allowOnlyThisType) {
		super(parent);
		if (PlatformProvider.getPlatform() instanceof MacOSXPlatform) {
			setStyle(new QWindowsStyle());
		}
		setStyleSheet(STYLESHEET);
		this.associatedAction = associatedAction;
		this.filter = filter;
		this.allowOnlyThisType = allowOnlyThisType;
		this.setObjectName("ageFilterPanelWidget");
		// Exactly one of the label and the combo box is created, and the other stays null, so
		// every later use repeats this allowOnlyThisType check.
		if (allowOnlyThisType != null) {
			//only possible to fix the selection type to MAX
			this.ageOptionsMaxAgeLabel = new QLabel(this);
			this.ageOptionsMaxAgeLabel.setObjectName("ageOptionsMaxAgeLabel");
		} else {
			this.ageOptionsComboBox = new QComboBox(this);
			this.ageOptionsComboBox.setObjectName("ageOptionsComboBox");
		}
		this.ageLineEdit = new BrowserLineEdit(this);
		this.ageLineEdit.setObjectName("ageLineEdit");
		buildUI();
		connectSignals();
	}

	public void buildUI() {
		if (this.allowOnlyThisType != null) {
			this.ageOptionsMaxAgeLabel.setText(DisplayMessageService.getString(Bundle.CONTENT, "AgeOptionMaxAge"));
			// In fixed mode the condition is set to MAX here, before the stored value is read back
			// into the line edit.
			this.filter.getAgeFilterCondition().setLimitType(LimitType.MAX);
		} else {
			this.ageOptionsComboBox.setContextMenuPolicy(Qt.ContextMenuPolicy.PreventContextMenu);
			this.ageOptionsComboBox.addItem(DisplayMessageService.getString(Bundle.CONTENT, "AgeOptionMinAge"));
			this.ageOptionsComboBox.addItem(DisplayMessageService.getString(Bundle.CONTENT, "AgeOptionMaxAge"));	
			// Items are added in MIN, MAX order so an item's index matches the slot's mapping, 0
			// to MIN and 1 to MAX; these calls happen before connectSignals, so they do not reach
			// that slot.
			this.ageOptionsComboBox.setCurrentIndex(LimitType.MAX.ordinal());
			// An empty condition, or one without a limit type, defaults to MAX to match the
			// preselected item.
			if (this.filter.getAgeFilterCondition().getValue() == null || this.filter.getAgeFilterCondition().getLimitType() == null) {
				this.filter.getAgeFilterCondition().setLimitType(LimitType.MAX);
			}
		}
		if (this.filter.getAgeFilterCondition().getValue() != null) {
			this.ageLineEdit.setText(this.filter.getAgeFilterCondition().getValue().toString());
			if (this.allowOnlyThisType == null) {
				// The check above ensures a stored value always has a non-null limit type here, so
				// a stored MIN selects index 0.
				this.ageOptionsComboBox.setCurrentIndex(this.filter.getAgeFilterCondition().getLimitType().ordinal());
			}
		}
		final QHBoxLayout layout = new QHBoxLayout();
		layout.setContentsMargins(0, 0, 0, 0);
		layout.setMargin(0);
		layout.setSpacing(1);
		layout.setWidgetSpacing(1);
		if (this.allowOnlyThisType != null) {
			layout.addWidget(this.ageOptionsMaxAgeLabel);
		} else {
			layout.addWidget(this.ageOptionsComboBox);
		}
		layout.addWidget(this.ageLineEdit);
		final QLabel filterDaysLabel = new QLabel(DisplayMessageService.getString(Bundle.CONTENT, "days"), this);
		filterDaysLabel.setObjectName("filterDaysLabel");
		layout.addWidget(filterDaysLabel);
		this.setLayout(layout);
	}

	public void connectSignals() {
		if (this.ageOptionsComboBox != null) {
			// Qt Jambi resolves slots by their signature strings, so disconnectSignals must use
			// exactly the same strings to undo these connections.
			this.ageOptionsComboBox.currentIndexChanged.connect(this, "ageOptionsComboBoxCurrentIndexChanged(Integer)");
		}
		this.ageLineEdit.textChanged.connect(this, "ageLineEditTextChanged()");
		this.ageLineEdit.returnPressed.connect(this, "ageLineEditReturnPressed()");
	}
	
	public void disconnectSignals() {
		if (this.ageOptionsComboBox != null) {
			this.ageOptionsComboBox.currentIndexChanged.disconnect(this, "ageOptionsComboBoxCurrentIndexChanged(Integer)");
		}
		this.ageLineEdit.textChanged.disconnect(this, "ageLineEditTextChanged()");
		this.ageLineEdit.returnPressed.disconnect(this, "ageLineEditReturnPressed()");
	}
	
	@Override
	protected void disposed() {
		// The slots are disconnected before the base disposal runs.
		disconnectSignals();
		super.disposed();
	}

	private void ageOptionsComboBoxCurrentIndexChanged(Integer index) {
		// Index 0 maps to MIN and 1 to MAX; any other index, such as -1 for an empty combo, clears
		// the limit type.
		switch(index) {
		case 0:
			this.filter.getAgeFilterCondition().setLimitType(LimitType.MIN);
			break;
		case 1:
			this.filter.getAgeFilterCondition().setLimitType(LimitType.MAX);
			break;
		default:
			this.filter.getAgeFilterCondition().setLimitType(null);
			break;
		}
	}
	
	private void ageLineEditTextChanged() {
		// isNumeric accepts digits only, so "-3" or "12a" fall into the else branch and clear both
		// the field and the value.
		if (StringUtils.isNotBlank(this.ageLineEdit.text()) && StringUtils.isNumeric(this.ageLineEdit.text())) {
			try {
				final int filterValue = Integer.valueOf(this.ageLineEdit.text());
				// "0" passes the digit check but is not stored, so the condition keeps its
				// previous value.
				if (filterValue > 0) {
					this.filter.getAgeFilterCondition().setValue(filterValue);				
				}
			} catch (NumberFormatException nfe) {
				// A digit string too large for an int, such as "99999999999", lands here; clearing
				// re-emits textChanged with empty text, which takes the else branch and sets the
				// value to null.
				this.ageLineEdit.clear();
			}
		} else {
			//the numericfilter line edit field is only allowed to contain numeric values
			this.ageLineEdit.clear();
			this.filter.getAgeFilterCondition().setValue(null);
		}
	}

	/**
	 * Return re-applies the selected or fixed limit type before emitting triggered with TRUE, so
	 * the condition is complete when listeners run.
	 */
	private void ageLineEditReturnPressed() {
		if (this.allowOnlyThisType == null) {
			ageOptionsComboBoxCurrentIndexChanged(this.ageOptionsComboBox.currentIndex());
		} else {
			this.filter.getAgeFilterCondition().setLimitType(this.allowOnlyThisType);
		}
		associatedAction.triggered.emit(Boolean.TRUE);
	}

}
