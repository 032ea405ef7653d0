// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.math.vectors;

import jamJar.core.math.Quaternion;
import jamJar.core.math.matrices.Matrix4f;

import java.util.Objects;

/** Left-handed: +X right, +Y up, +Z forward. */
public class Vector3f extends Vector
{
	public static final Vector3f FRONT = new Vector3f(0, 0, 1);
	public static final Vector3f BACK = new Vector3f(0, 0, -1);
	public static final Vector3f LEFT = new Vector3f(-1, 0, 0);
	public static final Vector3f RIGHT = new Vector3f(1, 0, 0);

	private float m_x;
	private float m_y;
	private float m_z;

	public Vector3f()
	{
		this(0);
	}

	public Vector3f(float p_value)
	{
		this(p_value, p_value, p_value);
	}

	public Vector3f(float p_x, float p_y, float p_z)
	{
		m_x = p_x;
		m_y = p_y;
		m_z = p_z;
	}

	/** The first three components of the other. */
	public Vector3f(Vector p_other)
	{
		float[] l_values = p_other.GetValues();
		m_x = l_values[0];
		m_y = l_values[1];
		m_z = l_values[2];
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

	public void SetX(float p_x)
	{
		m_x = p_x;
	}

	public void SetY(float p_y)
	{
		m_y = p_y;
	}

	public void SetZ(float p_z)
	{
		m_z = p_z;
	}

	@Override
	public int GetDimensions()
	{
		return 3;
	}

	@Override
	public float[] GetValues()
	{
		return new float[] { m_x, m_y, m_z };
	}

	public Vector3f Add(Vector3f p_other)
	{
		return new Vector3f(m_x + p_other.m_x, m_y + p_other.m_y, m_z + p_other.m_z);
	}

	@Override
	public Vector3f Add(Vector p_other)
	{
		return Add(new Vector3f(p_other));
	}

	public Vector3f Add(float p_value)
	{
		return Add(new Vector3f(p_value));
	}

	public Vector3f Subtract(Vector3f p_other)
	{
		return new Vector3f(m_x - p_other.m_x, m_y - p_other.m_y, m_z - p_other.m_z);
	}

	@Override
	public Vector3f Subtract(Vector p_other)
	{
		return Subtract(new Vector3f(p_other));
	}

	public Vector3f Subtract(float p_value)
	{
		return Subtract(new Vector3f(p_value));
	}

	/** Component-wise. */
	public Vector3f Multiply(Vector3f p_other)
	{
		return new Vector3f(m_x * p_other.m_x, m_y * p_other.m_y, m_z * p_other.m_z);
	}

	public Vector3f Multiply(float p_value)
	{
		return new Vector3f(m_x * p_value, m_y * p_value, m_z * p_value);
	}

	public Vector3f Divide(float p_value)
	{
		return new Vector3f(m_x / p_value, m_y / p_value, m_z / p_value);
	}

	public float Length()
	{
		return (float) Math.sqrt(m_x * m_x + m_y * m_y + m_z * m_z);
	}

	@Override
	public Vector3f Normalize()
	{
		float l_length = Length();
		return l_length == 0 ? new Vector3f() : Divide(l_length);
	}

	/** this × other. */
	public Vector3f Cross(Vector3f p_other)
	{
		return new Vector3f(m_y * p_other.m_z - m_z * p_other.m_y, m_z * p_other.m_x - m_x * p_other.m_z, m_x * p_other.m_y - m_y * p_other.m_x);
	}

	/** Component-wise maximum. */
	public Vector3f Max(Vector3f p_other)
	{
		return new Vector3f(Math.max(m_x, p_other.m_x), Math.max(m_y, p_other.m_y), Math.max(m_z, p_other.m_z));
	}

	/** The largest component. */
	public float MaxAxis()
	{
		return Math.max(m_x, Math.max(m_y, m_z));
	}

	public Vector3f Lerp(Vector3f p_destination, float p_factor)
	{
		return Add(p_destination.Subtract(this).Multiply(p_factor));
	}

	/** Equals q.ToRotationMatrix() applied to this. */
	public Vector3f Rotate(Quaternion p_rotation)
	{
		return p_rotation.ToRotationMatrix().Transform(new Vector4f(this, 0)).GetXYZ();
	}

	/** The negation. */
	public Vector3f Invert()
	{
		return new Vector3f(-m_x, -m_y, -m_z);
	}

	public void Set(Vector3f p_other)
	{
		m_x = p_other.m_x;
		m_y = p_other.m_y;
		m_z = p_other.m_z;
	}

	public void AddEquals(Vector3f p_other)
	{
		Set(Add(p_other));
	}

	public void MultiplyEquals(Vector3f p_other)
	{
		Set(Multiply(p_other));
	}

	public boolean Equals(Vector3f p_other)
	{
		return m_x == p_other.m_x && m_y == p_other.m_y && m_z == p_other.m_z;
	}

	@Override
	public boolean equals(Object p_other)
	{
		return p_other instanceof Vector3f l_other && Equals(l_other);
	}

	/** Adding 0 turns -0 into 0, which Equals finds equal. */
	@Override
	public int hashCode()
	{
		return Objects.hash(m_x + 0f, m_y + 0f, m_z + 0f);
	}

	public Matrix4f ToPositionMatrix()
	{
		return new Matrix4f(new float[] { 1, 0, 0, m_x, 0, 1, 0, m_y, 0, 0, 1, m_z, 0, 0, 0, 1 });
	}

	public Matrix4f ToScaleMatrix()
	{
		return new Matrix4f(new float[] { m_x, 0, 0, 0, 0, m_y, 0, 0, 0, 0, m_z, 0, 0, 0, 0, 1 });
	}

	/** Reads (hue in degrees, saturation, lightness) and returns (red, green, blue) in [0, 1]. */
	public Vector3f ToRGB()
	{
		return new Vector3f(HSLChannel(0), HSLChannel(8), HSLChannel(4));
	}

	private float HSLChannel(int p_offset)
	{
		float l_k = ((p_offset + m_x / 30) % 12 + 12) % 12;
		return m_z - m_y * Math.min(m_z, 1 - m_z) * Math.max(-1, Math.min(1, Math.min(l_k - 3, 9 - l_k)));
	}
}
