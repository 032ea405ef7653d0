// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.math.vectors;

public class Vector2f extends Vector
{
	private float m_x;
	private float m_y;

	public Vector2f()
	{
		this(0);
	}

	public Vector2f(float p_value)
	{
		this(p_value, p_value);
	}

	public Vector2f(float p_x, float p_y)
	{
		m_x = p_x;
		m_y = p_y;
	}

	/** The first two components of the other. */
	public Vector2f(Vector p_other)
	{
		float[] l_values = p_other.GetValues();
		m_x = l_values[0];
		m_y = l_values[1];
	}

	public float GetX()
	{
		return m_x;
	}

	public float GetY()
	{
		return m_y;
	}

	@Override
	public int GetDimensions()
	{
		return 2;
	}

	@Override
	public float[] GetValues()
	{
		return new float[] { m_x, m_y };
	}

	@Override
	public Vector2f Add(Vector p_other)
	{
		Vector2f l_other = new Vector2f(p_other);
		return new Vector2f(m_x + l_other.m_x, m_y + l_other.m_y);
	}

	@Override
	public Vector2f Subtract(Vector p_other)
	{
		Vector2f l_other = new Vector2f(p_other);
		return new Vector2f(m_x - l_other.m_x, m_y - l_other.m_y);
	}

	/** Component-wise. */
	public Vector2f Multiply(Vector2f p_other)
	{
		return new Vector2f(m_x * p_other.m_x, m_y * p_other.m_y);
	}

	public Vector2f Divide(float p_value)
	{
		return new Vector2f(m_x / p_value, m_y / p_value);
	}

	@Override
	public Vector2f Normalize()
	{
		float l_length = (float) Math.sqrt(m_x * m_x + m_y * m_y);
		return l_length == 0 ? new Vector2f() : Divide(l_length);
	}

	public void AddEquals(Vector2f p_other)
	{
		m_x += p_other.m_x;
		m_y += p_other.m_y;
	}

	public boolean Equals(Vector2f p_other)
	{
		return m_x == p_other.m_x && m_y == p_other.m_y;
	}
}
