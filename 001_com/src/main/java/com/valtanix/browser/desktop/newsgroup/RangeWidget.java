/*
 * Draws a thin bar whose pixel positions map linearly onto the newsgroup's article index span,
 * showing the ranges the model already holds, a mouse-drawn selection, retrieval progress and a
 * hover marker with a date/index tooltip. Model message ranges become pixel Ranges through
 * DataRange and are grouped into VisuallyMergedRanges whenever the model signals new data or the
 * usable width (widget width minus twice PADDING_CONSTANT, kept in lastWidth) changes. Press, move
 * and release events feed redraw, which builds a QPicture and sets it on the label. ok turns the
 * selection into article bounds and starts a model job, and the model's start and finish signals
 * set and clear retrievalRange.
 */
package com.valtanix.browser.desktop.newsgroup;

import com.valtanix.browser.newsgroup.trend.SimplePostDateEstimator;
import com.valtanix.common.OverviewRange;
import com.valtanix.workengine.job.ActiveJob;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QCursor;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPaintEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPicture;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QToolTip;
import com.trolltech.qt.gui.QWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * A widget that shows existing retrieved articles and allows the user to make a new
 * retrieval
 */
public class RangeWidget extends QLabel {
  private static final Logger log = Logger.getLogger(RangeWidget.class);
  /**
   * Drag state: mousePressed holds between press and release; the pressed and released points are
   * widget coordinates and are cleared by cancel, ok and getNewest.
   */
  private boolean mousePressed = false;
  private QPoint mousePressedPoint;
  private QPoint mouseReleasedPoint;
  /**
   * Selection in widget x coordinates, rebuilt by redraw from the pressed point and either the
   * hover point or the release point.
   */
  private Range selectionRange;
  /**
   * ranges holds one pixel Range per model message range, and vmrRanges holds their merged groups,
   * which are what redraw paints.
   */
  private ArrayList<Range> ranges;
  private Collection<DataRange> dataRanges;
  private ArrayList<VisuallyMergedRange> vmrRanges;

  private ErpDerp erpDerp;

  private static final int BAR_HEIGHT = 5;
  private static final QPixmap CARAT = new QPixmap("classpath:icons/modern/moreBarCarat_5x8.png");
  private static final QPixmap ACTIVE_CARAT = new QPixmap("classpath:icons/modern/moreBarActiveCarat_5x8.png");

  private GetMoreBarModel model;
  /**
   * Usable bar width at the last rebuild; it starts at 0, so the first redraw at a nonzero width
   * rebuilds the ranges.
   */
  private int lastWidth = 0;
  // Pixels that the system can be out of sync.  Meaning if a current range is within 2 pixels of an existing range it will merge
  private static final int TOLERANCE_PIXELS = 2;

  /**
   * Emitted with the job started by ok or getNewest; populationEventCompleted is emitted instead
   * when ok runs with no selection.
   */
  public final QSignalEmitter.Signal1<ActiveJob> populationEventTriggered = new QSignalEmitter.Signal1<ActiveJob>();
  public final QSignalEmitter.Signal0 populationEventCompleted = new QSignalEmitter.Signal0();

  private static final QBrush BACKGROUND_BRUSH = new QBrush(new QColor("#8B8D92"));
  private static final QBrush SELECTION_BRUSH = new QBrush(new QColor("#24A1C6"));
  private static final QBrush EXISTING_BRUSH = new QBrush(new QColor("#206478"));
  private static final QBrush PARTIAL_DISPLAY_BRUSH = new QBrush(new QColor("#34A4C7"));
  private static final QBrush PROGRESS_BRUSH = new QBrush(new QColor("#78FF63"));
  private static final QColor HOVER_COLOR = new QColor("#FFFFFF");

  /**
   * Copy of the selection taken when the model reports a retrieval starting; redraw draws it with
   * a progress fill until the retrieval finishes.
   */
  private Range retrievalRange;
  /**
   * Sum of the inclusive index spans of the model's message ranges, recomputed whenever the ranges
   * are rebuilt.
   */
  private long articleTotals;

  /**
   * Horizontal inset: twice this is taken off the widget width for the bar, and once off each
   * widget x when drawing into the picture.
   */
  private static final int PADDING_CONSTANT = 5;

  //range being actively populated, in low and high article indices
  private OverviewRange retrievingRange;

