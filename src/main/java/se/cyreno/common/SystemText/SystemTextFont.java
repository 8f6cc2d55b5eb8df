/*
 * Describes one font style applied to text runs: typeface file, size, colors, shadow, gradient and
 * strokes. It keeps each span it creates, so the renderer can switch all of them to one draw mode,
 * or hand them the final layout height, with one call. size shrinks while text is fitted, and
 * originalSize keeps the starting value for a reset.
 */
package se.cyreno.common.SystemText;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class SystemTextFont {
	public Typeface typeface;
	public String fontName;
	public String fileName;
	public float size, kerning, arcRadius, offset_x, offset_y, originalSize, fontScale;
	public Color color;
	public Shadow shadow;
	public GradientFill fill;
	public Stroke strokes[];
	/**
	 * Grows by one span for each createSpan call.
	 */
	private List<SystemTextFontSpan> spans = new ArrayList<SystemTextFontSpan>();
	
	SystemTextFont(String fontName, String fileName, float size, float kerning,
			Color color, Shadow shadow, GradientFill fill, Stroke strokes[],
			float offset_x, float offset_y, float arcRadius, float fontScale)
	{
		this.fontName = fontName;
		this.fileName = fileName;
		this.size = size;
		this.originalSize = size;
		this.kerning = kerning;
		this.color = color;
		this.shadow = shadow;
		this.fill = fill;
		this.strokes = strokes;
		this.offset_x = offset_x;
		this.offset_y = offset_y;
		this.arcRadius = arcRadius;
		this.fontScale = fontScale;
		
		// Left null until setupMetrics loads it from fileName.
		typeface = null;
	}
	
	SystemTextFontSpan createSpan(int scale) {
		SystemTextFontSpan span = new SystemTextFontSpan(this, typeface, scale);
		spans.add(span);
		
		return span;
	}
	
	void setDrawMode(int drawMode) {
		for(SystemTextFontSpan f : spans) {
			f.drawMode = drawMode;
		}
	}
	
	void setLayoutHeight(float layoutHeight) {
		for(SystemTextFontSpan f : spans) {
			f.setLayoutHeight(layoutHeight);
		}
	}
	
	float getShadowOffsetX()
	{
		if(shadow == null)
			return 0;
		return shadow.offset_x;
	}

	float getShadowOffsetY()
	{
		if(shadow == null)
			return 0;
		return shadow.offset_y;
	}

	
	float getMaxStrokeWidth() {
		if(strokes == null) {
			return 0;
		}
		float max = 0;
		for(Stroke stroke : strokes) {
			if(stroke.width > max) {
				max = stroke.width;
			}
		}
		return max;
	}

}
