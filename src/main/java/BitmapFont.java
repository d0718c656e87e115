import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A bitmap font cut from a glyph strip "/imageId.png": one cell per character of the charset, side
 * by side in charset order, all as wide as the image width / charset length. A palette recolours the
 * glyphs (their ink is palette entry 1). The dataId names no resource and is not read.
 * Text is laid out in lines: '\n' and the game's hard break '\u00b6' end a line, and wrapText puts '\n'
 * where it breaks. A character the font lacks (the space) advances (spaceWidth >> 1) + advance.
 */
final class BitmapFont {
	private static final char HARD_BREAK = '\u00b6';

	int lineHeight; // pixels from one line to the next
	int lineWidth; // the usual wrap width
	int advance; // extra pixels after each character
	int spaceWidth;
	int[][] charWidths; // [0][glyph] width, [1][glyph] x of the glyph in the strip
	private Image image;
	private String charset;
	private int cellHeight;

	BitmapFont(int imageId, int dataId, String charset, int spacing) {
		this(GameScreen2.loadImage(imageId), charset, spacing);
	}

	BitmapFont(int imageId, int dataId, String charset, int spacing, int[] palette) {
		this(GameScreen2.loadTintedImage(imageId, palette), charset, spacing);
	}

	private BitmapFont(Image strip, String chars, int spacing) {
		image = strip;
		charset = chars;
		advance = spacing;
		int count = chars.length();
		// Integer division, so every cell is equally wide. A 100-pixel strip with 12 characters
		// gives cells of 8, and the last 4 pixels are never drawn. A null image or an empty
		// charset gives 0.
		int cellWidth = strip != null && count > 0 ? strip.getWidth() / count : 0;
		cellHeight = strip != null ? strip.getHeight() : 0;
		lineHeight = cellHeight;
		lineWidth = 154;
		// Twice the cell, so a missing character moves one cell plus advance. A cell of 8 gives
		// spaceWidth 16 and a step of 8 + advance.
		spaceWidth = cellWidth << 1;
		charWidths = new int[2][count];
		for (int i = 0; i < count; i++) {
			charWidths[0][i] = cellWidth;
			charWidths[1][i] = i * cellWidth;
		}
	}

	// Index of c in the charset (a missing lower-case letter falls back to its capital), or -1.
	final int glyphIndex(char c) {
		int index = charset.indexOf(c);
		if (index < 0 && Character.isLowerCase(c))
			index = charset.indexOf(Character.toUpperCase(c));
		return index;
	}

	private int charAdvance(char c) {
		int index = glyphIndex(c);
		return (index < 0 ? spaceWidth >> 1 : charWidths[0][index]) + advance;
	}

	private static boolean isBreak(char c) {
		return c == '\n' || c == HARD_BREAK;
	}

	final int measureText(String text) {
		return text == null ? 0 : measureWidth(text.toCharArray(), 0);
	}

	// Width of the widest line of text from offset on.
	final int measureWidth(char[] text, int offset) {
		int widest = 0;
		int width = 0;
		for (int i = offset; i < text.length; i++) {
			if (isBreak(text[i])) {
				// A break starts a new line; only the widest line counts.
				width = 0;
			} else {
				width += charAdvance(text[i]);
				if (width > widest)
					widest = width;
			}
		}
		return widest;
	}

	final int measureHeight(char[] text) {
		// Empty text has no lines. Otherwise n breaks make n + 1 lines, so a trailing break adds a
		// blank line.
		if (text.length == 0)
			return 0;
		int lines = 1;
		for (int i = 0; i < text.length; i++) {
			if (isBreak(text[i]))
				lines++;
		}
		return lines * lineHeight;
	}

	// The text with '\n' at its hard breaks and in place of the spaces (or inside the words) where
	// a line would grow wider than width.
	final char[] wrapText(String text, int width) {
		if (text == null)
			return new char[0];
		StringBuffer out = new StringBuffer(text.length() + 8);
		int used = 0; // width of the current line
		int space = -1; // index in out of the last space on the current line
		int afterSpace = 0; // width of the current line up to and including that space
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (isBreak(c)) {
				out.append('\n');
				used = 0;
				space = -1;
				continue;
			}
			int charWidth = charAdvance(c);
			// A space never breaks a line, so trailing spaces may overhang width. used > 0 lets a
			// character wider than width sit alone on a line instead of looping for ever.
			while (c != ' ' && used > 0 && used + charWidth > width) {
				if (space >= 0) {
					out.setCharAt(space, '\n');
					// Only the part after the space moves down. With used 150 and afterSpace 100,
					// the new line starts at 50.
					used -= afterSpace;
					space = -1;
				} else {
					// There is no space on this line, so the word is cut here.
					out.append('\n');
					used = 0;
				}
			}
			if (c == ' ') {
				space = out.length();
				afterSpace = used + charWidth;
			}
			out.append(c);
			used += charWidth;
		}
		return out.toString().toCharArray();
	}

	// Draws text (null draws nothing) as drawChars does.
	final void drawText(Graphics g, String text, int x, int y, int anchor) {
		if (text != null)
			drawChars(g, text.toCharArray(), x, y, anchor);
	}

	// Draws a block of lines: each line placed by the horizontal part of the MIDP anchor, the block by
	// its vertical part (TOP, VCENTER, or BOTTOM/BASELINE).
	final void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
		if (text == null || image == null)
			return;
		if ((anchor & Graphics.VCENTER) != 0)
			y -= measureHeight(text) >> 1;
		else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
			y -= measureHeight(text);
		int start = 0;
		// <= runs once more after a trailing break, and once for empty text. This keeps the lines
		// drawn in step with measureHeight.
		while (start <= text.length) {
			int end = start;
			while (end < text.length && !isBreak(text[end]))
				end++;
			int left = x;
			if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
				int width = 0;
				for (int i = start; i < end; i++)
					width += charAdvance(text[i]);
				// With both HCENTER and RIGHT set, HCENTER wins.
				left -= (anchor & Graphics.HCENTER) != 0 ? width >> 1 : width;
			}
			for (int i = start; i < end; i++) {
				int index = glyphIndex(text[i]);
				// Skipped glyphs still advance the pen below.
				if (index >= 0 && charWidths[0][index] > 0) {
					g.drawRegion(image, charWidths[1][index], 0, charWidths[0][index], cellHeight, Sprite.TRANS_NONE, left, y,
							Graphics.TOP | Graphics.LEFT);
				}
				left += charAdvance(text[i]);
			}
			y += lineHeight;
			start = end + 1;
		}
	}
}
