/*
 * Lays out styled text with StaticLayout and draws any number of laid-out blocks into one pixel
 * buffer. setupMetrics runs first for each block: it loads typefaces, adds one span per text
 * attribute, shrinks font sizes until the text fits, then records size, offsets and needed draw
 * passes. renderToBuffer draws each active block once per pass, switching every span of its fonts
 * to that pass first. The typeface cache and each font's span list are shared state that these
 * calls change.
 */
package se.cyreno.common.SystemText;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout.Alignment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class Renderer {

	
	private static final boolean DEBUG_DRAW_BOUNDS = false;
	
	/**
	 * Typefaces loaded from assets, keyed by file name and shared by all calls.
	 */
	private static HashMap<String, Typeface> fonts;
	
	private static int toColor(float r, float g, float b, float a) {
		return android.graphics.Color.argb((int)(a * 255f), (int)(r * 255f), (int)(g * 255f), (int)(b * 255f));
	}
	
	private static int toColor(Color color) {
		return android.graphics.Color.argb((int)(color.a * 255f), (int)(color.r * 255f), (int)(color.g * 255f), (int)(color.b * 255f));
	}

	
	/**
	 * Returns Float.MAX_VALUE for an empty array.
	 */
	private static float getSmallestFontSize(SystemTextFont fonts[]) {
		float min = Float.MAX_VALUE;
		for(SystemTextFont f : fonts) {
			if(f.size < min) {
				min = f.size;
			}
		}
		return min;
	}
	
	private static float getLargestFontSize(SystemTextFont fonts[]) {
		float max = 0;
		for(SystemTextFont f : fonts) {
			if(f.size > max) {
				max = f.size;
			}
		}
		return max;
	}
	
	/**
	 * Shrinks every font by 10 percent in place, e.g. 20 becomes 18, and returns the new smallest
	 * size.
	 */
	private static float reduceFontSizesReturnSmallest(SystemTextFont fonts[]) {
		float min = Float.MAX_VALUE;
		for(SystemTextFont f : fonts) {
			f.size *= 0.9f;
			if(f.size < min) {
				min = f.size;
			}
		}
		return min;
	}
	
	private static float resetFontSizesReturnSmallest(SystemTextFont fonts[]) {
		float min = Float.MAX_VALUE;
		for(SystemTextFont f : fonts) {
			f.size = f.originalSize;
			if(f.size < min) {
				min = f.size;
			}
		}
		return min;
	}
	
	/**
	 * Lowers the size one point per layout until the text fits or the size drops below 4. Size is
	 * decremented after each layout and again on return, so text that fits at 10 returns 8.
	 */
	private static float getActualFontSize(TextPaint paint, String text, float size, float width, float height, float max_lines, Alignment alignment) {
		StaticLayout test = null;
		do {
			paint.setTextSize(size);
			test = new StaticLayout(text, paint, (int)(0.5f + width), alignment, 1, 0f, false);
			size -= 1f;
		} while(size >= 4f && (test.getLineCount() > max_lines || test.getHeight() > height));
		return size-1f;
	}
	
	/**
	 * Builds the spanned layout and shrinks all fonts together until the text fits max_lines and
	 * max_height, then pads the size for strokes and shadow. Changes the sizes and span lists of
	 * puifonts. On any exception it logs and returns the partly filled Metrics.
	 */
	public static Metrics setupMetrics(
			AssetManager am,
			String originalText, 
			SystemTextFont puifonts[],
			TextAttribute att[], 
			float max_width, float max_height, int max_lines, int word_wrap, 
			float min_font_scale, float font_scale, int align, Color bg, int scale) 
	{
		if(fonts == null)
		{
			fonts = new HashMap<String, Typeface>();
		}
		Metrics metrics = new Metrics();
		try {
			SpannableStringBuilder builder = null;
			TextPaint paint = null;
			StaticLayout layout = null;
			
			{
				builder = new SpannableStringBuilder(originalText);
				for(TextAttribute a : att)
				{
					// fontIdx, pos and numchars are floats cast to int; an index outside puifonts
					// or a range outside the text throws, leaving a partly filled Metrics.
					SystemTextFont puifont = puifonts[(int)a.fontIdx];
					// The typeface must be set before createSpan, since the span keeps the one it
					// receives.
					if(puifont.typeface == null)
					{
						Typeface t = fonts.get(puifont.fileName);
						if(t == null)
						{
							t = Typeface.createFromAsset(am, puifont.fileName);
							fonts.put(puifont.fileName, t);
						}
						puifont.typeface = t;
					}
					// This also adds the span to the font's list, which later gets the draw mode
					// and layout height.
					builder.setSpan(puifont.createSpan(scale), (int)a.pos, (int)(a.pos + a.numchars), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				Alignment alignment = Alignment.ALIGN_NORMAL;
				if(align == 1)
				{
					alignment = Alignment.ALIGN_OPPOSITE;
				}
				else if(align == 2)
				{
					alignment = Alignment.ALIGN_CENTER;
				}
				paint = new TextPaint();
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setAntiAlias(true);
				// Measured as one line at the spans' current sizes, since the spans set typeface
				// and size.
				float desired = StaticLayout.getDesiredWidth(builder, paint);
				float w = max_width;
				float h = Float.MAX_VALUE;
				// A width of zero or less means unconstrained and uses the text's one-line width,
				// rounded up so the text fits it. A height of zero or less means no height limit.
				if(max_width <= 0)
				{
					w = (float)Math.ceil(desired);
				}
				if(max_height > 0)
				{
					h = max_height;
				}
				// With word wrap, shrink the layout width to the text if it is narrower
				if(word_wrap == 1 && desired < w)
				{
					w = (float)Math.ceil(desired);
				}
				// Adding 0.5 before the cast rounds to the nearest pixel, e.g. 120.5 becomes 121.
				layout = new StaticLayout(builder, paint, (int)(0.5+w), alignment, 1, 0f, true);
				float min_font_size = getSmallestFontSize(puifonts);
				paint.setTextSize( getLargestFontSize(puifonts) );
				// Each pass shrinks all fonts by 10 percent and lays out again until the text fits
				// or the smallest size reaches min_font_scale. Sizes 20 and 10 with limit 8 go to
				// 18 and 9, 16.2 and 8.1, then 14.58 and 7.29.
				while(min_font_size > min_font_scale && (layout.getLineCount() > max_lines || layout.getHeight() > h)) {
					min_font_size = reduceFontSizesReturnSmallest(puifonts);
					layout = new StaticLayout(builder, paint, (int)(0.5+w), alignment, 1, 0f, true);
				}
				// Sizes return to their originals and the same reduction runs again; fonts that
				// started at or below the limit keep their original sizes.
				if(min_font_size <= min_font_scale)
				{
					float size = resetFontSizesReturnSmallest(puifonts);

					layout = new StaticLayout(builder, paint, (int)(0.5 + w), alignment, 1, 0f, true);
					while(size > min_font_scale && (layout.getLineCount() > max_lines || layout.getHeight() > h))
					{
						size = reduceFontSizesReturnSmallest(puifonts);
						layout = new StaticLayout(builder, paint, (int)(0.5+w), alignment, 1, 0f, true);
					}
				}
				// The TreeSet sorts modes ascending, so passes run shadow, then strokes, then fill
				// on top.
				metrics.neededDrawModes.add(SystemTextFontSpan.DrawMode.FILL);
				for(SystemTextFont f : puifonts)
				{
					if(f.shadow != null)
					{
						metrics.neededDrawModes.add(SystemTextFontSpan.DrawMode.SHADOW);
					}
					if(f.strokes != null)
					{
						for(int i=0; i<f.strokes.length; ++i)
						{
							// Stroke i needs pass STROKE_0 + i; the set keeps each mode once
							// however many fonts share it.
							metrics.neededDrawModes.add(SystemTextFontSpan.DrawMode.STROKE_0 + i);
						}
					}
				}
				// A single left-aligned line uses the text's own width instead of the full layout
				// width.
				if(layout.getLineCount() == 1 && alignment == Alignment.ALIGN_NORMAL)
				{
					metrics.dim_w = StaticLayout.getDesiredWidth(builder, paint);
					metrics.dim_h = layout.getHeight();
				}
				else
				{
					metrics.dim_w = layout.getWidth();
					metrics.dim_h = layout.getHeight();
				}
			}
			
			metrics.puifonts = puifonts;
			metrics.text = originalText;
			metrics.numLines = layout.getLineCount();
			float maxStrokeWidth = 0;
			// Largest stroke width and shadow offsets over all fonts; negative shadow offsets
			// count as 0 because the maxima start at 0.
			for(SystemTextFont puifont : puifonts)
			{
				float psw = puifont.getMaxStrokeWidth();
				float pshadow_ox = puifont.getShadowOffsetX();
				float pshadow_oy = puifont.getShadowOffsetY();
				if(psw > maxStrokeWidth)
				{
					maxStrokeWidth = psw;
				}
				if(pshadow_ox > metrics.maxShadowOffsetX)
				{
					metrics.maxShadowOffsetX = pshadow_ox;
				}
				if(pshadow_oy > metrics.maxShadowOffsetY)
				{
					metrics.maxShadowOffsetY = pshadow_oy;
				}
			}
			// Shadow offsets are divided by scale, e.g. 6 at scale 2 gives 3, while stroke widths
			// are used unchanged.
			metrics.maxShadowOffsetX /= scale;
			metrics.maxShadowOffsetY /= scale;
			
			// Strokes spread to both sides and the shadow to one side. For example, stroke 2 and
			// shadow 3 add 7 to the size and move the text by 2; the shadow is drawn 3 further on.
			metrics.dim_w += 2f * maxStrokeWidth + metrics.maxShadowOffsetX;
			metrics.dim_h += 2f * maxStrokeWidth + metrics.maxShadowOffsetY;
			
			metrics.offset_x += maxStrokeWidth;
			metrics.offset_y += maxStrokeWidth;

			for(SystemTextFont puifont : puifonts)
			{
				// Every span gets the final padded height as the end point of its gradient fill.
				puifont.setLayoutHeight(metrics.dim_h);
			}
			// Assigned only after every earlier step succeeded, so after an exception it stays
			// null.
			metrics.layout = layout;
		} catch (Exception e) {
			Log.e("FINDME", "FUCKYOU", e);
		}
		
		return metrics;
	}

	public static ByteBuffer renderToBuffer(Metrics metrics[], int root_w, int root_h, int scale, boolean alpha) {
		Bitmap bmp = null;
		ByteBuffer buf = null;
		// ALPHA_8 uses one byte per pixel and ARGB_8888 four, so 100 by 50 at scale 2 needs 20000
		// or 80000 bytes.
		if(alpha == true) {
			bmp = Bitmap.createBitmap(root_w * scale, root_h * scale, Bitmap.Config.ALPHA_8);
			buf = ByteBuffer.allocateDirect(root_w * scale * root_h * scale);
		} else {
			bmp = Bitmap.createBitmap(root_w * scale, root_h * scale, Bitmap.Config.ARGB_8888);
			buf = ByteBuffer.allocateDirect(root_w * scale * root_h * scale * 4);
		}
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(0);
		try {
			for(Metrics metric : metrics) {
				if(metric.active) {
					// Resets, then flips y so block coordinates grow upward in unscaled units;
					// with root_h 50 and scale 2, y 0 maps to 100, the bottom edge.
					canvas.setMatrix(null);
					canvas.translate(0, root_h * scale);
					canvas.scale(scale, -scale);
					// Moves to the block's origin plus the stroke padding set in setupMetrics.
					canvas.translate(metric.origin_x + metric.offset_x, metric.origin_y + metric.offset_y);
					if(metric.rotated) {
						canvas.rotate(90f);
					}
					for(Integer dm : metric.neededDrawModes)
					{
						if(dm == SystemTextFontSpan.DrawMode.SHADOW)
						{
							// Shifted by the largest shadow offset for the shadow pass only, and
							// undone afterwards so later passes stay aligned.
							canvas.translate(metric.maxShadowOffsetX, metric.maxShadowOffsetY);
						}
						for(SystemTextFont f : metric.puifonts)
						{
							// Switches all spans of each font, then draws the whole layout in that
							// mode.
							f.setDrawMode(dm);
						}
						metric.layout.draw(canvas);
						if(dm == SystemTextFontSpan.DrawMode.SHADOW)
						{
							canvas.translate(-metric.maxShadowOffsetX, -metric.maxShadowOffsetY);
						}
					}
				}
			}
			bmp.copyPixelsToBuffer(buf);
		} catch(Exception e) {
			Log.e("FINDME", "FUCKYOU", e);
		}
		return buf;
	}
}
