/*
 * Stores a grid of floats indexed as [x][y], with x picking the column, filled with zeros, from an
 * array, or from bitmap luminance.
 */
package engine.rendering;

import jamJar.rendering.Bitmap;

public class HeightMap {

	private final float[][] m_heights;

	public HeightMap(int rows, int columns) {
		// Columns form the outer dimension, and every height starts at zero.
		m_heights = new float[columns][rows];
	}

	public HeightMap(float[][] heights) {
		m_heights = heights;
	}

	public HeightMap(Bitmap bitmap) {
		m_heights = new float[bitmap.GetWidth()][bitmap.GetHeight()];

		for (int x = 0; x < bitmap.GetWidth(); x++)
			for (int y = 0; y < bitmap.GetHeight(); y++) {
				float height = bitmap.GetPixel(x, y).GetLuminance();
				m_heights[x][y] = height;
			}
	}

	public int GetColumns() {
		return m_heights.length;
	}

	public int GetRows() {
		// Reads the first column, so a map with no columns throws here.
		return m_heights[0].length;
	}

	public float GetHeight(int x, int y) {
		return m_heights[x][y];
	}

}
