/*
 * Draws a scroll container whose top and bottom edges fade out, and puts a section scrollbar on
 * top of it that the user drags to pick a section. Each edge's fade is a gradient rect redrawn
 * only when a dirty flag is set, and padding or size changes set those flags. Touches near the
 * left or right edge are intercepted and passed to the SectionScrollbarController, which holds the
 * drag state. A double tap on the scrollbar may also try to lock the screen. draw() then reads the
 * same controller state to paint each section's label or icon.
 */
package dralalio.launcher.scrollbar

import android.accessibilityservice.AccessibilityService
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent

import core.AlphabeticSection
import app.core.ColorResolver
import core.DragState
import app.core.DrawableUtils
import core.Features
import core.GestureHandler
import app.core.HomeTarget
import core.IconSection
import core.LocaleFlags
import core.ScaledIconDrawable
import app.core.SectionScrollbarController
import app.core.ToastUtils
import core.resolveThemeBoolean
import core.resolveThemeInt

import dralalio.launcher.R
import dralalio.launcher.lock_screen.LockScreenService
import dralalio.launcher.ui.RubberBandLayout
import dralalio.launcher.util.SwitchCaseException

import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.min

/**
 * Wraps a scrollable view, fades its top and bottom edges and draws the scrollbar sections.
 */
