/**
 * Draws and measures text from one glyph strip. The constructor builds a lookup from character
 * codes 0 to 254 to glyph positions and gives each glyph its x offset in the strip as the running
 * sum of earlier advances. Drawing clips each glyph out of the strip at that offset, or draws one
 * frame per glyph when prerendered. Measuring and wrapping use the same advance-minus-spacing
 * rule, so setSpacing changes both layout and drawn width.
 */
public final class BitmapFont
{
	/**
	 * Index into advances for each character code, or -1 when there is no glyph; codes 255 and
	 * above are also treated as missing.
	 */
	private int glyphIndex[];
	private byte advances[];
	private short offsets[];
	private byte height;
	private short firstFrame;
	private boolean prerendered;

	public BitmapFont(short firstFrame, byte advances[], byte height, char glyphs[])
	{
		glyphIndex = new int[255];

		this.firstFrame = firstFrame;
		this.advances = advances;
		this.height = height;

		offsets = new short[advances.length];
		// Running sum, e.g. advances {5, 3, 4} give offsets {0, 5, 8}.
		for (int i = 1; i < advances.length; i++)
			offsets[i] += offsets[i - 1] + advances[i - 1];

		for (int i = 0; i < glyphIndex.length; i++)
		{
			glyphIndex[i] = -1;
			// Linear scan where the first match wins, so a character listed twice uses its first
			// glyph.
			for (int j = 0; j < glyphs.length; j++)
			{
				if (i == glyphs[j])
				{
					glyphIndex[i] = j;
					break;
				}
			}
		}
	}

	public final void drawText(Canvas canvas, int x, int y, String text)
	{ drawChars(canvas, x, y, text.toCharArray(), 0, text.length()); }

	public final void drawChars(Canvas canvas, int x, int y, char chars[], int i, int n)
	{
		canvas.resetClip();

		for (int j = i; j < i + n; j++)
		{
			// Characters without a glyph draw nothing and don't move the pen.
			if (chars[j] < glyphIndex.length && glyphIndex[chars[j]] != -1)
			{
				if (prerendered)
					canvas.drawFrame(firstFrame + glyphIndex[chars[j]], x, y);
				else
					canvas.drawRegion(firstFrame, x, y, advances[glyphIndex[chars[j]]], height, -offsets[glyphIndex[chars[j]]], 0);

				// Each glyph subtracts spacing, so positive spacing tightens the text.
				x += advances[glyphIndex[chars[j]]] - spacing;
			}
		}

		canvas.resetClip();
	}

	public final void drawTextAligned(Canvas canvas, int x, int y, String text, byte align)
	{ drawCharsAligned(canvas, x, y, text.toCharArray(), 0, text.length(), align); }

	// align: 1 centres the text on x, 2 right-aligns it to x
	public final void drawCharsAligned(Canvas canvas, int x, int y, char chars[], int i, int n, byte align)
	{
		switch (align)
		{
			case 2:
				// Right alignment ends the text at x; centring subtracts half, e.g. width 40 at x
				// 100 starts at 80.
				x -= measureRange(chars, i, n);
				break;

			case 1:
				x -= measureRange(chars, i, n) / 2;
				break;
		}

		drawChars(canvas, x, y, chars, i, n);
	}

	public final int charAdvance(char ch)
	{ return ch < glyphIndex.length && glyphIndex[ch] != -1? advances[glyphIndex[ch]] : 0; }

	public final int measureChars(char chars[])
	{ return measureRange(chars, 0, chars.length); }

	public final int measureRange(char chars[], int i, int n)
	{
		int width = 0;

		for (int j = i; j < n + i; j++)
		{
			int adv;
			if ((adv = charAdvance(chars[j])) != -1)
				width += adv;
		}

		// Only gaps between characters lose spacing, e.g. advances 5, 3, 4 with spacing 1 give 12
		// - 2 = 10.
		if (n > 0)
			width -= (n - 1) * spacing;

		return width;
	}

	public final int measureText(String text)
	{ return measureChars(text.toCharArray()); }

	public final int getHeight()
	{ return height; }

	/**
	 * Writes spaces over newlines in the caller's array and records each line's end index; a line
	 * broken at a space keeps that space at its end.
	 */
	public final String[] wrapLines(char text[], int lineWidth)
	{
		int breaks[] = new int[text.length];
		int breakIndex = 0;
		int i = 0;

		while (i < text.length)
		{
			int lineStart = i;
			int width = 0;
			int lastSpace = 0;

			int j;
			for (j = i; j < text.length; j++)
			{
				if (text[j] == '\n')
				{
					text[j] = ' ';
					breaks[breakIndex++] = j + 1;
					i = j + 1;
					break;
				}

				// Uses the same per-character width as drawChars, so wrapped lines fit as drawn.
				width += charAdvance(text[j]) - spacing;

				if (width > lineWidth)
				{
					// Breaks after the last space when one lies in this line; otherwise the word
					// is cut at the character that overflowed, or after it when it alone overflows.
					if (lastSpace > lineStart)
					{
						i = lastSpace + 1;
						breaks[breakIndex++] = i;
					}
					else
					{
						i = j > lineStart ? j : j + 1;
						breaks[breakIndex++] = i;
					}

					break;
				}
				else if (text[j] == ' ')
					lastSpace = j;
			}

			if (j == text.length)
				break;
		}

		// Appends the remaining text as the last line when no break ended exactly at the end.
		if (i != text.length)
			breaks[breakIndex++] = text.length;

		String lines[] = new String[breakIndex];
		int start = 0;

		for (int j = 0; j < breakIndex; j++)
		{
			int end = breaks[j];
			lines[j] = new String(text, start, end - start);
			start = end;
		}

		return lines;
	}

	private int spacing;

	public final void setSpacing(int spacing)
	{ this.spacing = spacing; }
}
