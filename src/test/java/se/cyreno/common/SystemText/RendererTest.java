/*
 * Robolectric tests for the SystemText Renderer with native graphics, so text is measured and
 * drawn by real Android code using the DejaVu Sans font from the assets. The helper layout splits
 * the text into equal runs, one per font, and calls Renderer.setupMetrics; renderToBuffer then
 * rasterises the resulting Metrics. The tests check padding and draw-mode order for strokes and
 * shadows, shrinking several fonts together to fit a line count, typeface sharing, a bad font
 * index, and the size, orientation and colour of the rendered buffers.
 */
package se.cyreno.common.SystemText;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.text.Spanned;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RendererTest {

    private static final AssetManager ASSETS = RuntimeEnvironment.getApplication().getAssets();
    private static final Color WHITE = new Color(1, 1, 1, 1);

    /**
     * A white SystemTextFont at the given size; strokes become null, not an empty array, when none
     * are given.
     */
    private static SystemTextFont font(float size, Shadow shadow, GradientFill fill, Stroke... strokes) {
        return new SystemTextFont("Sans", "fonts/DejaVuSans.ttf", size, 0, WHITE, shadow, fill,
                strokes.length == 0 ? null : strokes, 0, 0, 0, 1);
    }

    private static Metrics layout(String text, float width, int maxLines, float minSize, int scale, SystemTextFont... fonts) {
        TextAttribute[] runs = new TextAttribute[fonts.length];
        // Each run gets length / fonts characters and the last one the remainder: "Hello" over two
        // fonts gives runs (0, 0, 2) and (1, 2, 3).
        int run = text.length() / fonts.length;
        for (int i = 0; i < fonts.length; i++) {
            runs[i] = new TextAttribute(i, i * run, i == fonts.length - 1 ? text.length() - i * run : run);
        }
        // Only text, fonts, runs, width, maxLines, minSize and scale vary; the other arguments
        // stay the same in every test.
        return Renderer.setupMetrics(ASSETS, text, fonts, runs, width, 0, maxLines, 1, minSize, 1, 0, null, scale);
    }

    /**
     * Counts non-zero bytes from index from up to, but not including, to.
     */
    private static int nonZero(ByteBuffer buf, int from, int to) {
        int n = 0;
        for (int i = from; i < to; i++) {
            n += buf.get(i) != 0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void oneLineIsPaddedForStrokeAndShadow() {
        Metrics plain = layout("Hello", 0, 1, 4, 1, font(20, null, null));
        assertEquals(1, plain.numLines);
        assertTrue(plain.dim_w > 0 && plain.dim_h > 0);

        Metrics styled = layout("Hello", 0, 1, 4, 1, font(20, new Shadow(0, 3, 3, WHITE), null, new Stroke(2, WHITE)));
        // With this Shadow and a Stroke of 2 the box grows by 7 in width and in height, and the
        // draw modes run shadow, stroke 0, fill.
        assertEquals(plain.dim_w + 7, styled.dim_w, 0.01);
        assertEquals(plain.dim_h + 7, styled.dim_h, 0.01);
        assertArrayEquals(new Object[]{SystemTextFontSpan.DrawMode.SHADOW, SystemTextFontSpan.DrawMode.STROKE_0,
                SystemTextFontSpan.DrawMode.FILL}, styled.neededDrawModes.toArray());
    }

    @Test
    public void textLaidOutAtItsOwnWidthStaysOnOneLineAtItsSize() {
        // A width of 0 and one of 300 both keep the text on one line without shrinking the font.
        for (float width : new float[]{0, 300}) {
            SystemTextFont f = font(24, null, null);
            assertEquals(1, layout("Tap to start", width, 1, 4, 2, f).numLines);
            assertEquals(24, f.size, 0);
        }
    }

    @Test
    public void strokesAndShadowStayInsideTheBox() {
        Color red = new Color(1, 0, 0, 1);
        // A large shadow and two strokes drawn at scale 2 into a 150x60 box, that is 300x120 alpha
        // bytes.
        Metrics m = layout("SODA", 0, 1, 4, 2, font(28, new Shadow(0, 14, 14, red), null, new Stroke(3, WHITE), new Stroke(1.5f, WHITE)));
        int w = 150 * 2, h = 60 * 2;
        ByteBuffer alpha = Renderer.renderToBuffer(new Metrics[]{m}, 150, 60, 2, true);
        for (int i = 0; i < w * h; i++) {
            if (alpha.get(i) != 0) {
                // up counts rows from the bottom, since the buffer's y grows upward; each inked
                // pixel must lie inside the Metrics box times the scale.
                int x = i % w, up = h - 1 - i / w;
                assertTrue("ink at " + x + "," + up + " outside " + m.dim_w + "x" + m.dim_h,
                        x < m.dim_w * 2 && up < m.dim_h * 2);
            }
        }
    }

    @Test
    public void longTextShrinksAllFontsTogetherDownToTheFloor() {
        String text = "a long text that cannot stand on one or two narrow lines";
        SystemTextFont a = font(20, null, null), b = font(30, null, null);
        // Width 300 and at most two lines force both fonts smaller, and they keep their 20:30
        // ratio.
        Metrics fits = layout(text, 300, 2, 4, 1, a, b);
        assertTrue(fits.numLines <= 2);
        assertTrue(a.size < 20);
        assertEquals(a.size / 20, b.size / 30, 0.0001);
        // One typeface per file name, shared by both fonts, each font with its span.
        assertSame(a.typeface, b.typeface);
        SystemTextFontSpan[] spans = ((Spanned) fits.layout.getText()).getSpans(0, text.length(), SystemTextFontSpan.class);
        assertEquals(2, spans.length);
        assertNotSame(spans[0].font, spans[1].font);

        SystemTextFont c = font(20, null, null);
        // Width 20 on one line never fits, so c stops at or below the floor of 8 but above 6.48,
        // that is 8 × 0.9 × 0.9.
        layout(text, 20, 1, 8, 1, c);
        assertSame(a.typeface, c.typeface);
        assertTrue(c.size <= 8 && c.size > 8 * 0.9f * 0.9f);
        // Laid out again from the floor, c starts over at 20 and stops as soon as two lines hold it.
        assertEquals(2, layout("Tap to start", 100, 2, 8, 1, c).numLines);
    }

    @Test
    public void aFontIndexOutOfRangeReturnsThePartlyFilledMetrics() {
        // The run names font 3 while only font 0 exists.
        TextAttribute[] runs = {new TextAttribute(3, 0, 5)};
        Metrics m = Renderer.setupMetrics(ASSETS, "Hello", new SystemTextFont[]{font(20, null, null)}, runs, 0, 0, 1, 0, 4, 1, 0, null, 1);
        // The metrics come back with no lines and no layout instead of an exception.
        assertEquals(0, m.numLines);
        assertEquals(null, m.layout);
    }

    @Test
    public void rendersTextIntoAlphaAndColourBuffers() {
        Metrics m = layout("Hello", 0, 1, 4, 2, font(20, null, null));
        // 100x50 at scale 2 is 200x100 pixels, one alpha byte each: 20,000 bytes; at four bytes a
        // pixel it is 80,000.
        ByteBuffer alpha = Renderer.renderToBuffer(new Metrics[]{m}, 100, 50, 2, true);
        assertEquals(20_000, alpha.capacity());
        // y grows upward: the text stands at the bottom, the top rows stay empty.
        assertTrue(nonZero(alpha, 0, 20_000) > 0);
        // The first 4,000 bytes are the top 20 rows of 200 pixels.
        assertEquals(0, nonZero(alpha, 0, 200 * 20));
        assertEquals(80_000, Renderer.renderToBuffer(new Metrics[]{m}, 100, 50, 2, false).capacity());

        // Inactive metrics draw nothing.
        m.active = false;
        assertEquals(0, nonZero(Renderer.renderToBuffer(new Metrics[]{m}, 100, 50, 2, true), 0, 20_000));

        GradientFill redToBlue = new GradientFill(new Color(1, 0, 0, 1), new Color(0, 0, 1, 1));
        Metrics g = layout("Hello", 0, 1, 4, 1, font(40, null, redToBlue));
        // The gradient font is drawn at scale 1 with four bytes a pixel, read as R, G and B from
        // the first three.
        ByteBuffer argb = Renderer.renderToBuffer(new Metrics[]{g}, 100, 50, 1, false);
        boolean red = false, blue = false;
        for (int i = 0; i < argb.capacity(); i += 4) {
            int r = argb.get(i) & 0xff, gr = argb.get(i + 1) & 0xff, b = argb.get(i + 2) & 0xff;
            // Some pixel must be strongly red and another strongly blue, each with little green.
            red |= r > 150 && b < 100 && gr < 50;
            blue |= b > 150 && r < 100 && gr < 50;
        }
        assertTrue("red " + red + ", blue " + blue, red && blue);
    }
}