@Suppress("RestrictedApi")
class ScrollbarView(
  context: Context,
  attrs: AttributeSet
) : RubberBandLayout(context, attrs, 0) {
  /**
   * Touch controller to abstract and simplify work with touch events
   */
  var scrollbar: SectionScrollbarController? = null

  // Resolving contrast colors for wallpaper
  val textColorOnWallpaper = context.resolveThemeInt(R.attr.onWallpaperColor)
  val textShadowColorOnWallpaper = context.resolveThemeInt(R.attr.shadowColorOnWallpaper)
  /**
   * Read by draw() to decide which tint icon sections need; it is resolved once from the theme at
   * construction.
   */
  val onWallpaperDark = context.resolveThemeBoolean(R.attr.isOnWallpaperDark)

  /**
   * Whether the scrollbar handles touch events
   */
  var scrollbarEnabled = true

  private var topShadowEnabled = true
  private var bottomShadowEnabled = true
  private var topShadowHeight = 200
  private var bottomShadowHeight = 200
  private val topShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val bottomShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val topShadowRect = Rect()
  private val bottomShadowRect = Rect()
  /**
   * Bitmask of DIRTY_FLAG_TOP and DIRTY_FLAG_BOTTOM; a set bit means that edge's rect and shader
   * must be rebuilt on the next dispatchDraw.
   */
  private var dirtyFlags = 0

  init {
    // A ViewGroup normally skips draw() and goes straight to dispatchDraw; clearing willNotDraw
    // makes the draw() override below run, so the scrollbar labels get painted.
    setWillNotDraw(false)

    // Both edges start dirty, so the first real dispatchDraw builds both gradients from the
    // measured size.
    if (topShadowEnabled && topShadowHeight > 0) {
      dirtyFlags = dirtyFlags or DIRTY_FLAG_TOP
    }

    if (bottomShadowEnabled && bottomShadowHeight > 0) {
      dirtyFlags = dirtyFlags or DIRTY_FLAG_BOTTOM
    }

    // DST_IN keeps the children's pixels only as far as the gradient is opaque: black keeps the
    // content and transparent erases it, which fades the edges.
    topShadowPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    bottomShadowPaint.xfermode = topShadowPaint.xfermode
  }

  override fun dispatchDraw(canvas: Canvas) {
    val w: Int = width
    val h: Int = height

    val hasShadow: Boolean = topShadowEnabled || bottomShadowEnabled

    // Returning here leaves the dirty flags set, so the gradients are built later, once the view
    // is visible and has a size.
    if (visibility != VISIBLE || w == 0 || h == 0 || !hasShadow) {
      // Nothing to draw here.
      super.dispatchDraw(canvas)
      return
    }

    if (dirtyFlags.hasFlag(DIRTY_FLAG_TOP)) {
      dirtyFlags = dirtyFlags.removeFlag(DIRTY_FLAG_TOP)

      // [|||||||||]
      val shadowRadius = min(topShadowHeight, height - paddingTop - paddingBottom)
      val l: Int = paddingLeft
      val t: Int = paddingTop
      val r: Int = width - paddingRight
      val b: Int = t + shadowRadius
      topShadowRect.set(l, t, r, b)

      // Adding top gradient.
      // [/         ]
      val topGradient = LinearGradient(
        l.toFloat(),
        t.toFloat(),
        l.toFloat(),
        b.toFloat(),
        topGradientColors,
        topGradientStops,
        Shader.TileMode.CLAMP
      )
      topShadowPaint.shader = topGradient
    }

    if (dirtyFlags.hasFlag(DIRTY_FLAG_BOTTOM)) {
      dirtyFlags = dirtyFlags.removeFlag(DIRTY_FLAG_BOTTOM)

      val viewHeight = height - paddingTop - paddingBottom

      var fadeH: Int = bottomShadowHeight
      if (fadeH > viewHeight) {
        fadeH = viewHeight
      }

      // Adding bottom gradient.
      // [         \]
      val l: Int = paddingLeft
      // Anchors the fade to the bottom of the padded area; with the same numbers, viewHeight 900
      // and fadeH 200 give t = 50 + 900 - 200 = 750 and b = 950.
      val t: Int = paddingTop + viewHeight - fadeH
      val r: Int = width - paddingRight
      val b: Int = t + fadeH
      bottomShadowRect.set(l, t, r, b)

      val botGradient = LinearGradient(
        l.toFloat(),
        t.toFloat(),
        l.toFloat(),
        b.toFloat(),
        bottomGradientColors,
        bottomGradientStops,
        Shader.TileMode.CLAMP
      )
      bottomShadowPaint.shader = botGradient
    }

    // An offscreen layer keeps the DST_IN rects from erasing anything outside it; only the
    // children drawn into this layer are faded.
    val saveCount: Int = canvas.saveLayer(
      0f, 0f,
      width.toFloat(), height.toFloat(),
      null
    )
    super.dispatchDraw(canvas)

    if (topShadowEnabled && topShadowHeight > 0) {
      canvas.drawRect(topShadowRect, topShadowPaint)
    }

    if (bottomShadowEnabled && bottomShadowHeight > 0) {
      canvas.drawRect(bottomShadowRect, bottomShadowPaint)
    }
    // Merges the faded layer back onto the canvas; every saveLayer here needs this restore, or
    // later drawing would stay inside the layer.
    canvas.restoreToCount(saveCount)
  }

  override fun setPadding(l: Int, t: Int, r: Int, b: Int) {
    // Compared against the current padding before super applies the new values, so only an edge
    // whose padding actually changed is rebuilt; a side padding spans both edges.
    if (paddingTop != t || paddingLeft != l || paddingRight != r) {
      dirtyFlags = dirtyFlags or DIRTY_FLAG_TOP
    }

    if (paddingBottom != b || paddingLeft != l || paddingRight != r) {
      dirtyFlags = dirtyFlags or DIRTY_FLAG_BOTTOM
    }

    super.setPadding(l, t, r, b)
  }

  override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
    super.onSizeChanged(w, h, oldW, oldH)

    scrollbar?.let {
      // The controller's width follows the view's width, so its x hit tests (trackWidth,
      // trackRight, touchX) share the view's coordinates.
      it.scrollbarWidth = w.toFloat()

      it.updateSections()
    }

    // A size change marks both edges, since both rects span the width and depend on the height.
    if (h != oldH || w != oldW) {
      dirtyFlags = dirtyFlags or DIRTY_FLAG_TOP
      dirtyFlags = dirtyFlags or DIRTY_FLAG_BOTTOM
    }
  }

  private fun Int.hasFlag(flag: Int) = this and flag != 0
  private fun Int.removeFlag(flag: Int) = this and flag.inv()

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    // The scrollbar block gives true when it consumed the event, which then forces a redraw; false
    // or a null controller falls through to super.onTouchEvent.
    when {
      !scrollbarEnabled -> {
      }
      scrollbar?.run touch@{
        when (event.action) {
          MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
            // Releasing or cancelling ends the drag but still returns false, so super also sees
            // the up or cancel event.
            stopDrag(true)
            return@touch false
          }
          MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
          }
          else -> return@touch false
        }

        if (sections.isEmpty()) {
          return@touch false
        }

        if (event.action == MotionEvent.ACTION_DOWN) {
          val eventTime = event.eventTime

          // A double tap on the scrollbar may lock the screen
          if (eventTime - lastDownTime <= 300L &&
            abs(event.x - lastDownX) <= doubleTapSlop &&
            abs(event.y - lastDownY) <= doubleTapSlop
          ) {
            val gestureHandler = host.gestureHandler
            // locked is true whenever a lock was attempted, even when only a dialog or a toast
            // appeared; the down is then consumed and no drag starts.
            val locked = if (gestureHandler.doubleTapEnabled && gestureHandler.prefs.current().doubleTapToLock) {
              val page = gestureHandler.pager.currentPage()
              if (page == HomeTarget.HOME || page == HomeTarget.ALL) {
                if (gestureHandler.useRootForLock) {
                  gestureHandler.scope.launch { gestureHandler.lockWithRoot() }
                  true
                } else if (!GestureHandler.lockScreenEnabled || !Features.canLockScreen) {
                  false
                } else {
                  val service = LockScreenService.instance
                  if (service == null) {
                    if (gestureHandler.isLockServiceEnabled()) {
                      gestureHandler.lockDialog.show { gestureHandler.restartLockService() }
                    } else {
                      gestureHandler.lockDialog.show { gestureHandler.openAccessibilitySettings() }
                    }
                  } else if (!service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN)) {
                    val context = gestureHandler.context
                    ToastUtils.showToast(context, R.string.error_unknown, context, 0)
                  }
                  true
                }
              } else {
                false
              }
            } else {
              false
            }

            if (locked) {
              host.feedback.perform()
              return@touch true
            }
          }

          // Recorded after the double-tap check, so each down is compared with the one before it.
          lastDownTime = eventTime
          lastDownX = event.x
          lastDownY = event.y

          // Touches in this area are consumed without starting a drag
          if (event.y > ignoreAreaTop && (event.x < ignoreAreaLeft || event.x > ignoreAreaRight)) {
            return@touch true
          }

          // Notes whether the drag began on the track at the leading edge; such drags keep a fixed
          // horizontal offset of dragPadding.
          startedAtEdge = if (LocaleFlags.isRtl) {
            event.x >= scrollbarWidth - trackWidth
          } else {
            event.x <= trackRight
          }
          isDragging = true
          onDragStart()
          scrollTarget.setUserScrollEnabled(false)
          dragListener.onDragStateChanged(this, true)
          handleY = event.y
          // Reverses the animator if it is already running, so a new touch turns around a fade-out
          // that has not finished.
          if (!dragAnimator.isRunning) {
            dragAnimator.start()
          } else {
            dragAnimator.reverse()
          }
        }

        touchX = event.x
        handleY = event.y

        if (!isDragging) {
          updateHandlePosition()
          return@touch false
        }

        val dragX: Float
        val maxDrag: Float
        if (startedAtEdge) {
          dragX = dragPadding
          maxDrag = dragX
        } else {
          maxDrag = scrollbarWidth - labelMargin - handlePadding - handleWidth - handlePadding
          // Measures the finger's distance from the trailing side; in LTR with width 1000, touchX
          // 800 and dragPadding 20, dragX = 220, then clamped to between 0 and maxDrag.
          dragX = (if (LocaleFlags.isRtl) touchX else scrollbarWidth - touchX) + dragPadding
        }
        dragOffset = dragX.coerceAtMost(maxDrag).coerceAtLeast(0.0f)
        dragFraction = dragOffset / scrollbarWidth
        animateHandle(true)

        // Section under the finger
        val y = event.y
        val size = sections.size
        var index = 0
        if (size == 0) {
          index = -1
        } else if (!(y < trackRect.top)) {
          // Splits the track into equal slices; with top 100, height 500 and 5 sections, y=330
          // gives 230 / 100 = 2, y at or below 600 gives 4, and y above 100 stays at 0.
          index = if (y >= trackRect.height() + trackRect.top) {
            size - 1
          } else {
            ((y - trackRect.top) / (trackRect.height() / size)).toInt()
          }
        }

        // Changing section moves dragState from IDLE to SCROLLED, calling onScrollStarted once;
        // the next change moves SCROLLED to BLOCKED_SCROLL.
        if (selectedIndex != index) {
          selectedIndex = index
          val section = sections[index]
          selectedSection = section
          handle.currentSection = section?.style
          val state = dragState
          if (state == DragState.IDLE) {
            dragState = DragState.SCROLLED
            onScrollStarted()
          } else if (state == DragState.SCROLLED) {
            dragState = DragState.BLOCKED_SCROLL
          }
        }
        updateHandlePosition()
        true
      } == true -> {
        invalidate()
        return true
      }
      else -> {
      }
    }

    return super.onTouchEvent(event)
  }

  override fun draw(canvas: Canvas) {
    // Labels are painted after super.draw, so they sit above the children and above the faded
    // edges.
    super.draw(canvas)

    scrollbar?.run {
      val sectionList = sections
      // Nothing is painted while the scrollbar is idle and hidden, with no label or overlay
      // animation running.
      if (!isDragging && !isHandleVisible && !isLabelAnimating && !overlayAnimator.isRunning) {
        return
      }
      sectionCount = sectionList.size
      for (i in sectionList.indices) {
        sectionEnd = ((i + 1) / sectionCount.toFloat())
        lastSectionStyle = sectionList[i].style
        when (val style = lastSectionStyle) {
          is AlphabeticSection -> {
            currentLabel = style.label

            // labelReveal blends from labelWidth + labelBaseX at 0 to the text centred in a
            // labelWidth column at labelBaseX at 1. Then dragOffset is subtracted, weighted by
            // easeOut of how far this section's end fraction lies from the handle's centre
            // fraction on the track.
            startOffset = ((labelWidth - labelPaint.measureText(currentLabel)) / 2.0f - labelWidth) * labelReveal + labelWidth + labelBaseX -
              easeOut(sectionEnd - (sectionSpan / 2 + (handleY - trackRect.top)) / trackRect.height()) * dragOffset
            val baseline = sectionSpan * i + trackRect.top + labelY - labelPaint.ascent()
            canvas.drawText(currentLabel, startOffset, baseline, labelPaint)
          }
          is IconSection -> {
            val iconSection = sections[i].style as IconSection

            val context = scrollbarView.context
            val isOnWallpaperDark = scrollbarView.onWallpaperDark

            // Re-tint the icon only when the wallpaper contrast changed
            if (iconSection.tintedForDark != isOnWallpaperDark) {
              iconSection.tintedForDark = isOnWallpaperDark
              val tint = ColorResolver.resolveColor(context, if (isOnWallpaperDark) R.color.on_wallpaper_dark else R.color.on_wallpaper_light)
              // mutate() gives the icon its own drawable state, so tinting it does not change
              // other users of the same drawable. Clearing the tint list lets the single tint
              // colour replace any earlier tint.
              val iconMutable = DrawableUtils.wrapDrawable(iconSection.icon.mutate())
              iconMutable.setTintList(null)
              iconMutable.setTint(tint)
              iconSection.tintedIcon = ScaledIconDrawable.create(iconMutable, context, 1.0f)
            }

            thumbDrawable = iconSection.tintedIcon

            startOffset = (iconStartX - labelWidth) * labelReveal + labelWidth + labelBaseX -
              easeOut(sectionEnd - (sectionSpan / 2 + (handleY - trackRect.top)) / trackRect.height()) * dragOffset
            val top = sectionSpan * i + trackRect.top + labelOffsetY
            // Icons get square bounds of labelCharWidth on each side, in the same row as an
            // alphabetic label would take.
            thumbDrawable.setBounds(startOffset.toInt(), top.toInt(), (startOffset + labelCharWidth).toInt(), (top + labelCharWidth).toInt())
            thumbDrawable.draw(canvas)
          }
          else -> throw SwitchCaseException(lastSectionStyle?.toString())
        }
      }
    }
  }

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    return when {
      !scrollbarEnabled -> false
      scrollbar?.let {
        val x = ev.x
        // Claims touches on the track at either edge, so the child never sees them and
        // onTouchEvent gets the gesture; touches elsewhere go to the default rule.
        x >= it.scrollbarWidth - it.trackWidth || x <= it.trackRight || super.onInterceptTouchEvent(ev)
      } == true -> true
      else -> {
        false
      }
    }
  }

  companion object {
    /**
     * The top fade runs from transparent at the edge to opaque black inward; the bottom arrays
     * mirror it.
     */
    private val topGradientColors = intArrayOf(Color.TRANSPARENT, 0x50000000, Color.BLACK)
    private val topGradientStops = floatArrayOf(0.0f, 0.66f, 1.0f)
    private val bottomGradientColors = intArrayOf(Color.BLACK, 0x50000000, Color.TRANSPARENT)
    private val bottomGradientStops = floatArrayOf(0.0f, 0.33f, 1.0f)

    /**
     * Separate bits, so each edge can be marked and cleared on its own in dirtyFlags.
     */
    private const val DIRTY_FLAG_TOP = 1 shl 0
    private const val DIRTY_FLAG_BOTTOM = 1 shl 1
  }
}
