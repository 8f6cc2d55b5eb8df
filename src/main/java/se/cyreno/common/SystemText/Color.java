/*
 * Holds a colour as four floats and packs it into an Android ARGB int, scaling each component by
 * 255.
 */
package se.cyreno.common.SystemText;

/**
 * Components run 0..1.
 */
public class Color {

	public float r, g, b, a;

	public Color(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	/**
	 * Components are truncated, so 0.5 becomes 127.
	 */
	public int argb() {
		return android.graphics.Color.argb((int)(a * 255f), (int)(r * 255f), (int)(g * 255f), (int)(b * 255f));
	}

}
