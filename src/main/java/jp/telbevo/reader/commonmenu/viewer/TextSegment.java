/*
 * Holds a run of text together with the paint, font size, letter and line spacing, typeface, bold
 * flag and justification used to draw it; every field except width is final. The constructor
 * copies the character array and the Paint, so later edits to the caller's array or paint do not
 * reach the segment, while the Typeface is stored by reference.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class TextSegment
{
	public TextSegment(int start, int end, char[] text, Paint paint, int width, boolean justified, int fontSize, float letterSpacing, float lineSpacing, Typeface typeface, boolean bold)
	{
		this.start = start;
		this.end = end;
		// clone throws NullPointerException when text is null, so a segment cannot be built
		// without a character array.
		this.text = ((char[])text.clone());
		this.paint = new Paint(paint);
		this.width = width;
		this.justified = justified;
		this.fontSize = fontSize;
		this.letterSpacing = letterSpacing;
		this.lineSpacing = lineSpacing;
		this.typeface = typeface;
		this.bold = bold;
	}

	public final int start;
	public final int end;
	public final char[] text;
	public final Paint paint;
	public int width;
	public final boolean justified;
	public final int fontSize;
	public final float letterSpacing;
	public final float lineSpacing;
	public final Typeface typeface;
	public final boolean bold;
}
