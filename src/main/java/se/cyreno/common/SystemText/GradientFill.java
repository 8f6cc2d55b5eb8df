/*
 * Holds the two end colors of a vertical gradient fill.
 */
package se.cyreno.common.SystemText;

public class GradientFill {
	
	public Color c0,c1;
	
	GradientFill(Color c0, Color c1) {
		this.c0 = c0;
		this.c1 = c1;
	}

}
