/*
 * Drives a section scrollbar beside a RecyclerView: it splits a vertical track evenly among the
 * list's sections, lays out the handle view and the label geometry that ScrollbarView draws, and
 * scrolls the list to the section picked during a drag. Section lists arrive through
 * itemInfoCache's sectionAdapter listener and are posted to a handler on the constructing thread's
 * looper. Each arrival, and each padding change from FavoritesLayout, runs updateSections, which
 * derives the track's extent and rest position and then calls updateLayout. A drag goes through
 * onDragStart, onScrollStarted and scrollToSection, then stopDrag, which returns the handle to
 * rest and gives scrolling back to the user. overlayAnimator fades the overlay in and out;
 * dragAnimator drives the press offset, and easeOut reads isLabelAnimating while it runs. All
 * state lives in unsynchronized public fields that the posted tasks also write.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MotionEvent;

import core.DragState;
import core.LocaleFlags;

import dralalio.launcher.R;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.scrollbar.ScrollbarHandle;
import dralalio.launcher.scrollbar.ScrollbarView;

import java.util.List;
import java.util.Objects;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * Registered as a FavoritesLayout padding listener, so a layout change re-derives the track
 * through onPaddingChanged.
 */
public final class SectionScrollbarController implements FavoritesLayout.PaddingListener {

  public static final Companion Companion = new Companion(null);
  public final ScrollbarHost host;
  public final ScrollbarView scrollbarView;
  public final ScrollbarHandle handle;
  public final RecyclerView recyclerView;
  public final WidgetController widgetController;
  public final ItemInfoCache itemInfoCache;
  /**
   * Bound to the constructing thread's looper, so construction needs a thread with a looper, and
   * every posted section update runs on that thread.
   */
  public final Handler handler;
  /**
   * A single instance, so removeCallbacks in onDragStart and onScrollStarted drops the one pending
   * run before scrollToSection schedules it again.
   */
  public final Runnable updateRunnable;
  public final Paint labelPaint;
  public float scrollbarWidth;
  public final float scrollbarHalfWidth;
  public final float tileMargin;
  public final float tileMarginEnd;
  public final float labelCharWidth;
  public final float pressedOffset;
  public final float doubleTapSlop;
  public final float handleMargin;
  public final float handleDiameter;
  public final float handleRadius;
  public final ValueAnimator dragAnimator;
  public final ValueAnimator overlayAnimator;
  /**
   * Holds the rest-position track bounds, or null when there are no sections; it is only written
   * when it has observers.
   */
  public final MutableLiveData<Dimensions> sectionSubject;
  /**
   * The same object as sectionSubject, exposed under the read-only LiveData type.
   */
  public final LiveData<Dimensions> sectionLiveData;

  public boolean isOverlayVisible;
  public boolean isHandleVisible;
  public List<SectionModel.Section> sections;
  public SectionModel.Section selectedSection;
  public String currentLabel;
  public Drawable thumbDrawable;
  public SectionStyle lastSectionStyle;
  public DragState dragState;
  public int selectedIndex;
  public float handleY;
  public float currentHandleY;
  public float handleLength;
  public float maxScrollY;
  public float minHandleY;
  public float handleBottom;
  public float sectionEnd;
  public float labelReveal;
  public float trackLeft;
  public float trackWidth;
  public float trackRight;
  public int scrollOffset;
  public float restPosition;
  public float touchOffset;
  public float dragOffset;
  public float startOffset;
  public float sectionSpan;
  public float sectionOffset;
  public float labelRightLimit;
  public float labelHeight;
  public float labelY;
  public float labelOffsetY;
  public float handleInset;
  public boolean isDragging;
  public float easeFactor;
  public float dragFraction;
  public long lastUpdateTime;
  public boolean isLabelAnimating;
  public RectF trackRect;
  public int sectionCount;
  /**
   * Null until the first updateOverlayVisibility call, so that first call always starts or
   * reverses the overlay animation.
   */
  public Boolean wasVisible;

