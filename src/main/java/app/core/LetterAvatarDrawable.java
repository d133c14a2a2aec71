package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * A generated avatar: the sender's first letter, upper-cased, or a few given characters, centred
 * on a circle in the background colour.
 */
public final class LetterAvatarDrawable extends BaseBadgeDrawable {
    public final String letter;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final int size;
    private final float textScale;

    /**
     * Bit 16 of defaults leaves typeface at the default face and bit 32 leaves bold off, whatever
     * was passed for them.
     */
    public LetterAvatarDrawable(Context context, Character letter, int textColor, int backgroundColor,
                                Typeface typeface, boolean bold, int defaults) {
        this(context, String.valueOf(letter).toUpperCase(), textColor, backgroundColor, typeface, bold, 1.0f,
                defaults);
    }

    /**
     * A few characters as given (the home button's own characters), their height textScale times
     * the circle's radius and narrowed to fit in the circle. Bits 16 and 32 of defaults as above;
     * bit 64 leaves textScale at 1.
     */
    public LetterAvatarDrawable(Context context, CharSequence text, int textColor, int backgroundColor,
                                Typeface typeface, boolean bold, float textScale, int defaults) {
        super(context, backgroundColor, 0f);
        if ((defaults & 16) != 0 || typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        if ((defaults & 32) != 0) {
            bold = false;
        }
        if ((defaults & 64) != 0) {
            textScale = 1.0f;
        }
        this.letter = String.valueOf(text);
        this.textScale = textScale;
        this.size = (int) (40 * context.getResources().getDisplayMetrics().density);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(bold ? Typeface.create(typeface, Typeface.BOLD) : typeface);
    }

    @Override
    public void updateBounds(Rect rect) {
        super.updateBounds(rect);
        textPaint.setTextSize(radius * textScale);
        // Text wider than the circle's inner width (1.6 radii) is made smaller to fit.
        float width = textPaint.measureText(letter);
        if (width > radius * 1.6f) {
            textPaint.setTextSize(textPaint.getTextSize() * radius * 1.6f / width);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
        textPaint.getTextBounds(letter, 0, letter.length(), textBounds);
        canvas.drawText(letter, centerX, centerY - textBounds.exactCenterY(), textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
