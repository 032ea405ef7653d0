// Stands in for the jamJar library; written from the engine's calls.
package jamJar.rendering;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/** An image file (png, jpg, bmp, ...) decoded by javax.imageio; rows run top to bottom. */
public class Bitmap
{
	private final int m_width;
	private final int m_height;
	/** Packed ARGB, row by row from the top. */
	private final int[] m_pixels;

	public Bitmap(String p_filePath)
	{
		BufferedImage l_image;
		try
		{
			l_image = ImageIO.read(new File(p_filePath));
		}
		catch (IOException l_exception)
		{
			throw new UncheckedIOException("Cannot read image " + p_filePath, l_exception);
		}
		if (l_image == null)
			throw new IllegalArgumentException("Unsupported image format: " + p_filePath);
		m_width = l_image.getWidth();
		m_height = l_image.getHeight();
		m_pixels = l_image.getRGB(0, 0, m_width, m_height, null, 0, m_width);
	}

	public int GetWidth()
	{
		return m_width;
	}

	public int GetHeight()
	{
		return m_height;
	}

	/** Four bytes per pixel: red, green, blue, alpha. */
	public byte[] ToRGBAByteArray()
	{
		byte[] l_result = new byte[m_pixels.length * 4];
		for (int l_i = 0; l_i < m_pixels.length; l_i++)
		{
			int l_pixel = m_pixels[l_i];
			l_result[l_i * 4] = (byte) (l_pixel >> 16);
			l_result[l_i * 4 + 1] = (byte) (l_pixel >> 8);
			l_result[l_i * 4 + 2] = (byte) l_pixel;
			l_result[l_i * 4 + 3] = (byte) (l_pixel >> 24);
		}
		return l_result;
	}

	/** The pixel at column x, row y (0 = top). */
	public Pixel GetPixel(int p_x, int p_y)
	{
		return new Pixel(m_pixels[p_y * m_width + p_x]);
	}

	public static class Pixel
	{
		private final int m_argb;

		private Pixel(int p_argb)
		{
			m_argb = p_argb;
		}

		/** Relative luminance of the colour, in [0, 1]. */
		public float GetLuminance()
		{
			return (0.2126f * (m_argb >> 16 & 0xFF) + 0.7152f * (m_argb >> 8 & 0xFF) + 0.0722f * (m_argb & 0xFF)) / 255;
		}
	}
}
