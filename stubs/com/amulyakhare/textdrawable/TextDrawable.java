// Stand-in for TextDrawable 1.0.1 (com.amulyakhare.textdrawable.TextDrawable): the builder calls the app makes,
// giving a drawable that draws a text on a filled circle.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * In this stub the class extends Drawable and draws the oval itself, unlike the library's
 * TextDrawable, which extends ShapeDrawable.
 */
public class TextDrawable extends Drawable {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int width, height;

    private TextDrawable(Builder builder, String text, int color) {
        this.text = text;
        width = builder.width;
        height = builder.height;
        circlePaint.setColor(color);
        textPaint.setColor(builder.textColor);
        textPaint.setTextSize(builder.fontSize);
        textPaint.setTypeface(builder.font);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        canvas.drawOval(r.left, r.top, r.right, r.bottom, circlePaint);
        // Baseline placed so the text's middle sits on the centre.
        float baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, r.exactCenterX(), baseline, textPaint);
    }

    @Override public int getIntrinsicWidth() { return width; }
    @Override public int getIntrinsicHeight() { return height; }
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    public interface IConfigBuilder {
        IConfigBuilder width(int width);
        IConfigBuilder height(int height);
        IConfigBuilder textColor(int color);
        IConfigBuilder fontSize(int size);
        IConfigBuilder useFont(Typeface font);
        IShapeBuilder endConfig();
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();
        TextDrawable buildRound(String text, int color);
    }

    private static class Builder implements IConfigBuilder, IShapeBuilder {
        // -1: no intrinsic size, the drawable fills its bounds.
        private int width = -1, height = -1, textColor = 0xFFFFFFFF, fontSize = 32;
        private Typeface font = Typeface.DEFAULT;

        @Override public IConfigBuilder width(int width) { this.width = width; return this; }
        @Override public IConfigBuilder height(int height) { this.height = height; return this; }
        @Override public IConfigBuilder textColor(int color) { textColor = color; return this; }
        @Override public IConfigBuilder fontSize(int size) { fontSize = size; return this; }
        @Override public IConfigBuilder useFont(Typeface font) { this.font = font; return this; }
        @Override public IShapeBuilder endConfig() { return this; }
        @Override public IConfigBuilder beginConfig() { return this; }
        @Override public TextDrawable buildRound(String text, int color) { return new TextDrawable(this, text, color); }
    }
}
