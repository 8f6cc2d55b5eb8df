/*
 * Applies one SystemTextFont to a text run for measuring and drawing. Measuring uses the widest
 * stroke as a fill-and-stroke width, so layout room covers the thickest pass. Drawing reads
 * drawMode, which the renderer sets before each pass, and sets up the paint for the shadow, one
 * stroke or the fill.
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
	
	public class DrawMode
	{
		// Shadow and shadow + max stroke width
		public static final int SHADOW = 1;
		
		/**
		 * Stroke i uses mode STROKE_0 + i, so strokes 0 to 28 fall between SHADOW and FILL.
		 */
		public static final int STROKE_0 = 2;
		
		/**
		 * FILL is the highest mode, so it is drawn last, over shadow and strokes.
		 */
		public static final int FILL = STROKE_0 + 29;
	}

	SystemTextFont font;
	Typeface typeface;
	float layoutHeight;
	public int drawMode = DrawMode.FILL;
	int scale;
	
	public SystemTextFontSpan(SystemTextFont font, Typeface typeface, int scale) {
		this.font = font;
		this.typeface = typeface;
		this.scale = scale;
	}
	
	public void setLayoutHeight(float layoutHeight) {
		this.layoutHeight = layoutHeight;
	}
	
	void setupPaint(TextPaint tp) {
		tp.setTypeface(typeface);
		tp.setTextSize(font.size);
		if(drawMode == DrawMode.SHADOW) {
			if(font.shadow != null) {
				if(font.strokes != null) {
					tp.setStyle(Paint.Style.FILL_AND_STROKE);
					tp.setStrokeWidth(font.getMaxStrokeWidth());

				} else {
					tp.setStyle(Paint.Style.FILL);
				}
				if(font.shadow.blur > 0) {
					// Blur radius is divided by scale, e.g. blur 4 at scale 2 gives 2.
					tp.setMaskFilter(new BlurMaskFilter(font.shadow.blur / scale, BlurMaskFilter.Blur.NORMAL));
				}
				tp.setColor(font.shadow.color.argb());
			} else {
				// A color of 0 is fully transparent, so fonts without a shadow draw nothing in
				// this pass.
				tp.setColor(0);
			}
		} else if(drawMode == DrawMode.FILL) {
			tp.setStyle(Paint.Style.FILL);
			if(font.fill != null) {
				// The gradient runs from c0 at the top to c1 at layoutHeight and repeats beyond
				// it.
				Shader shader = new LinearGradient(0, 0, 0, layoutHeight, font.fill.c0.argb(), font.fill.c1.argb(), Shader.TileMode.REPEAT);
				tp.setShader(shader);
			} else {
				tp.setColor(font.color.argb());
			}
		} else if(drawMode >= DrawMode.STROKE_0) {
			// FILL is tested first because it also lies at or above STROKE_0.
			final int idx = drawMode - DrawMode.STROKE_0;
			tp.setStyle(Paint.Style.STROKE);
			tp.setStrokeCap(Paint.Cap.ROUND);
			if(font.strokes != null && font.strokes.length > idx) {
				tp.setStrokeWidth(font.strokes[idx].width);
				tp.setColor(font.strokes[idx].color.argb());
			} else {
				// A font with fewer strokes than this pass's index draws transparently, e.g. one
				// stroke in pass STROKE_0 + 1.
				tp.setColor(0);
			}
		}
	}
	
	@Override
	public void updateMeasureState(TextPaint tp) {
		tp.setTypeface(typeface);
		tp.setTextSize(font.size);
		if(font.strokes != null) {
			float maxStrokeWidth = 0;
			for(Stroke s : font.strokes) {
				if(s.width > maxStrokeWidth) {
					maxStrokeWidth = s.width;
				}
			}
			tp.setStrokeWidth(maxStrokeWidth);
			tp.setStyle(Paint.Style.FILL_AND_STROKE);
		}
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		setupPaint(tp);
	}

}
