/*
 * Item delegate that turns a minute count from the model into readable time text for the view's
 * locale. It offers no editor, so its cells cannot be edited in place.
 */
package com.valtanix.browser.desktop.content;

import com.valtanix.browser.desktop.util.StringFormatter;
import com.valtanix.browser.desktop.widget.base.DisplayComponent;
import com.trolltech.qt.core.QLocale;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QStyledItemDelegate;
import com.trolltech.qt.gui.QWidget;

import java.text.NumberFormat;

public class AgeDelegate extends QStyledItemDelegate {

  private final DisplayComponent displayComponent;
  
  NumberFormat browserFormat = NumberFormat.getIntegerInstance();  
  
  public AgeDelegate(DisplayComponent displayComponent) {
    this.displayComponent = displayComponent;
  }

  @Override
  public String displayText(Object value, QLocale locale) {
    // The cell value must be a Long; any other type makes this cast throw a ClassCastException.
    return StringFormatter.getTimeFromMinutes((Long)value, locale);
  }  
  
  @Override
  public QWidget createEditor(QWidget parent, QStyleOptionViewItem option, QModelIndex index) {
    return null;
  }  
}