  public SectionScrollbarController(ScrollbarHost host,
                                    ScrollbarView scrollbarView,
                                    ScrollbarHandle handle,
                                    RecyclerView recyclerView,
                                    WidgetController widgetController) {
    this.host = host;
    this.scrollbarView = scrollbarView;
    this.handle = handle;
    this.recyclerView = recyclerView;
    this.widgetController = widgetController;
    Resources resources = host.context.getResources();
    itemInfoCache = host.itemInfoCache;
    scrollbarWidth = resources.getDimension(R.dimen.scrollbar_width);
    scrollbarHalfWidth = scrollbarWidth / 2.0f;
    tileMargin = resources.getDimension(R.dimen.tile_horizontalMargin);
    tileMarginEnd = resources.getDimension(R.dimen.tile_horizontalMargin_end_combined);
    pressedOffset = resources.getDimension(R.dimen.scrollbar_pressed_offset);
    // One third of the platform's scaled double-tap slop.
    doubleTapSlop = (float) ViewConfiguration.get(scrollbarView.getContext()).getScaledDoubleTapSlop() * 0.33f;
    handleMargin = resources.getDimension(R.dimen.scrollbar_handle_margin);
    handleDiameter = resources.getDimension(R.dimen.scrollbar_handle_diameter);
    handleRadius = handleDiameter / 2.0f;
    float primaryTextSize = (float) resources.getDimensionPixelSize(R.dimen.primary_text_size);
    sections = CollectionsKt.emptyList();
    dragState = DragState.IDLE;
    selectedIndex = -1;
    trackRect = new RectF();
    handler = new Handler(Looper.myLooper());
    updateRunnable = new SectionTask(this, 1);
    sectionSubject = new MutableLiveData<>();
    sectionLiveData = sectionSubject;

    Paint paint = new Paint();
    paint.setColor(scrollbarView.getTextColorOnWallpaper());
    paint.setAntiAlias(true);
    paint.setTextSize(primaryTextSize);
    // The label paint is a copy; the typeface and the shadow below are set on the copy only.
    labelPaint = new Paint(paint);

    labelPaint.setTypeface(host.tileStyle.typefaceStyle.create(true, false));
    // The side of a square label cell: 4/3 of the width of "M", so an "M" measuring 30 px gives 40
    // px.
    labelCharWidth = 1.3333334f * labelPaint.measureText("M");
    int textShadowColor = scrollbarView.getTextShadowColorOnWallpaper();
    // A fully transparent shadow colour adds no shadow layer.
    if (Color.alpha(textShadowColor) > 0) {
      labelPaint.setShadowLayer(resources.getInteger(R.integer.shadow_radius),
          0.0f,
          resources.getInteger(R.integer.shadow_dy),
          textShadowColor);
    }

    // Both animators run from 0 to 1 over the same press duration and differ only in the mode
    // passed to OnPositionUpdateListener.
    ValueAnimator pressInAnimator = ValueAnimator.ofFloat(0f, 1f);
    pressInAnimator.setDuration((long) resources.getInteger(R.integer.scrollbar_animation_time_press));
    pressInAnimator.addUpdateListener(new OnPositionUpdateListener(this, pressInAnimator, 0));
    overlayAnimator = pressInAnimator;
    ValueAnimator pressOutAnimator = ValueAnimator.ofFloat(0f, 1f);
    pressOutAnimator.setDuration((long) resources.getInteger(R.integer.scrollbar_animation_time_press));
    pressOutAnimator.addUpdateListener(new OnPositionUpdateListener(this, pressOutAnimator, 1));
    // isLabelAnimating is true only between the drag animator's start and end; ending also fires
    // after reverse(), and the final invalidate redraws the resting state.
    pressOutAnimator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animator) {
        isLabelAnimating = false;
        SectionScrollbarController.this.scrollbarView.invalidate();
      }

