/*
 * Builds a one-row panel that edits the size condition of a SizeFilter: a limit combo box (minimum
 * or maximum), a numeric text field and a unit combo box offering only units from the given
 * minimum unit upward. The constructor creates the three children, buildUI fills them from the
 * filter's NumericFilter and writes defaults back into it when the limit or unit is missing, and
 * only then does connectSignals wire the slots. Each slot writes straight into that shared
 * condition. Pressing Return re-reads both combo boxes into the condition and emits the owning
 * action's triggered signal.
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
import com.valtanix.common.filter.NumericFilter;
import com.valtanix.common.filter.NumericFilter.LimitType;
import com.valtanix.common.filter.SizeFilter;
import com.valtanix.common.filter.SizeFilter.SizeFilterUnit;
import com.trolltech.qt.core.Qt.ContextMenuPolicy;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.gui.QWindowsStyle;

import org.apache.commons.lang.StringUtils;

public class SizeFilterPanelWidget extends QFrame implements SignalManager {
	private final SizeFilterUnit minimumSize;
	private final SizeFilter filter;
	private final SizeFilterWidgetAction associatedAction;
	private final QComboBox sizeOptionsComboBox;
	private final BrowserLineEdit sizeLineEdit;
	private final QComboBox sizeUnitsComboBox;
	/**
	 * Read once when the class is initialised and shared by every panel instance.
	 */
	public static final String STYLESHEET = StyleSheetService.getStyleSheet(StyleSheetBundle.CONTENT);

	public SizeFilterPanelWidget(QWidget parent,SizeFilter filter,SizeFilterWidgetAction associatedAction, SizeFilterUnit minimumSize) {
		super(parent);
		// On the macOS platform the panel switches to QWindowsStyle before the stylesheet is
		// applied.
		if(PlatformProvider.getPlatform() instanceof MacOSXPlatform) {
			this.setStyle(new QWindowsStyle());
		}
		this.setStyleSheet(STYLESHEET);
		this.associatedAction = associatedAction;
		this.filter = filter;
		this.minimumSize = minimumSize;
		this.setObjectName("sizeFilterPanelWidget");
		sizeOptionsComboBox = new QComboBox(this);
		sizeOptionsComboBox.setObjectName("sizeOptionsComboBox");
		sizeLineEdit = new BrowserLineEdit(this);
		sizeLineEdit.setObjectName("sizeLineEdit");
		sizeUnitsComboBox = new QComboBox(this);
		sizeUnitsComboBox.setObjectName("sizeUnitsComboBox");
		// buildUI runs before connectSignals, so its setCurrentIndex calls reach no slot and the
		// condition is changed only by the explicit writes inside buildUI.
		this.buildUI();
		this.connectSignals();
	}
	
	public void buildUI() {
		sizeOptionsComboBox.setContextMenuPolicy(ContextMenuPolicy.PreventContextMenu);
		sizeOptionsComboBox.addItem(DisplayMessageService.getString(Bundle.CONTENT,"SizeOptionMinSize"));
		sizeOptionsComboBox.addItem(DisplayMessageService.getString(Bundle.CONTENT,"SizeOptionMaxSize"));
		
		// Entries are added in enum order from minimumSize on, and units with no case below add
		// nothing, so a stored unit sequence is a combo index, not a SizeFilterUnit ordinal.
		for(SizeFilterUnit entry: SizeFilterUnit.values()) {
			if(entry.ordinal() >= minimumSize.ordinal()) {
				switch (entry) {
				case B:
					sizeUnitsComboBox.addItem(DisplayMessageService.getString(Bundle.CONTENT,"SizeUnitsOptionBytes"));
					break;
				case KB:
					sizeUnitsComboBox.addItem(DisplayMessageService.getString(Bundle.CONTENT,"SizeUnitsOptionKilobytes"));
					break;
				case MB:
					sizeUnitsComboBox.addItem(DisplayMessageService.getString(Bundle.CONTENT,"SizeUnitsOptionMegabytes"));
					break;
				case GB:
					sizeUnitsComboBox.addItem(DisplayMessageService.getString(Bundle.CONTENT,"SizeUnitsOptionGigabytes"));
					break;
				default:
					break;
				}
			}
		}
		
		NumericFilter sizeFilterCondition = filter.getSizeFilterCondition();
		// A null stored value leaves the field empty; otherwise its string form is shown
		// unchanged.
		if(sizeFilterCondition.getValue() != null) {
			sizeLineEdit.setText(sizeFilterCondition.getValue().toString());
		}
		// A missing limit type defaults to MIN in both places; the combo index is taken as the
		// LimitType ordinal, matching the order of the two items added above.
		if(sizeFilterCondition.getLimitType() == null) {
			sizeOptionsComboBox.setCurrentIndex(LimitType.MIN.ordinal());
			sizeFilterCondition.setLimitType(LimitType.MIN);
		}
		else {
			sizeOptionsComboBox.setCurrentIndex(sizeFilterCondition.getLimitType().ordinal());
		}
		// A null index, or one past the end (e.g. 3 when the box holds three entries), is replaced
		// by a default.
		if(sizeFilterCondition.getUnitSequence() == null ||
				sizeFilterCondition.getUnitSequence() >= sizeUnitsComboBox.count()) {
			// Default to MB when offered; the combo box starts at minimumSize
			if(minimumSize.ordinal() < SizeFilterUnit.MB.ordinal()) {
				// MB sits at MB's ordinal minus minimumSize's ordinal; when minimumSize is MB or
				// larger, the first offered unit is used instead.
				sizeUnitsComboBox.setCurrentIndex(SizeFilterUnit.MB.ordinal() - minimumSize.ordinal());
			}
			else {
				sizeUnitsComboBox.setCurrentIndex(0);
			}
			// The default is written back so the condition matches what the box shows.
			sizeFilterCondition.setUnitSequence(sizeUnitsComboBox.currentIndex());
		}
		else {
			sizeUnitsComboBox.setCurrentIndex(sizeFilterCondition.getUnitSequence());
		}
		
		// One row, 1-pixel gaps between children and no outer margin.
		QHBoxLayout layout = new QHBoxLayout();
		layout.setSpacing(1);
		layout.setContentsMargins(0, 0, 0, 0);
		layout.setMargin(0);
		layout.setWidgetSpacing(1);
		layout.addWidget(sizeOptionsComboBox);
		layout.addWidget(sizeLineEdit);
		layout.addWidget(sizeUnitsComboBox);
		setLayout(layout);
	}

	/**
	 * Slots are named by signature string; disconnectSignals must list the same four signatures to
	 * undo them.
	 */
	public void connectSignals() {
		sizeOptionsComboBox.currentIndexChanged.connect(this, "sizeOptionsComboBoxCurrentIndexChanged(Integer)");
		sizeLineEdit.textChanged.connect(this, "sizeLineEditTextChanged()");
		sizeLineEdit.returnPressed.connect(this, "sizeLineEditReturnPressed()");
		sizeUnitsComboBox.currentIndexChanged.connect(this, "sizeUnitsComboBoxCurrentIndexChanged(Integer)");
	}
	
	public void disconnectSignals() {
		sizeOptionsComboBox.currentIndexChanged.disconnect(this, "sizeOptionsComboBoxCurrentIndexChanged(Integer)");
		sizeLineEdit.textChanged.disconnect(this, "sizeLineEditTextChanged()");
		sizeLineEdit.returnPressed.disconnect(this, "sizeLineEditReturnPressed()");
		sizeUnitsComboBox.currentIndexChanged.disconnect(this, "sizeUnitsComboBoxCurrentIndexChanged(Integer)");
	}
	
	@Override
	protected void disposed() {
		// Removes the four connections before the base class disposes the widget.
		this.disconnectSignals();
		super.disposed();
	}

	@SuppressWarnings("unused")
	private void sizeOptionsComboBoxCurrentIndexChanged(Integer index) {
		// Index 0 and 1 follow the order the two items were added; any other index, such as -1
		// when the box is emptied, clears the limit type.
		switch (index) {
		case 0:
			filter.getSizeFilterCondition().setLimitType(LimitType.MIN);
			break;
		case 1:
			filter.getSizeFilterCondition().setLimitType(LimitType.MAX);
			break;
		default:
			filter.getSizeFilterCondition().setLimitType(null);
			break;
		}
	}
	
	@SuppressWarnings("unused")
	private void sizeLineEditTextChanged() {
		// Only all-digit text reaches the parse, so "-5", "1.5" or "1a" take the else branch,
		// which empties the field and nulls the value.
		if(StringUtils.isNotBlank(sizeLineEdit.text()) && StringUtils.isNumeric(sizeLineEdit.text())) {
			try {
				// Digit strings beyond the int range, e.g. "3000000000", throw and empty the
				// field; 0 passes the parse but fails the check below, so the previous value
				// stays.
				int size = Integer.valueOf(sizeLineEdit.text());
				if(size > 0) {
					filter.getSizeFilterCondition().setValue(size);
				}
			} catch (NumberFormatException e) {
				sizeLineEdit.clear();
			}
		}
		else {
			sizeLineEdit.clear();
			filter.getSizeFilterCondition().setValue(null);
		}
	}
	
	@SuppressWarnings("unused")
	private void sizeLineEditReturnPressed() {
		// Re-reads both combo boxes into the condition, then emits the action's triggered signal
		// with true to notify its listeners.
		filter.getSizeFilterCondition().setUnitSequence(sizeUnitsComboBox.currentIndex());
		this.sizeOptionsComboBoxCurrentIndexChanged(sizeOptionsComboBox.currentIndex());
		associatedAction.triggered.emit(Boolean.TRUE);
	}
	
	@SuppressWarnings("unused")
	private void sizeUnitsComboBoxCurrentIndexChanged(Integer index) {
		// Indexes 0 to 3 are stored unchanged, covering the at most four entries buildUI can add;
		// -1, as when the box is emptied, stores null.
		switch (index) {
		case 0:
			filter.getSizeFilterCondition().setUnitSequence(index);
			break;
		case 1:
			filter.getSizeFilterCondition().setUnitSequence(index);
			break;
		case 2:
			filter.getSizeFilterCondition().setUnitSequence(index);
			break;
		case 3:
			filter.getSizeFilterCondition().setUnitSequence(index);
			break;
		default:
			filter.getSizeFilterCondition().setUnitSequence(null);
			break;
		}
	}
}
