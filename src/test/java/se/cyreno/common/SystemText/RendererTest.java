/*
 * Tests text layout and rasterizing with a bundled font. A single line is sized by its font size
 * and drawn only inside its measured box. Wrapped text shrinks until it fits a box and a line
 * limit. Strokes and a shadow enlarge the measured box.
 */
package se.cyreno.common.SystemText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {

    private static final String FONT = "fonts/DejaVuSans.ttf";
    private final AssetManager assets = RuntimeEnvironment.getApplication().getAssets();

    /**
     * singleLine fixes every layout argument except text, size, shadow and strokes, so the tests
     * compare like with like.
     */
    private Metrics singleLine(String text, float size, Shadow shadow, Stroke[] strokes) {
        return Renderer.setupMetrics(assets, text, FONT, size, -1, -1, 1, 0, 1, 1, 1, 1, shadow, null, strokes);
    }

    @Test
    public void textIsRenderedAtItsSizeWherePlaced() {
        Metrics metrics = singleLine("Hi", 40, null, null);
        assertEquals(40, metrics.fontSize, 0);
        assertEquals(1, metrics.numLines);
        // Doubling the size should nearly double the width; the 0.9 factor leaves room for
        // rounding.
        assertTrue(metrics.dim_w > 2 * singleLine("Hi", 20, null, null).dim_w * 0.9);

        int w = 128, h = 64;
        ByteBuffer pixels = Renderer.renderToBuffer(new Metrics[] { metrics }, w, h, 1, true);
        // The buffer holds one byte per pixel: 128 by 64 gives 8192 bytes.
        assertEquals(w * h, pixels.capacity());
        int inside = 0, outside = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // origin 0,0 puts the text at the bitmap's bottom rows, stored upside down
                boolean inText = x < metrics.dim_w && y >= h - metrics.dim_h;
                if (pixels.get(y * w + x) != 0) {
                    if (inText) inside++; else outside++;
                }
            }
        }
        assertTrue(inside > 50);
        // No lit pixel may fall outside the measured box.
        assertEquals(0, outside);
    }

    @Test
    public void wrappedTextIsFittedToItsBoundsAndLines() {
        String text = "The quick brown fox jumps over the lazy dog";
        Metrics roomy = Renderer.setupMetrics(assets, text, FONT, 30, 2000, 500, 2, 2, 1, 1, 1, 1, null, null, null);
        assertEquals(30, roomy.fontSize, 0);
        assertEquals(1, roomy.numLines);

        Metrics tight = Renderer.setupMetrics(assets, text, FONT, 30, 200, 60, 2, 2, 1, 1, 1, 1, null, null, null);
        // A box that is too small forces a smaller size, which must still give at most two lines
        // and a height no greater than 60.
        assertTrue(tight.fontSize > 4 && tight.fontSize < 30);
        assertTrue(tight.numLines <= 2 && tight.dim_h <= 60);
        // the size it answers is the size that fits: asked again at that size, it keeps it
        assertEquals(tight.fontSize, Renderer.setupMetrics(assets, text, FONT, tight.fontSize, 200, 60, 2, 2, 1, 1, 1, 1, null, null, null).fontSize, 0);

        // A 20 by 5 box cannot hold the text at any size; the answer stops at 4 instead of
        // shrinking further.
        assertEquals(4, Renderer.setupMetrics(assets, text, FONT, 30, 20, 5, 1, 0, 1, 1, 1, 1, null, null, null).fontSize, 0);
    }

    @Test
    public void strokesAndShadowGrowTheMetrics() {
        Metrics plain = singleLine("Hi", 20, null, null);
        Color black = new Color(0, 0, 0, 1);

        Metrics stroked = singleLine("Hi", 20, null, new Stroke[] { new Stroke(1, black), new Stroke(3, black) });
        // Strokes of width 1 and 3 add 6 to the width, twice the wider stroke. Each stroke gets
        // its own layer next to the text's, three layers in all.
        assertEquals(plain.dim_w + 6, stroked.dim_w, 0.01);
        assertEquals(plain.dim_h + 3 + 6, stroked.dim_h, 0.01);
        assertEquals(3, stroked.layers.size());

        Metrics shadowed = singleLine("Hi", 20, new Shadow(2, 4, 5, black), null);
        assertEquals(plain.dim_w, shadowed.dim_w, 0.01);
        // This shadow leaves the width unchanged and adds 5 to the height.
        assertEquals(plain.dim_h + 5, shadowed.dim_h, 0.01);
    }
}
