/*
 * Parses a text font descriptor into per-character atlas rectangles, offsets and advances plus a
 * line height, and pairs it with the atlas bitmap. Only lines starting with "common" or "char id"
 * are read. Fields are key=value tokens read by their position, not by their key.
 */
package engine.rendering;

import engine.core.StringUtils;

import jamJar.core.dataStructures.maps.HashMap;
import jamJar.core.math.Rectangle;
import jamJar.rendering.Bitmap;

public class TextAtlas {

	private final String m_fileName;
	private int m_lineHeight;
	private final HashMap<Character, CharDisplayInfo> m_charsInfo;
	private final Bitmap m_atlas;

	public TextAtlas(String name, Bitmap atlas, String data) {
		m_fileName = name;

		m_charsInfo = new HashMap<Character, CharDisplayInfo>();
		String[] lines = data.split("\n");

		for (String line : lines) {
			if (line.startsWith("common")) {
				String[] tokens = line.split(" ");
				// Splits on single spaces without dropping empty tokens, so the line height has to
				// be the second token, exactly one space after "common".
				m_lineHeight = ParseTokenValue(tokens[1]);
			}

			if (line.startsWith("char id")) {
				// Empty tokens from repeated spaces are removed, and tokens 1 to 8 are then taken
				// as id, x, y, width, height, x offset, y offset and advance, in that fixed order.
				String[] tokens = StringUtils.RemoveEmptyStrings(line.split(" "));

				char id = (char)ParseTokenValue(tokens[1]);
				int x = ParseTokenValue(tokens[2]);
				int y = ParseTokenValue(tokens[3]);
				int width = ParseTokenValue(tokens[4]);
				int height = ParseTokenValue(tokens[5]);
				int xOffset = ParseTokenValue(tokens[6]);
				int yOffset = ParseTokenValue(tokens[7]);
				int xAdvance = ParseTokenValue(tokens[8]);

				m_charsInfo.Place(id, new CharDisplayInfo(new Rectangle(x, y, width, height), xOffset, yOffset, xAdvance));
			}
		}

		m_atlas = atlas;
	}

	public String GetFileName() {
		return m_fileName;
	}

	public int GetLineHeight() {
		return m_lineHeight;
	}

	public Bitmap GetAtlas() {
		return m_atlas;
	}

	public CharDisplayInfo GetDisplayInfo(char c) {
		return m_charsInfo.Get(c);
	}

	/**
	 * Returns the integer after the first '=', so "x=12" gives 12. A token without '=' throws an
	 * index error, and a non-integer value throws NumberFormatException.
	 */
	private int ParseTokenValue(String token) {
		String[] tokens = token.split("=");

		return Integer.parseInt(tokens[1]);
	}

	public static class CharDisplayInfo {

		private final Rectangle m_bounds;
		private final int m_xOffset;
		private final int m_yOffset;
		private final int m_cursorAdvance;

		public CharDisplayInfo(Rectangle bounds, int xOffset, int yOffset, int cursorAdvance) {
			m_bounds = bounds;
			m_xOffset = xOffset;
			m_yOffset = yOffset;
			m_cursorAdvance = cursorAdvance;
		}

		public Rectangle GetBounds() {
			return m_bounds;
		}

		public int GetXOffset() {
			return m_xOffset;
		}

		public int GetYOffset() {
			return m_yOffset;
		}

		public int GetCursorAdvance() {
			return m_cursorAdvance;
		}

	}

}
