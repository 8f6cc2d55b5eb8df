/*
 * Text shadow settings; blur and offset are divided by the render scale when used.
 */
package se.cyreno.common.SystemText;

public class Shadow {
	
	public float blur = 1, offset_x = 1, offset_y = 1;
	public Color color;
	
	public Shadow(float blur, float offset_x, float offset_y, Color color) {
		this.blur = blur;
		this.offset_x = offset_x;
		this.offset_y = offset_y;
		this.color = color;
	}

}
