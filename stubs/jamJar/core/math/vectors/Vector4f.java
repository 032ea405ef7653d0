// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.math.vectors;

public class Vector4f extends Vector
{
	private final float m_x;
	private final float m_y;
	private final float m_z;
	private final float m_w;

	public Vector4f()
	{
		this(0, 0, 0, 0);
	}

	public Vector4f(float p_x, float p_y, float p_z, float p_w)
	{
		m_x = p_x;
		m_y = p_y;
		m_z = p_z;
		m_w = p_w;
	}

	public Vector4f(Vector2f p_xy, float p_z, float p_w)
	{
		this(p_xy.GetX(), p_xy.GetY(), p_z, p_w);
	}

	public Vector4f(Vector3f p_xyz, float p_w)
	{
		this(p_xyz.GetX(), p_xyz.GetY(), p_xyz.GetZ(), p_w);
	}

	public float GetX()
	{
		return m_x;
	}

	public float GetY()
	{
		return m_y;
	}

	public float GetZ()
	{
		return m_z;
	}

	public float GetW()
	{
		return m_w;
	}

	public Vector2f GetXY()
	{
		return new Vector2f(m_x, m_y);
	}

	public Vector3f GetXYZ()
	{
		return new Vector3f(m_x, m_y, m_z);
	}

	@Override
	public int GetDimensions()
	{
		return 4;
	}

	@Override
	public float[] GetValues()
	{
		return new float[] { m_x, m_y, m_z, m_w };
	}

	@Override
	public Vector4f Add(Vector p_other)
	{
		float[] l_other = p_other.GetValues();
		return new Vector4f(m_x + l_other[0], m_y + l_other[1], m_z + l_other[2], m_w + l_other[3]);
	}

	@Override
	public Vector4f Subtract(Vector p_other)
	{
		float[] l_other = p_other.GetValues();
		return new Vector4f(m_x - l_other[0], m_y - l_other[1], m_z - l_other[2], m_w - l_other[3]);
	}

	@Override
	public Vector4f Normalize()
	{
		float l_length = (float) Math.sqrt(m_x * m_x + m_y * m_y + m_z * m_z + m_w * m_w);
		return l_length == 0 ? this : new Vector4f(m_x / l_length, m_y / l_length, m_z / l_length, m_w / l_length);
	}
}
