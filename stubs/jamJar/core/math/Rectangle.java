// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.math;

import jamJar.core.math.vectors.Vector2f;

/** Left and top at (x, y), y growing downward. */
public class Rectangle
{
	private Vector2f m_position;
	private Vector2f m_size;

	public Rectangle(float p_x, float p_y, float p_width, float p_height)
	{
		m_position = new Vector2f(p_x, p_y);
		m_size = new Vector2f(p_width, p_height);
	}

	public float GetLeft()
	{
		return m_position.GetX();
	}

	public float GetTop()
	{
		return m_position.GetY();
	}

	public float GetWidth()
	{
		return m_size.GetX();
	}

	public float GetHeight()
	{
		return m_size.GetY();
	}

	public Vector2f GetPosition()
	{
		return m_position;
	}

	public Vector2f GetSize()
	{
		return m_size;
	}

	public void SetPosition(Vector2f p_position)
	{
		m_position = new Vector2f(p_position);
	}

	public void SetSize(Vector2f p_size)
	{
		m_size = new Vector2f(p_size);
	}
}