      @Override public void onAnimationStart(Animator animator) {
        isLabelAnimating = true;
      }
    });
    dragAnimator = pressOutAnimator;

    // The column the track takes at the end edge of the view, before the view's size is known.
    trackWidth = LocaleFlags.isRtl() ? 0.0f : scrollbarWidth;
    trackRight = LocaleFlags.isRtl() ? scrollbarWidth : 0.0f;
    // The horizontal drag limits start from the resource dimensions measured above.
    dragPadding = pressedOffset;
    labelMargin = labelCharWidth;
    handlePadding = handleMargin;
    handleWidth = handleDiameter;
    // Constructing ScrollTarget registers it on the list as an item touch listener.
    scrollTarget = new ScrollTarget(recyclerView);
    dragListener = new DragListener() {
      @Override public void onDragStateChanged(SectionScrollbarController controller, boolean dragging) {
        // While dragging, no parent may take the touch stream from the scrollbar.
        if (SectionScrollbarController.this.scrollbarView.getParent() != null) {
          SectionScrollbarController.this.scrollbarView.getParent().requestDisallowInterceptTouchEvent(dragging);
        }
      }
    };
    // The sections come from the tree item the list shows.
    itemInfoCache.listHost.attach(recyclerView);
    // Posting keeps the sections field from changing in the middle of a handler-thread
    // computation; each new list re-derives the whole track.
    itemInfoCache.sectionAdapter.listeners.add(newSections -> handler.post(() -> {
      sections = newSections;
      updateSections();
    }));
    // Only the field is set here; geometry waits for the first listener call or padding change to
    // run updateSections.
    sections = itemInfoCache.sectionAdapter.sections;
  }

  // Touch state kept by ScrollbarView between events.
  public long lastDownTime;
  public float lastDownX;
  public float lastDownY;
  public float touchX;
  public boolean startedAtEdge;
  /**
   * MAX_VALUE leaves no area ignored until updateSections has run with sections.
   */
  public float ignoreAreaTop = Float.MAX_VALUE;
  public float ignoreAreaLeft;
  public float ignoreAreaRight;
  // Horizontal drag limits: see ScrollbarView.onTouchEvent.
  public float dragPadding;
  public float labelMargin;
  public float handlePadding;
  public float handleWidth;
  // Where the section labels are drawn: the column's left edge and width, and an icon's inset.
  public float labelBaseX;
  public float labelWidth;
  public float iconStartX;
  public ScrollTarget scrollTarget;
  public DragListener dragListener;

  /**
   * A drag starts: no section is picked yet and the overlay shows.
   */
  public final void onDragStart() {
    // Cancelling the pending update first keeps a run scheduled by an earlier drag from acting on
    // this one.
    handler.removeCallbacks(updateRunnable);
    dragState = DragState.IDLE;
    selectedIndex = -1;
    selectedSection = null;
    updateOverlayVisibility();
  }

  /**
   * The first section of a drag was picked: the list follows the finger from now on.
   */
  public final void onScrollStarted() {
    handler.removeCallbacks(updateRunnable);
    scrollToSection();
  }

  /**
   * After a drag, no row stays marked as the section start.
   */
  public final void clearSelection() {
    // With no tree or no children, nothing is changed and no adapter notification is sent.
    TreeItem rootNode = itemInfoCache.rootNode;
    if (rootNode == null || rootNode.children == null) {
      return;
    }
    for (EpoxyModel item : rootNode.children) {
      item.setSelected(false);
    }
    RecyclerView.Adapter adapter = itemInfoCache.listHost.adapter;
    if (adapter != null) {
      // The whole range is notified so every row redraws without its selected mark.
      adapter.notifyItemRangeChanged(0, rootNode.children.size());
    }
  }

  /**
   * Hears a scrollbar drag start and end.
   */
  public interface DragListener {
    void onDragStateChanged(SectionScrollbarController controller, boolean dragging);
  }

  /**
   * The list the scrollbar moves; the user cannot scroll it by hand while the scrollbar drags.
   */
  public static final class ScrollTarget implements RecyclerView.OnItemTouchListener {
    public final RecyclerView recyclerView;
    public boolean userScrollEnabled = true;

    public ScrollTarget(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
      recyclerView.addOnItemTouchListener(this);
    }

    public void setUserScrollEnabled(boolean enabled) {
      userScrollEnabled = enabled;
      if (!enabled) {
        // stopScroll also halts a fling already in progress when the scrollbar takes over.
        recyclerView.stopScroll();
      }
    }

    @Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
      // Returning true while disabled sends the list's touches to the empty onTouchEvent, so the
      // list cannot be dragged by hand.
      return !userScrollEnabled;
    }

    @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
  }

  /**
   * While dragging, the handle moves only when handleY leaves the window from currentHandleY to
   * currentHandleY + handleLength: going above snaps the top to handleY (no higher than
   * minHandleY), going below snaps the bottom (no lower than maxScrollY); either way the result is
   * blended with restPosition by easeFactor. With easeFactor 0.5, handleY 100, current 200,
   * minHandleY 150 and rest 300, the top becomes 0.5·150 + 0.5·300 = 225.
   */
  public final void animateHandle(boolean animateLabel) {
    if (isDragging) {
      float y = this.handleY;
      float currentY = this.currentHandleY;
      if (y < currentY) {
        float newY = RangesKt.coerceAtLeast(y, minHandleY);
        currentHandleY = easeFactor * newY + (1.0f - easeFactor) * restPosition;
        updateLayout(animateLabel);
        return;
      }
      if (y > currentY + handleLength) {
        float newY = RangesKt.coerceAtMost(y, maxScrollY) - handleLength;
        currentHandleY = easeFactor * newY + (1.0f - easeFactor) * restPosition;
        updateLayout(animateLabel);
      }
      return;
    }
    // Outside a drag the handle eases toward rest: easeFactor 0.5, current 200 and rest 300 give
    // 250.
    float currentY = currentHandleY;
    currentHandleY = easeFactor * currentY + (1.0f - easeFactor) * restPosition;
    updateLayout(animateLabel);
  }

  public final void updateLayout(boolean invalidate) {
    // With no sections the last geometry is kept, which also avoids dividing by a zero section
    // count.
    if (!sections.isEmpty()) {
      trackRect = LocaleFlags.isRtl() ? new RectF(0.0f, currentHandleY, trackRight, currentHandleY + handleLength)
          : new RectF(scrollbarWidth - trackWidth, currentHandleY, scrollbarWidth, currentHandleY + handleLength);
      // Each section gets an equal slice of the track: a 520 px track with 26 sections gives 20 px
      // per section.
      sectionSpan = trackRect.height() / ((float) sections.size());
      // Vertical centring of the text inside a slice: a 20 px slice with a 14 px text height
      // leaves 3 px above.
      labelY = (sectionSpan - (labelPaint.descent() - labelPaint.ascent())) / 2;
      labelOffsetY = ((sectionSpan - labelCharWidth) / 2.0f);
      handleInset = ((scrollbarWidth - labelCharWidth) / 2.0f);
      trackLeft = trackRect.left;
      // The labels fill the track column; an icon is centred in it.
      labelBaseX = trackRect.left;
      labelWidth = trackRect.width();
      iconStartX = (labelWidth - labelCharWidth) / 2.0f;
    }
    if (invalidate) {
      scrollbarView.invalidate();
    }
  }

  public final void stopDrag(boolean animateLabel) {
    // Calling this outside a drag changes nothing, so it can be called more than once.
    if (!isDragging) {
      return;
    }
    dragState = DragState.IDLE;
    if (animateLabel) {
      // The animated path leaves offsets and position to the reversing animator; the other path
      // snaps them to rest at once.
      dragAnimator.reverse();
    } else {
      dragOffset = 0.0f;
      dragFraction = 0.0f;
      currentHandleY = restPosition;
      updateLayout(true);
    }
    selectedIndex = -1;
    selectedSection = null;
    handle.setCurrentSection(null);
    isDragging = false;
    scrollTarget.setUserScrollEnabled(true);
    // Telling the listener the drag ended lets the parent intercept touches again.
    dragListener.onDragStateChanged(this, false);
    updateOverlayVisibility();
    // SectionTask mode 0 runs on the handler after the current event finishes.
    handler.post(new SectionTask(this, 0));
  }

  @Override
  public void onPaddingChanged(FavoritesLayout favoritesLayout) {
    // The top padding becomes the offset used by scrollToPositionWithOffset, so a picked section's
    // first row lands just below the padding.
    scrollOffset = favoritesLayout.topPadding;
    updateSections();
  }

  public final void updateOverlayVisibility() {
    // Shown while dragging or while the handle is visible, and never when there are no sections.
    boolean shouldVisible = (isDragging || isHandleVisible) && !sections.isEmpty();
    // Only a change of visibility touches the animator, so repeated calls with the same result are
    // ignored.
    if (wasVisible == null || !Intrinsics.areEqual(wasVisible, shouldVisible)) {
      wasVisible = shouldVisible;
      if (shouldVisible) {
        // A running animator here is fading out; reversing it turns it around from its current
        // value instead of restarting at 0.
        if (overlayAnimator.isRunning()) {
          overlayAnimator.reverse();
          return;
        }
        overlayAnimator.start();
        return;
      }
      overlayAnimator.reverse();
    }
  }

  /**
   * Returns 0 when dragFraction is 0, which also avoids dividing by it, and when neither a drag nor
   * the label animation is active. With dragFraction 1, t = 0.5 gives 0.5.
   */
  public final float easeOut(float t) {
    float gamma = dragFraction;
    if (gamma == 0.0f || (!isLabelAnimating && !isDragging)) {
      return 0;
    } else {
      // Falloff of 2^(-4t²/dragFraction), mirrored for right-to-left layouts.
      float eased = (float) Math.pow(2.0, (double) (-4 * t * t) * (1 / gamma));
      if (LocaleFlags.isRtl()) {
        eased = -eased;
      }
      // While the drag animator runs the value is also scaled by easeFactor.
      return isLabelAnimating ? eased * easeFactor : eased;
    }
  }

  public final void updateSections() {
    // An empty list clears the published bounds and redraws the empty scrollbar.
    if (sections.isEmpty()) {
      if (sectionSubject.hasObservers()) {
        sectionSubject.setValue(null);
      }
      scrollbarView.invalidate();
      return;
    }

    FavoritesLayout favoritesLayout = host.favoritesLayout;
    Grid main = favoritesLayout.grid;
    Grid sub = favoritesLayout.secondaryGrid;

    // The handle's allowed band runs from below the footer and main grid's top padding down to the
    // main grid's bottom padding.
    minHandleY = favoritesLayout.footerHeight + main.topPadding;
    maxScrollY = favoritesLayout.availableHeight - main.bottomPadding;
    handleBottom = favoritesLayout.availableHeight - sub.bottomPadding;

    // Label height is 36 dp converted to pixels by the layout density.
    labelHeight = 36 * favoritesLayout.density;
    labelRightLimit = trackRight - labelHeight;

    int sectionCount = sections.size();
    int available = favoritesLayout.availableHeight - main.topPadding - main.bottomPadding - favoritesLayout.footerHeight;
    // Clamping to 0 keeps the coerceIn range below valid, because min (half of available) never
    // exceeds available.
    if (available < 0) available = 0;

    int min = (int) (available / 2.0f);
    int desired = (int) (sectionCount * favoritesLayout.context.getResources().getDimension(R.dimen.scrollbar_section_size));

    // The track wants one section size per section but stays between half and all of the free
    // height: 1000 px free, 24 px per section and 26 sections give 624; 10 sections would ask for
    // 240 and get 500.
    handleLength = RangesKt.coerceIn(desired, min, available);

    int minTop = (int) minHandleY;
    int maxBottom = (int) maxScrollY;
    int handleLen = (int) handleLength;

    boolean debuggable = LauncherApplication.debuggable;
    // Rest position centres the track on the height less the icon size, with the top padding
    // weighted by 1.1: padding 100, height 1600, icon 120 and length 624 give (110 + 1600 − 120 −
    // 624) / 2 = 483.
    int computedPos = ((int) (favoritesLayout.topPadding * 1.1f) + favoritesLayout.availableHeight - favoritesLayout.iconSize - handleLen) / 2;
    if (computedPos < minTop) computedPos = minTop;
    // A track running past the bottom limit is pulled up to end there, unless that would lift it
    // above the top limit, in which case it starts at the top limit.
    if (computedPos + handleLen > maxBottom) computedPos = (minTop < maxBottom - handleLen) ? maxBottom - handleLen : minTop;
    restPosition = computedPos;

    // During a drag the handle stays where the finger holds it; the new rest position applies once
    // the drag stops.
    if (!isDragging) {
      currentHandleY = restPosition;
    }

    updateLayout(true);

    // Below the favorites, touches outside the track column are taken without starting a drag.
    ignoreAreaTop = handleBottom;
    // The exempt column matches the track's current horizontal extent.
    ignoreAreaLeft = trackRect.left;
    ignoreAreaRight = trackRect.right;

    if (sectionSubject.hasObservers()) {
      Rect trackBounds = new Rect();
      Rect leftBounds = new Rect();
      // The published bounds use the rest position, not the current handle position, rounded
      // outward to whole pixels.
      new RectF(trackLeft, restPosition, trackRight, restPosition + handleLength).roundOut(trackBounds);
      leftBounds.set(trackBounds);
      // The left rectangle has the same size as the track but is moved to x = 0.
      leftBounds.offsetTo(0, leftBounds.top);
      sectionSubject.setValue(new Dimensions(leftBounds, trackBounds));
    }
  }

  public final void scrollToSection() {
    SectionModel.Section section = selectedSection;
    // With no section picked, the drag goes back to idle and no further update is scheduled.
    if (section == null) {
      dragState = DragState.IDLE;
      return;
    }

    if (isDragging) {
      // Index -1 hands scrolling to itemInfoCache, which is skipped while its list host is active.
      if (section.index == -1) {
        if (!itemInfoCache.listHost.isActive()) {
          itemInfoCache.scrollToSection();
        }
      } else {
        if (itemInfoCache.hasCallback) {
          ItemCacheHost cacheHost = itemInfoCache.listHost;
          // A pending cache callback is cancelled so it does not move the list after this jump.
          cacheHost.cancelCallback(Objects.requireNonNull(cacheHost.callback));
        }

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
          ((LinearLayoutManager) lm).scrollToPositionWithOffset(section.index, scrollOffset);
        }

        SectionStyle styleKey = section.style;
        TreeItem rootNode = itemInfoCache.rootNode;
        if (rootNode != null && rootNode.children != null) {
          for (EpoxyModel item : rootNode.children) {
            // A row is marked selected exactly when its key equals the picked section's style,
            // which clears the mark on every other row.
            item.setSelected(Intrinsics.areEqual(item.getKey(), styleKey));
          }
        }

        RecyclerView.Adapter adapter = itemInfoCache.listHost.adapter;
        TreeItem node = itemInfoCache.listHost.node;
        adapter.notifyItemRangeChanged(0, node.children.size());
      }
    }

    // The update is scheduled 64 ms later whenever a section is set, whether or not a drag is
    // active.
    handler.postDelayed(updateRunnable, /* delayMillis= */ 64L);
  }

  public final void updateHandlePosition() {
    View view = handle;
    if (LocaleFlags.isRtl()) {
      // The handle sits beside the track's centre, pushed outward by dragOffset and handleMargin;
      // in left-to-right layouts its whole diameter is subtracted, so it ends left of the centre:
      // trackLeft 0, width 48, dragOffset 10, margin 8 and diameter 40 give x = 24 − 10 − 8 − 40 =
      // −34.
      view.setX(trackLeft + trackRect.width() / 2.0f + dragOffset + handleMargin);
    } else {
      view.setX(trackLeft + trackRect.width() / 2.0f - dragOffset - handleMargin - handleDiameter);
    }
    // The handle's vertical centre is placed at handleY.
    view.setY(handleY - handleRadius);
    view.invalidate();
  }

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
    }
  }

  /**
   * The sections the rows start, as the scrollbar shows them: a row whose key (its letter)
   * differs from the last section's starts a section at its position, so a letter leads to its
   * first row. Rows without a key start none.
   */
  public static List<SectionModel.Section> sectionsOf(List<? extends EpoxyModel> rows) {
    List<SectionModel.Section> sections = new java.util.ArrayList<>();
    for (int i = 0; i < rows.size(); i++) {
      SectionStyle key = rows.get(i).getKey();
      // Keys A, A, B, null, B, C give sections at 0 (A), 2 (B) and 5 (C): the null is skipped, and
      // the second B matches the last section.
      if (key != null && (sections.isEmpty() || !key.equals(sections.get(sections.size() - 1).style))) {
        sections.add(new SectionModel.Section(i, key));
      }
    }
    return sections;
  }

  public static final class Dimensions {
    public final Rect left;
    public final Rect right;

    public Dimensions(Rect left, Rect right) {
      this.left = left;
      this.right = right;
    }

    /**
     * Two Dimensions are equal when both rectangles are equal by Rect.equals.
     */
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Dimensions)) {
        return false;
      }
      Dimensions dim = (Dimensions) obj;
      if (!Intrinsics.areEqual(this.left, dim.left)) {
        return false;
      }
      // The expression reduces to whether the right rectangles are equal.
      return true ^ Intrinsics.areEqual(this.right, dim.right) ? false : true;
    }

    public int hashCode() {
      // Combines both rectangles' hashes with a factor of 31, consistent with equals.
      return this.right.hashCode() + (this.left.hashCode() * 31);
    }

    public String toString() {
      return new StringBuilder("Dimensions(left=").append(this.left).append(", right=")
          .append(this.right).append(')').toString();
    }
  }

}
