/*
 * Lays out text with Android's StaticLayout and rasterizes it into a direct byte buffer.
 * setupMetrics loads a cached typeface and fits the font size to the bounds. It then builds a
 * layer per stroke, an optional shadow layer and a fill layer, and records their area in a
 * Metrics. renderToBuffer draws the active Metrics into one y-flipped bitmap and copies its pixels
 * out as alpha or ARGB bytes.
 */
package se.cyreno.common.SystemText;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class Renderer {
    
    /**
     * Maps channels in 0..1 to 0..255 by truncation, so 0.5 becomes 127.
     */
    private static int toColor(float r, float g, float b, float a) {
        return android.graphics.Color.argb((int)(a * 255), (int)(r * 255), (int)(g * 255), (int)(b * 255));
    }

    private static int toColor(Color c) {
        return android.graphics.Color.argb((int)(c.a * 255), (int)(c.r * 255), (int)(c.g * 255), (int)(c.b * 255));
    }
    
    /**
     * Steps the size down by one from wantedSize until the text fits in maxLines lines and height
     * pixels, stopping at 4. Example: wanting 20 where only 18 fits tries 20, 19 and 18, then
     * returns 18; if nothing fits it returns 4, and a wantedSize under 4 comes back after one try.
     */
    private static float getActualFontSize(TextPaint txtpaint, String text, float wantedSize, float width, float height, float maxLines, Layout.Alignment align) {
        float size = wantedSize;
        StaticLayout layout;
        do {
            txtpaint.setTextSize(size);
            layout = new StaticLayout(text, txtpaint, (int)(0.5f + width), align, 1.0f, 0.0f, false);
        } while ((--size >= 4) && ((layout.getLineCount() > maxLines) || (layout.getHeight() > height)));       
        // The size of the last try, which the paint keeps.
        return size+1;
    }

    /**
     * Typefaces keyed by asset path, created lazily and kept while the class stays loaded.
     */
    private static HashMap<String, Typeface> fonts = null;

    public static Metrics setupMetrics(AssetManager assMan, String text, String fontName, float fontSize, float bounds_width, float bounds_height, int maxLines, int gfx_align, float r, float g, float b, float alpha, Shadow shadow, GradientFill fill, Stroke[] strokes) {
        if(null == fonts)
            fonts = new HashMap<>();
        
        Typeface typeface = fonts.get(fontName);
        if(null == typeface) {
            typeface = Typeface.createFromAsset(assMan, fontName); // load font on demand
            fonts.put(fontName, typeface); // store in map
        }

        // text paint defines gfx properties of painting text into a canvas
        TextPaint txtpaint = new TextPaint();
        txtpaint.setTypeface(typeface);
        txtpaint.setStyle(Paint.Style.FILL);
        txtpaint.setFlags(TextPaint.ANTI_ALIAS_FLAG);
        
        float max_w = 0;
        float max_h = 0;
        
        // Alignment applies only to multi-line text: gfx_align 1 aligns opposite, 2 centers, and
        // any other value is normal; single-line width is later cut to the exact text width.
        Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
        if(maxLines != 1) {
            if(gfx_align == 1)
                align = Layout.Alignment.ALIGN_OPPOSITE;
            else if(gfx_align == 2)
                align =  Layout.Alignment.ALIGN_CENTER;
        }
        
        Metrics metrics = new Metrics();
        // With bounds_width -1 the text is laid out at fontSize as one line, bounds_width becomes
        // its width rounded up and bounds_height is ignored; otherwise getActualFontSize leaves
        // txtpaint at the fitted size that every later layout copies.
        float foundFontSize = fontSize;
        txtpaint.setTextSize(fontSize);
        
        // slow way: compute font size now
        if(bounds_width != -1) 
            foundFontSize = getActualFontSize(txtpaint, text, fontSize, bounds_width, bounds_height, maxLines, align);
        else // fast way: single line
            bounds_width = (int) Math.ceil(Layout.getDesiredWidth(text, txtpaint));
        
        metrics.fontSize = foundFontSize;
        
        // STACK 1: SETUP STROKES - - - - 
        float max_stroke_w = 0;
        // Each stroke gets an outline-only layer in its own color; its width pads max_w and max_h,
        // and the widest stroke is kept for padding and the shadow.
        if(strokes != null) {
            for(Stroke stroke : strokes) {
                TextPaint stroke_paint = new TextPaint();
                stroke_paint.set(txtpaint);
                stroke_paint.setColor(stroke.color.argb());
                stroke_paint.setStyle(Paint.Style.STROKE);
                stroke_paint.setStrokeWidth(stroke.width);
                
                if(stroke.width > max_stroke_w)
                    max_stroke_w = stroke.width;
                
                // create layer
                StaticLayout layout = new StaticLayout(text, stroke_paint, (int)(0.5f + bounds_width), align, 1.0f, 0.0f, false);
                if((layout.getWidth() + stroke.width) > max_w) max_w = layout.getWidth() + stroke.width;
                if((layout.getHeight() + stroke.width) > max_h) max_h = layout.getHeight() + stroke.width;
                
                metrics.layers.add(layout);
            }
        }
        
        // STACK 2: SETUP SHADOW - - - -        
        if(shadow != null) {
            TextPaint shadow_paint = new TextPaint();
            shadow_paint.set(txtpaint);
            
            // With strokes present the shadow is filled and stroked at the widest stroke width, so
            // it follows the outlined shape.
            if(max_stroke_w > 0) {
                shadow_paint.setStyle(Paint.Style.FILL_AND_STROKE);
                shadow_paint.setStrokeWidth(max_stroke_w);
            }
            
            if(shadow.blur != 0)
                shadow_paint.setMaskFilter(new BlurMaskFilter(shadow.blur, BlurMaskFilter.Blur.NORMAL));
            
            
            shadow_paint.setColor(shadow.color.argb());
            
            metrics.shadow_offset_x = shadow.offset_x;
            metrics.shadow_offset_y = shadow.offset_y;
            
            // create layer
            metrics.shadow_layer = new StaticLayout(text, shadow_paint, (int)(0.5f + bounds_width), align, 1.0f, 0.0f, false);

            if((metrics.shadow_layer.getWidth() + shadow.offset_x) > max_w) max_w = metrics.shadow_layer.getWidth() + shadow.offset_x;
            if((metrics.shadow_layer.getHeight() + shadow.offset_y) > max_h) max_h = metrics.shadow_layer.getHeight() + shadow.offset_y;  
        }
        
        // STACK 3: SETUP FILL - - - -        
        StaticLayout layout = new StaticLayout(text, txtpaint, (int)(0.5f + bounds_width), align, 1.0f, 0.0f, false);
        
        // set up shader or color
        if(fill != null) {
            // The fill layout is built first because the gradient spans its height, c0 at y 0 to
            // c1 at the bottom. The layout keeps txtpaint itself, so a shader or color set
            // afterwards still applies; the stroke and shadow paints were copied earlier.
            Shader shader = new LinearGradient(0, 0, 0, layout.getHeight(), fill.c0.argb(), fill.c1.argb(), Shader.TileMode.REPEAT);
            txtpaint.setShader(shader);
        } else txtpaint.setColor(toColor(r,g,b,alpha)); // set text color
        
        if(layout.getWidth() > max_w) max_w = layout.getWidth();
        if(layout.getHeight() > max_h) max_h = layout.getHeight();
        
        metrics.layers.add(layout);
        metrics.numLines = layout.getLineCount(); 
        
        // Example with a 3-pixel stroke: one line measuring 97.2 gives dim_w 98 + 6 = 104; a
        // multi-line layout 100 wide gives max_w 103 and dim_w 109. Padding goes on both sides,
        // yet only offset_x shifts the drawing.
        if(maxLines == 1)
            metrics.dim_w = (float)Math.ceil(Layout.getDesiredWidth(text, txtpaint)); // render to exact width
        else metrics.dim_w = max_w;
        metrics.dim_w += 2 * max_stroke_w;
        metrics.dim_h = max_h;
        metrics.dim_h += 2 * max_stroke_w;
        
        metrics.offset_x = max_stroke_w;
        return metrics;
    }
    
    /**
     * Origins and offsets are in unscaled units; the bitmap is width*scale by height*scale.
     */
    public static ByteBuffer renderToBuffer(Metrics[] metricsSet, int width, int height, int scale, boolean alphaOnly) {
        
        // create bitmaps
        Bitmap bmp;
        ByteBuffer bmp_pixels;
        
        if(alphaOnly) {
            // The buffer matches the bitmap exactly: 64x32 at scale 2 needs 8192 bytes here, or
            // 32768 as ARGB.
            bmp = Bitmap.createBitmap(width * scale, height * scale, Bitmap.Config.ALPHA_8);
            bmp_pixels = ByteBuffer.allocateDirect(width * scale * height * scale); // alpha mask only (byte per pixel) 
        } else {
            bmp = Bitmap.createBitmap(width * scale, height * scale, Bitmap.Config.ARGB_8888);
            bmp_pixels = ByteBuffer.allocateDirect(width * scale * height * scale * 4); // 4 bytes per pixel
        }

        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(0x00000000);

        // PASS 1 - - - - - 
        for(Metrics metrics : metricsSet) {
            if(!metrics.active) continue;

            // translate the canvas and draw the layout, then render the fill     
            canvas.setMatrix(null); // clears any transformations
            // Flips y about the bottom edge: with height 32 and scale 2, text y 0 lands on row 64
            // and y 32 on row 0. So origin_y counts up from the bottom, and glyphs are stored
            // upside down.
            canvas.translate(0, height * scale);
            canvas.scale(scale, -scale);
            canvas.translate(metrics.origin_x + metrics.offset_x, metrics.origin_y + metrics.offset_y);
            if(metrics.rotated)
                canvas.rotate(90);

            if(metrics.shadow_layer != null) {
                // The shadow is drawn first, beneath the other layers, and its shift is undone so
                // they stay at the block origin.
                canvas.translate(metrics.shadow_offset_x, metrics.shadow_offset_y); 
                metrics.shadow_layer.draw(canvas);
                canvas.translate(-metrics.shadow_offset_x, -metrics.shadow_offset_y);
            }

            for(StaticLayout layout : metrics.layers)
                layout.draw(canvas);
        }

        // - - - - - - - - - - 
        bmp.copyPixelsToBuffer(bmp_pixels);
        // copyPixelsToBuffer has moved the buffer's position past the copied bytes, and it is
        // returned without a rewind.
        return bmp_pixels;
    }
}