  /**
   * Builds the ranges before layout has sized the widget, then connects the model signals by slot
   * name. These names must match the methods below, and disposed disconnects the same three.
   */
  public RangeWidget(QWidget parent, GetMoreBarModel model) {
    super(parent);
    ranges = new ArrayList<Range>();
    dataRanges = new HashSet<DataRange>();
    vmrRanges = new ArrayList<VisuallyMergedRange>();
    this.model = model;
    setModel(model);
    this.model.dataChanged.connect(this, "dataChanged()");
    this.model.getMoreTaskFinished.connect(this, "retrievalFinished()");
    this.model.getMoreTaskStarted.connect(this, "retrievalStarted()");
    populateRangesFromModel(ranges, model, this.size().width() - (PADDING_CONSTANT * 2));
    this.setSizePolicy(new QSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Ignored));
  }//end of constructor

  /**
   * Clearing both fields stops redraw from painting progress and the selection, but nothing
   * repaints here, so the bar changes only at the next redraw.
   */
  public void retrievalFinished() {
    retrievalRange = null;
    selectionRange = null;
  }//end of method retrievalFinished

  /**
   * Depends on ok leaving selectionRange set after starting the job, so the running retrieval is
   * drawn over the same pixels.
   */
  public void retrievalStarted() {
    retrievalRange = selectionRange;
  }//end of method retrievalStarted

  public void dataChanged() {
    populateRangesFromModel(ranges, model, this.size().width() - (PADDING_CONSTANT * 2));
    redraw(null);
  }//end of dataChanged

  /**
   * Clears dataRanges, ranges and vmrRanges before refilling them, so nothing from an earlier
   * width or data set survives. Each message range is placed by DataRange against the group's low
   * and high index and scaled to width. articleTotals adds high - low + 1 per range; for example,
   * indices 100..149 add 50.
   */
  private void populateRangesFromModel(Collection<Range> ranges, GetMoreBarModel model, int width) {
    long high = model.getNewsgroup().getHighArticleIndex();
    long low = model.getNewsgroup().getLowArticleIndex();
    dataRanges.clear();
    ranges.clear();
    vmrRanges.clear();
    articleTotals = 0;
    Iterable<MessageRange> messageRanges = model.getMessageRanges();
    for (MessageRange messageRange: messageRanges) {
      DataRange dr = new DataRange(low, high, messageRange.getLowArticleNumber(), messageRange.getHighArticleNumber());
      dataRanges.add(dr);
      ranges.add(dr.buildRangeForWidth(width));
      articleTotals = articleTotals + (messageRange.getHighArticleIndex() - messageRange.getLowArticleIndex() + 1);
    }
    buildMergedVisualRanges();
  }//end of populateRangesFromModel

  /**
   * Groups neighbours in the order the model listed its message ranges, with no sort here. It
   * relies on vmrRanges being empty beforehand, which populateRangesFromModel ensures.
   */
  private void buildMergedVisualRanges() {
    for (int x = 0; x < ranges.size(); ) {
      VisuallyMergedRange vmr = new VisuallyMergedRange(ranges.get(x));
      x = walkForward(vmr, ranges, x, vmrRanges);
    }//end of for each range
  }//end of buildMergedVisualRanges

  /**
   * Same recursion as Range.walkForward but with TOLERANCE_PIXELS. The group absorbs each
   * following range that intersectsRange reports as touching and is stored once a range does not.
   * The returned index tells buildMergedVisualRanges where the next group begins.
   */
  private int walkForward(VisuallyMergedRange vmr, ArrayList<Range> ranges, int x, ArrayList<VisuallyMergedRange> vmrs) {
    x = x + 1;
    if (x < ranges.size()) {
      if (vmr.intersectsRange(ranges.get(x), TOLERANCE_PIXELS)) {
        //happens to collide, add that range and continue from there
        vmr.merge(ranges.get(x));
        x = walkForward(vmr, ranges, x, vmrs);
      } else {
        //done, have all adjacent nodes
        vmrs.add(vmr);
      }
    } else {
      //end of list
      vmrs.add(vmr);
    }
    return x;
  }//end of walkForward

  /**
   * Cancels a selection
   */
  public void cancel() {
    // Resets all drag state and repaints, which drops the selection from the bar.
    mousePressed = false;
    mousePressedPoint = null;
    mouseReleasedPoint = null;
    selectionRange = null;
    redraw(null);
  }//end of method cancel

  /**
   * Takes a selected range and sets it on the model to be downloaded
   */
  public void ok() {
    mousePressed = false;
    if (this.selectionRange != null) {
      // The model receives pixel bounds, while retrievingRange holds the same selection converted
      // to article indices at lastWidth. selectionRange is kept so that retrievalStarted can copy
      // it.
      model.setSelection(this.selectionRange.getStart(), this.selectionRange.getEnd());
      retrievingRange = getRangeForRetrieval(selectionRange.getStart(), selectionRange.getEnd(), this.lastWidth);
      //clear out variables because the widget is now waiting for data
      mousePressedPoint = null;
      mouseReleasedPoint = null;
      ActiveJob ja = model.populateContent(this.retrievingRange);
      populationEventTriggered.emit(ja);
    } else {
      // With nothing selected, no job starts and only the completion signal is sent.
      populationEventCompleted.emit();
      mousePressedPoint = null;
      mouseReleasedPoint = null;
    }
    redraw(null);
  }//end of ok

  /**
   * These are start/end pixel x coords
   *
   * @param start start pixel x coordinate
   * @param end   end pixel x coordinate
   * @param width width of the bar in pixels
   * @return the matching range of article indices
   */
  private OverviewRange getRangeForRetrieval(int start, int end, int width) {
    long high = model.getNewsgroup().getHighArticleIndex();
    long low = model.getNewsgroup().getLowArticleIndex();
    // Maps pixels linearly: index = round((high - low) × x / width) + low. Example with low 1000,
    // high 2000 and width 200: x 50 gives 1250, and x 200 gives 2000.
    long startBound =
            Math.round(
                    (high - low) * (new Float(start).floatValue() / new Float(width).floatValue())
            ) + low;

    long endBound =
            Math.round(
                    (high - low) * (new Float(end).floatValue() / new Float(width).floatValue())
            ) + low;
    // Both bounds are floored at 0 and the end is capped at high; the start has no upper cap.
    if (startBound <= 0) {
      startBound = 0;
    }
    if (endBound <= 0) {
      endBound = 0;
    }
    if (endBound > high) {
      endBound = high;
    }
    return new OverviewRange(startBound, endBound);
  }//end of getRangeForRetrieval

  /**
   * Returns the first range whose inclusive x span contains the point's x, or null; only x is
   * tested.
   */
  Range pointInsideRanges(Collection<Range> ranges, QPoint point) {
    for (Range r: ranges) {
      if (point.x() >= r.getStart() && point.x() <= r.getEnd()) {
        log.debug(String.format("point %s is inside range %s", point, r));
        return r;
      }
    }//end of foreach
    log.debug(String.format("point %s is not inside any ranges", point));
    return null;
  }//end of method pointInsideRanges

  @Override
  protected void mouseMoveEvent(QMouseEvent event) {
    // Every move repaints at the pointer position, which stretches the selection while a button is
    // held and otherwise only moves the hover marker.
    redraw(event.pos());
    super.mouseMoveEvent(event);
  }

  @Override
  protected void mousePressEvent(QMouseEvent event) {
    // A press discards any earlier selection and anchors a new one at the pressed point.
    mousePressed = true;
    mouseReleasedPoint = null;
    this.selectionRange = null;
    mousePressedPoint = event.pos();
    log.debug("mousePressedPoint = " + mousePressedPoint);
    redraw(mousePressedPoint);
    super.mousePressEvent(event);
  }//end of mousePressEvent

  @Override
  protected void mouseReleaseEvent(QMouseEvent event) {
    // With mousePressed false and both points set, redraw fixes the selection between them.
    mousePressed = false;
    mouseReleasedPoint = event.pos();
    redraw(mouseReleasedPoint);
    super.mouseReleaseEvent(event);
  }//end of mouseReleaseEvent

  @Override
  protected void paintEvent(QPaintEvent event) {
    //rebuild the picture when the width has changed
    if ((this.size().width() - (PADDING_CONSTANT * 2)) != this.lastWidth) {
      redraw(null);
    }
    super.paintEvent(event);
  }//end of paintEvent

  /**
   * Paints the whole bar in layers: background, selection, existing groups with their tolerance
   * parts and carats, progress, then the hover line, so later layers cover earlier ones. hover is
   * null when no pointer position applies.
   */
  void redraw(QPoint hover) {
    QPicture p = new QPicture();
    QPainter painter = new QPainter();
    painter.begin(p);
    int width = this.size().width() - (PADDING_CONSTANT * 2);
    // A width change rescales every range, since their pixel positions depend on the width.
    if (width != this.lastWidth) {
      //update ranges
      this.lastWidth = width;
      populateRangesFromModel(ranges, model, width);
    }
    QRect bounds = new QRect(0, 0, width, BAR_HEIGHT + 2);
    p.setBoundingRect(bounds);

    painter.fillRect(new QRect(0, 2, width, BAR_HEIGHT), BACKGROUND_BRUSH);

    if (mousePressed && hover != null) {
      QPoint muse = this.mousePressedPoint;
      // Range swaps the bounds on a leftward drag and clamps them to 0..lastWidth, so getStart
      // holds the smaller bound either way.
      this.selectionRange = new Range(muse.x(), hover.x(), this.lastWidth);
      log.debug(String.format("selectionRange = %s, hover = %s", selectionRange, hover));
      if (selectionRange != null) {
        // PADDING_CONSTANT is taken off each widget x to reach picture coordinates, and carats go
        // 3 pixels further left to sit over the boundary.
        painter.fillRect(new QRect(selectionRange.getStart() - PADDING_CONSTANT, 2, selectionRange.getWidth(), BAR_HEIGHT), SELECTION_BRUSH);
        painter.drawPixmap(new QPoint((muse.x() - 3 - PADDING_CONSTANT), 0), ACTIVE_CARAT);
        painter.drawPixmap(new QPoint((selectionRange.getEnd() - 3 - PADDING_CONSTANT), 0), ACTIVE_CARAT);
        QToolTip.showText(QCursor.pos(), getDateAndIndex(selectionRange.getStart(), selectionRange.getEnd(), this.model));
      }
    } else if (!mousePressed && mouseReleasedPoint != null && this.mousePressedPoint != null) {
        QPoint muse = this.mousePressedPoint;
        // After a release, the selection is fixed from the press point to the release point.
        this.selectionRange = new Range(muse.x(), mouseReleasedPoint.x(), this.lastWidth);
    }
    // Draws the selection whenever one exists, including after a release and while a retrieval is
    // pending.
    if (selectionRange != null) {
        painter.fillRect(new QRect(selectionRange.getStart() - PADDING_CONSTANT, 2, selectionRange.getWidth(), BAR_HEIGHT), SELECTION_BRUSH);
        painter.drawPixmap(new QPoint((selectionRange.getStart() - 3 - PADDING_CONSTANT), 0), ACTIVE_CARAT);
        painter.drawPixmap(new QPoint((selectionRange.getEnd() - 3 - PADDING_CONSTANT), 0), ACTIVE_CARAT);
    }
    p.setBoundingRect(new QRect(0, 0, width, BAR_HEIGHT + 2));

    // Existing groups are painted over the selection, and each group's tolerance ranges are
    // painted over the group with the lighter brush.
    for (VisuallyMergedRange r: vmrRanges) {
      painter.fillRect(new QRect(r.getStart() - PADDING_CONSTANT, 2, r.getWidth(), BAR_HEIGHT), EXISTING_BRUSH);
      
      for (Range tolerance: r.getToleranceRanges()) {
        painter.fillRect(new QRect(tolerance.getStart() - PADDING_CONSTANT, 2, tolerance.getWidth(), BAR_HEIGHT), PARTIAL_DISPLAY_BRUSH);
      }//end of each tolerance range
      painter.drawPixmap(new QPoint((r.getStart() - 3 - PADDING_CONSTANT), 0), CARAT);
      painter.drawPixmap(new QPoint((r.getEnd() - 3 - PADDING_CONSTANT), 0), CARAT);
    }//end of visual merge range



    if (retrievalRange != null) {
      // A missing progression counts as complete (ratio 1); otherwise the percent becomes a 0..1
      // ratio.
      double progressionRatio = (model.getProgression() == null ? 1 :(model.getProgression().getPercentComplete() / 100.0));
      // The fill is anchored at the right end of retrievalRange and grows leftwards. Example: 40 %
      // of a 51-pixel range rounds 20.4 to 20, filling the rightmost 20 pixels.
      int progressionWidth = new Long(java.lang.Math.round(progressionRatio * (retrievalRange.getWidth()))).intValue();
      painter.fillRect(new QRect(retrievalRange.getEnd() - progressionWidth - PADDING_CONSTANT, 2, progressionWidth, BAR_HEIGHT), PROGRESS_BRUSH);
      painter.drawPixmap(new QPoint((retrievalRange.getStart() - 3 - PADDING_CONSTANT), 0), ACTIVE_CARAT);
      painter.drawPixmap(new QPoint((retrievalRange.getEnd() - 3 - PADDING_CONSTANT), 0), ACTIVE_CARAT);
    }


    // The hover line and tooltip appear only when the pointer lies right of the padding; otherwise
    // any tooltip shown is hidden.
    if (hover != null && (hover.x() - PADDING_CONSTANT) >= 0) {
      painter.setPen(HOVER_COLOR);
      painter.drawLine(hover.x() - PADDING_CONSTANT, 2, hover.x() - PADDING_CONSTANT, BAR_HEIGHT);
      setToolTip(getDateAndIndex(hover.x(), this.model));
    } else {
      QToolTip.hideText();
    }

    painter.end();
    // The label displays this picture, and paintEvent rebuilds it only when the width changes.
    this.setPicture(p);
  }

  private String getDateAndIndex(int pos, GetMoreBarModel model) {
    return getDateAndIndex(pos, pos, model);
  }

  /**
   * Converts the pixel span to article indices at lastWidth. Without sampled data, only the index
   * or index pair is returned. With it, SimplePostDateEstimator estimates posted dates for the
   * bounds, which are formatted as MM/dd/yyyy ahead of the indices. Equal start and end give the
   * single-position form.
   */
  private String getDateAndIndex(int start, int end, GetMoreBarModel model) {
    OverviewRange or = getRangeForRetrieval(start, end, this.lastWidth);
    if (model.getSampledData() == null) {
      if (start == end) {
        return String.format("%d", or.getLowBound());
      } else {
        return String.format("%d - %d", or.getLowBound(), or.getHighBound());
      }
    } else {
      SimplePostDateEstimator spde = new SimplePostDateEstimator(model.getNewsgroup(), model.getSampledData());
      Date startDate = spde.estimatePostedDate(or.getLowBound());
      SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
      if (start == end) {
        return String.format("%s   %d", sdf.format(startDate), or.getLowBound());
      } else {
        Date endDate = spde.estimatePostedDate(or.getHighBound());
        return String.format("%s - %s    %d - %d", sdf.format(startDate), sdf.format(endDate), or.getLowBound(), or.getHighBound());
      }
    }
  }//end of method getDateAndIndex


  /**
   * Logs and returns null for null input; otherwise sliceWith gives the uncovered part of the
   * range, or null when the ranges cover it fully.
   */
  private Range makeRange(Range range, Collection<Range> ranges) {
    log.debug(String.format("makeRange range=%s", range));
    if (range == null) {
      log.error("Can not determine range for null input");
      return null;
    }
    return range.sliceWith(ranges);
  }//end of makeRange


  /**
   * The scan stops at the first existing range that does not overlap (inclusive bounds) and
   * appends the new range unchanged. When every range overlaps, they are removed and replaced by
   * one range spanning them and the new one. Example: existing 10..20 and 15..40 with new 18..25
   * give 10..40.
   */
  private void addRange(Range range) {
    if (getRanges().isEmpty()) {
      getRanges().add(range);
      return;
    }
    HashSet<Range> collisions = null;
    for (Range existingRange : getRanges()) {
      if (range.getEnd() >= existingRange.getStart() && range.getStart() <= existingRange.getEnd()) {
        if (collisions == null) {
          collisions = new HashSet<Range>();
        }
        collisions.add(existingRange);
      } else {
        getRanges().add(range);
        return;
      }
    }

    int start = range.getStart();
    int end = range.getEnd();
    for (Range r : collisions) {
      getRanges().remove(r);
      if (r.getStart() < start) {
        start = r.getStart();
      }
      if (r.getEnd() > end) {
        end = r.getEnd();
      }
    }//end of foreach collison
    getRanges().add(new Range(start, end, this.lastWidth));
  }//end of addRange


  /**
   * Creates the list when the field is null, so callers never receive null.
   */
  public Collection<Range> getRanges() {
    if (ranges == null) {
      ranges = new ArrayList<Range>();
    }
    return ranges;
  }//end of getRanges

  public void setModel(GetMoreBarModel model) {
    this.model = model;
  }

  /**
   * Disconnects the slots connected in the constructor, so the model stops calling into the
   * disposed widget.
   */
  @Override
  protected void disposed() {
    model.dataChanged.disconnect(this, "dataChanged()");
    model.getMoreTaskFinished.disconnect(this, "retrievalFinished()");
    model.getMoreTaskStarted.disconnect(this, "retrievalStarted()");
    super.disposed();

  }

  public long getArticleTotals() {
    return articleTotals;
  }//end of getArticleTotals

  /**
   * Article index range of the last job started by ok, or null before the first one.
   */
  public OverviewRange getRetrievingRange() {
    return retrievingRange;
  }

  public Integer getPercentOverviewComplete() {
    if (model.getProgression() == null) {
      return null;
    }
    return model.getProgression().getPercentComplete();
  }//end of method getPercentOverviewComplete

  /**
   * Starts the model's latest-content job without using a selection and announces it;
   * selectionRange is left as it is.
   */
  public void getNewest() {
    mousePressed = false;
    mousePressedPoint = null;
    mouseReleasedPoint = null;
    ActiveJob ja = model.populateLatestContent();
    populationEventTriggered.emit(ja);
    redraw(null);
  }
}//end of class RangeWidget
