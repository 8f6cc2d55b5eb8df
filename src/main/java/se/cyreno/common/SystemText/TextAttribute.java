package se.cyreno.common.SystemText;

/**
 * A run of numchars characters from pos, styled by puifonts[fontIdx]; filled by the engine.
 */
public class TextAttribute {

	public float fontIdx, pos, numchars;

	TextAttribute(float fontIdx, float pos, float numchars) {
		this.fontIdx = fontIdx;
		this.pos = pos;
		this.numchars = numchars;
	}

}
