/*
 * Marks numchars characters, starting at pos, as using the font at index fontIdx.
 */
package se.cyreno.common.SystemText;

public class TextAttribute
{
	public long fontIdx;
	public long pos;
	public long numchars;

	TextAttribute(long fontIdx, long pos, long numchars)
	{
		this.fontIdx = fontIdx;
		this.pos = pos;
		this.numchars = numchars;
	}
}
