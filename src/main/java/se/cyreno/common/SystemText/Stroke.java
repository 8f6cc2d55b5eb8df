/*
 * Outline width and color; each font's widest stroke pads the text block.
 */
package se.cyreno.common.SystemText;

public class Stroke {
	
	public float width;
	public Color color;
	
	public Stroke(float width, Color color) {
		this.width = width;
		this.color = color;
	}

}
