/*
 * Sets up the paint for one pass of layered text drawing, painting the shadow, the fill or one
 * outline stroke of its SystemTextFont, depending on drawMode. Measurement widens glyphs by the
 * largest stroke width so that the layout reserves room for outlines, while updateDrawState
 * delegates to setupPaint for the current pass. Values are read from the font on each call, so
 * changes to the font apply to later passes.
 */
package se.cyreno.common.SystemText;

import android.graphics.BlurMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class SystemTextFontSpan extends MetricAffectingSpan {

    /**
     * FILL is 31 and is tested before the stroke branch, so values 2 to 30 map to stroke indices 0
     * to 28.
     */
    public class DrawMode
    {
        public static final int SHADOW = 1;
        public static final int STROKE_0 = 2;
        public static final int FILL = 31;
    }

    SystemTextFont font;
    Typeface typeface;
    /**
     * Bottom of the vertical fill gradient; it stays 0 until setLayoutHeight is called.
     */
    float layoutHeight;
    int scale;
    public int drawMode = DrawMode.FILL;

    public SystemTextFontSpan(SystemTextFont font, Typeface tf, int scale) {
        this.font = font;
        this.typeface = tf;
        this.scale = scale;
    }

    public void setLayoutHeight(float h)
    {
        this.layoutHeight = h;
    }

    void setupPaint(TextPaint tp)
    {
        tp.setTypeface(typeface);
        tp.setTextSize(font.size);

        if (drawMode == DrawMode.SHADOW)
        {
            if (font.shadow != null)
            {
                if (font.strokes != null)
                {
                    tp.setStyle(Paint.Style.FILL_AND_STROKE);
                    tp.setStrokeWidth(font.getMaxStrokeWidth());
                }
                else
                {
                    tp.setStyle(Paint.Style.FILL);
                }
                if (font.shadow.blur > 0.0f)
                {
                    // The blur radius is divided by the integer scale, so a blur of 8 at scale 2
                    // gives a radius of 4.
                    tp.setMaskFilter(new BlurMaskFilter(font.shadow.blur / scale, BlurMaskFilter.Blur.NORMAL));
                }

                tp.setColor(font.shadow.color.argb());
            }
            else
            {
                // Without a shadow the pass is painted fully transparent, so nothing visible is
                // drawn.
                tp.setColor(0x00000000);
            }
        }
        else if (drawMode == DrawMode.FILL)
        {
            tp.setStyle(Paint.Style.FILL);

            if (font.fill != null)
            {
                // The gradient runs from c0 at y 0 to c1 at layoutHeight and repeats beyond that
                // height.
                Shader shader = new LinearGradient(0.0f, 0.0f, 0.0f, layoutHeight, font.fill.c0.argb(), font.fill.c1.argb(), Shader.TileMode.REPEAT);
                tp.setShader(shader);
            }
            else
            {
                tp.setColor(font.color.argb());
            }
        }
        else if (drawMode >= DrawMode.STROKE_0) // Strokes
        {
            // The stroke index comes from the mode, so drawMode 4 selects strokes[2].
            int i = drawMode - DrawMode.STROKE_0;
            tp.setStyle(Paint.Style.STROKE);
            tp.setStrokeCap(Paint.Cap.ROUND);
            if (font.strokes.length > i)
            {
                tp.setStrokeWidth(font.strokes[i].width);
                tp.setColor(font.strokes[i].color.argb());
            }
            else
            {
                // Modes past the last stroke paint transparent, so extra stroke passes draw
                // nothing visible.
                tp.setColor(0x00000000);
            }
        }
    }

    @Override
    public void updateMeasureState(TextPaint tp)
    {
        tp.setTypeface(typeface);
        tp.setTextSize(font.size);

        // Measuring with the widest stroke in FILL_AND_STROKE style makes text advances include
        // the outline thickness.
        if (font.strokes != null)
        {
            float maxSize = 0.0f;
            for (Stroke s : font.strokes)
            {
                if (s.width > maxSize) maxSize = s.width;
            }

            tp.setStrokeWidth(maxSize);
            tp.setStyle(Paint.Style.FILL_AND_STROKE);
        }
    }

    @Override
    public void updateDrawState(TextPaint tp)
    {
        setupPaint(tp);
    }
}
