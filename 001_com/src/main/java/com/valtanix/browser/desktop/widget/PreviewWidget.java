/*
 * Places a body widget and a preview panel in a splitter, vertical by default with the body first.
 * init builds the layout before calling the base init, so neither widget is placed until then.
 * Double-clicking the splitter handle, togglePreviewPanel and the show and hide methods change
 * only the panel's visibility. toggleOrientation switches the split between vertical and
 * horizontal.
 */
package com.valtanix.browser.desktop.widget;

import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QSplitter;
import com.trolltech.qt.gui.QSplitterHandle;
import com.trolltech.qt.gui.QWidget;

import org.apache.log4j.Logger;

public class PreviewWidget extends DisplayComponent {
	
	private static final Logger log = Logger.getLogger(PreviewWidget.class);
	
	// Splitter whose handle toggles the preview panel on double click
	private final QSplitter splitter = new QSplitter(Qt.Orientation.Vertical) {

		@Override
		protected QSplitterHandle createHandle() {
			// Each handle the splitter creates overrides double-click, so a double-click anywhere
			// on the handle shows or hides the preview panel.
			final QSplitterHandle handle = new QSplitterHandle(orientation(), this) {

				@Override
				protected void mouseDoubleClickEvent(QMouseEvent event) {
					togglePreviewPanel();
				}
				
			};
			handle.setMouseTracking(true);

			return handle;
		}

	};

	private final QWidget bodyWidget;
	
	private final QWidget previewPanel;
	
	public PreviewWidget(QWidget bodyWidget, QWidget previewPanel) {
		super();
		this.bodyWidget = bodyWidget;
		this.previewPanel = previewPanel;
	}
	
	public void buildUI() {		
		QHBoxLayout layout = new QHBoxLayout();
		layout.setMargin(0);
		layout.setWidgetSpacing(0);
		layout.setSpacing(0);

		// The body keeps a 16-pixel minimum so it stays visible, while the panel's zero minimum
		// lets it collapse completely.
		bodyWidget.setMinimumWidth(16);
		bodyWidget.setMinimumHeight(16);

		previewPanel.setMinimumWidth(0);
		previewPanel.setMinimumHeight(0);

		splitter.addWidget(bodyWidget);
		splitter.addWidget(previewPanel);

		layout.addWidget(splitter);

		setLayout(layout);

		splitter.setChildrenCollapsible(true);
		// With opaque resize off, the children are only resized when the handle is released, not
		// while it is dragged.
		splitter.setOpaqueResize(false);
	}
	
	@Override
	public void init() {
		buildUI();
		super.init();
	}
	
	public void toggleOrientation() {
		splitter.setOrientation(
				splitter.orientation() == Qt.Orientation.Vertical ? Qt.Orientation.Horizontal
						: Qt.Orientation.Vertical);
	}
	
	@Override
	public void togglePreviewPanel() {
		if (previewPanel.isHidden()) {
			previewPanel.show();
		} else {
			previewPanel.hide();
		}
	}

	public void showPreviewPanel() {
		previewPanel.show();
	}

	public void hidePreviewPanel() {
		previewPanel.hide();
	}

}
