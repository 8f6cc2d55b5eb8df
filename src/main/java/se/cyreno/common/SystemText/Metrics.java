/*
 * Holds one text block's laid-out size, placement, layout and draw passes, filled by
 * Renderer.setupMetrics and read by Renderer.renderToBuffer.
 */
package se.cyreno.common.SystemText;

import android.text.StaticLayout;

import java.util.Set;
import java.util.TreeSet;

public class Metrics {
	
	public float dim_w = 0, dim_h = 0;
	public float origin_x = 0, origin_y = 0;
	public int numLines = 0;
	public String text;
	public boolean active = true, rotated = false;
	SystemTextFont puifonts[];
	/**
	 * Shift applied before drawing so strokes reaching left of or below the glyphs stay inside the
	 * block.
	 */
	float offset_x = 0, offset_y = 0;
	Set<Integer> neededDrawModes = new TreeSet<Integer>();
	StaticLayout shadow_layer = null;
	StaticLayout layout = null;
	float maxShadowOffsetX = 0;
	float maxShadowOffsetY = 0;
	
	public class DrawLayer
	{
		StaticLayout layout;
		public float extra_offset_x = 0;
		public float extra_offset_y = 0;
		public int active_attribute = 0;
	}
}
