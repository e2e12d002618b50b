/*
 * Item delegate that draws each cell by rendering a QFrame supplied by a FrameProvider. paint asks
 * the provider for a cached frame first and otherwise creates one, then sizes and polishes it. It
 * then sets the frame's palette from the selection state and row parity, matches the frame to the
 * item rectangle and renders it into the cell. Editors also come from the provider. Each override
 * logs a RuntimeException and rethrows it.
 */
package com.valtanix.browser.desktop.widget;

import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPalette;
import com.trolltech.qt.gui.QRegion;
import com.trolltech.qt.gui.QStyle;
import com.trolltech.qt.gui.QStyleOptionViewItem;
import com.trolltech.qt.gui.QStyledItemDelegate;
import com.trolltech.qt.gui.QWidget;

import org.apache.log4j.Logger;

public class FrameDelegate<T> extends QStyledItemDelegate {

    private static final Logger log = Logger.getLogger(FrameDelegate.class);

    /**
     * View the delegate is attached to, read on each paint to check whether alternating row
     * colours are enabled.
     */
    private final QAbstractItemView parent;

    /**
     * Held as a raw type, so the untyped model data passes to the provider's T parameters without
     * a cast.
     */
    private final FrameProvider frameProvider;

    /**
     * Shared palettes created once and handed out on every paint, so the equality check in paint
     * normally finds nothing to change on a reused frame.
     */
    private enum Palette {
        SELECTED(new QPalette(QColor.black, new QColor(0xd5, 0xef, 0xfc, 0xff))),
        EVEN(new QPalette(QColor.black, QColor.white)),
        ODD(new QPalette(QColor.black, new QColor(248, 248, 248)));

        private QPalette p;

        Palette(QPalette p) {
            this.p = p;
        }

        public QPalette getPalette() {
            return p;
        }
    }

    public FrameDelegate(QAbstractItemView parent, FrameProvider<T> frameProvider) {
        super(parent);
        this.parent = parent;
        this.frameProvider = frameProvider;
    }

    @Override
    public void paint(QPainter painter, QStyleOptionViewItem option, QModelIndex index) {
        // Saving here and restoring in the finally block gives the painter back unchanged even
        // when rendering throws.
        painter.save();
        try {
            Object obj = index.model().data(index);
            // try and obtain item from the cache
            QFrame frame = frameProvider.getCachedFrame(obj, option, index);
            // Only a newly created frame is resized to its contents and polished; a cached frame
            // is assumed to be ready already.
            if (frame == null) {
                frame = frameProvider.createFrame(obj, option, index);
                frame.adjustSize();
                frame.style().polish(frame);
            }
            QPalette pal = null;

            if (option.state().isSet(QStyle.StateFlag.State_Selected)) {
                pal = Palette.SELECTED.getPalette();
            } else if (parent.alternatingRowColors() && index.row() % 2 == 0) {
                pal = Palette.EVEN.getPalette();
            } else {
                pal = Palette.ODD.getPalette();
            }
            // Skipping setPalette when the palette is already equal avoids resetting it on every
            // repaint of a cached frame.
            if (!frame.palette().equals(pal)) {
                frame.setPalette(pal);
            }

            if (!option.rect().equals(frame.rect())) {
                // Match the frame geometry and base size to the item rectangle
                frame.setFrameRect(option.rect());
                frame.setBaseSize(new QSize(option.rect().width(), option.rect().height()));
            }

            // Renders at the item's top-left corner, clipped to the item rectangle so the frame
            // cannot draw into neighbouring cells.
            frame.render(painter, new QPoint(option.rect().x(), option.rect().y()),
                    new QRegion(option.rect()));
        } catch (RuntimeException e) {
            log.error("Exception in native code", e);
            throw e;
        } finally {
            painter.restore();
        }
    }

    @Override
    public QSize sizeHint(QStyleOptionViewItem option, QModelIndex index) {
        try {
            return new QSize(option.rect().width(), option.rect().height());
        } catch (RuntimeException e) {
            log.error("Exception in native code", e);
            throw e;
        }
    }

    @Override
    public QWidget createEditor(QWidget parent, QStyleOptionViewItem option, QModelIndex index) {
        try {
            Object obj = index.model().data(index);
            // The provider may return null, which is passed back to the view unchanged, meaning
            // this cell gets no editor.
            QFrame editor = frameProvider.createEditor(parent, obj, option, index);
            if (editor != null) {
                // StrongFocus lets the editor take focus by both Tab and click.
                editor.setFocusPolicy(Qt.FocusPolicy.StrongFocus);
            }
            return editor;
        } catch (RuntimeException e) {
            log.error("Exception in native code", e);
            throw e;
        }
    }

}
