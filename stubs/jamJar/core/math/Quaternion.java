// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.math;

import jamJar.core.math.matrices.Matrix4f;
import jamJar.core.math.vectors.Vector3f;

import java.util.Objects;

/** A rotation (x, y, z, w); angles in degrees. Only Set changes the object. */
public class Quaternion
{
	private float m_x;
	private float m_y;
	private float m_z;
	private float m_w;

	/** No rotation. */
	public Quaternion()
	{
		this(0, 0, 0, 1);
	}

	private Quaternion(float p_x, float p_y, float p_z, float p_w)
	{
		m_x = p_x;
		m_y = p_y;
		m_z = p_z;
		m_w = p_w;
	}

	public Quaternion(Quaternion p_other)
	{
		Set(p_other);
	}

	/** Turns by the angle about the unit axis; positive turns +Z toward +X about +Y. */
	public Quaternion(Vector3f p_axis, float p_angle)
	{
		double l_half = java.lang.Math.toRadians(p_angle) / 2;
		float l_sin = (float) java.lang.Math.sin(l_half);
		m_x = p_axis.GetX() * l_sin;
		m_y = p_axis.GetY() * l_sin;
		m_z = p_axis.GetZ() * l_sin;
		m_w = (float) java.lang.Math.cos(l_half);
	}

	/** (pitch about X, yaw about Y, roll about Z): roll first, then pitch, then yaw. */
	public Quaternion(Vector3f p_eulerAngles)
	{
		Set(new Quaternion(new Vector3f(0, 1, 0), p_eulerAngles.GetY()).Multiply(new Quaternion(Vector3f.RIGHT, p_eulerAngles.GetX())).Multiply(new Quaternion(Vector3f.FRONT, p_eulerAngles.GetZ())));
	}

	/** From the rotation part of the matrix. */
	public Quaternion(Matrix4f p_rotation)
	{
		float[] l_m = p_rotation.ToFloatArray();
		float l_trace = l_m[0] + l_m[5] + l_m[10];
		if (l_trace > 0)
		{
			float l_s = 2 * (float) java.lang.Math.sqrt(l_trace + 1);
			Set(new Quaternion((l_m[9] - l_m[6]) / l_s, (l_m[2] - l_m[8]) / l_s, (l_m[4] - l_m[1]) / l_s, l_s / 4));
		}
		else if (l_m[0] > l_m[5] && l_m[0] > l_m[10])
		{
			float l_s = 2 * (float) java.lang.Math.sqrt(1 + l_m[0] - l_m[5] - l_m[10]);
			Set(new Quaternion(l_s / 4, (l_m[1] + l_m[4]) / l_s, (l_m[2] + l_m[8]) / l_s, (l_m[9] - l_m[6]) / l_s));
		}
		else if (l_m[5] > l_m[10])
		{
			float l_s = 2 * (float) java.lang.Math.sqrt(1 + l_m[5] - l_m[0] - l_m[10]);
			Set(new Quaternion((l_m[1] + l_m[4]) / l_s, l_s / 4, (l_m[6] + l_m[9]) / l_s, (l_m[2] - l_m[8]) / l_s));
		}
		else
		{
			float l_s = 2 * (float) java.lang.Math.sqrt(1 + l_m[10] - l_m[0] - l_m[5]);
			Set(new Quaternion((l_m[2] + l_m[8]) / l_s, (l_m[6] + l_m[9]) / l_s, l_s / 4, (l_m[4] - l_m[1]) / l_s));
		}
		Set(Normalized());
	}

	/** The matrix M with M·v == v.Rotate(this). */
	public Matrix4f ToRotationMatrix()
	{
		float l_xx = m_x * m_x, l_yy = m_y * m_y, l_zz = m_z * m_z;
		float l_xy = m_x * m_y, l_xz = m_x * m_z, l_yz = m_y * m_z;
		float l_wx = m_w * m_x, l_wy = m_w * m_y, l_wz = m_w * m_z;
		return new Matrix4f(new float[] {
			1 - 2 * (l_yy + l_zz), 2 * (l_xy - l_wz), 2 * (l_xz + l_wy), 0,
			2 * (l_xy + l_wz), 1 - 2 * (l_xx + l_zz), 2 * (l_yz - l_wx), 0,
			2 * (l_xz - l_wy), 2 * (l_yz + l_wx), 1 - 2 * (l_xx + l_yy), 0,
			0, 0, 0, 1 });
	}

	public Quaternion Conjugate()
	{
		return new Quaternion(-m_x, -m_y, -m_z, m_w);
	}

	/** The Hamilton product this·other: other's rotation is applied first. */
	public Quaternion Multiply(Quaternion p_other)
	{
		return new Quaternion(
			m_w * p_other.m_x + m_x * p_other.m_w + m_y * p_other.m_z - m_z * p_other.m_y,
			m_w * p_other.m_y - m_x * p_other.m_z + m_y * p_other.m_w + m_z * p_other.m_x,
			m_w * p_other.m_z + m_x * p_other.m_y - m_y * p_other.m_x + m_z * p_other.m_w,
			m_w * p_other.m_w - m_x * p_other.m_x - m_y * p_other.m_y - m_z * p_other.m_z);
	}

	/** This rotation followed by the given one (in world space), normalized. */
	public Quaternion Turn(Quaternion p_rotation)
	{
		return p_rotation.Multiply(this).Normalized();
	}

	/** Normalized lerp; with shortest, the destination is negated when that is nearer. */
	public Quaternion Nlerp(Quaternion p_destination, float p_factor, boolean p_shortest)
	{
		float l_sign = p_shortest && m_x * p_destination.m_x + m_y * p_destination.m_y + m_z * p_destination.m_z + m_w * p_destination.m_w < 0 ? -1 : 1;
		return new Quaternion(
			m_x + (l_sign * p_destination.m_x - m_x) * p_factor,
			m_y + (l_sign * p_destination.m_y - m_y) * p_factor,
			m_z + (l_sign * p_destination.m_z - m_z) * p_factor,
			m_w + (l_sign * p_destination.m_w - m_w) * p_factor).Normalized();
	}

	private Quaternion Normalized()
	{
		float l_length = (float) java.lang.Math.sqrt(m_x * m_x + m_y * m_y + m_z * m_z + m_w * m_w);
		return new Quaternion(m_x / l_length, m_y / l_length, m_z / l_length, m_w / l_length);
	}

	public void Set(Quaternion p_other)
	{
		m_x = p_other.m_x;
		m_y = p_other.m_y;
		m_z = p_other.m_z;
		m_w = p_other.m_w;
	}

	/** The local +Y axis, rotated. */
	public Vector3f GetTop()
	{
		return new Vector3f(0, 1, 0).Rotate(this);
	}

	/** The local +X axis, rotated. */
	public Vector3f GetRight()
	{
		return Vector3f.RIGHT.Rotate(this);
	}

	public boolean Equals(Quaternion p_other)
	{
		return m_x == p_other.m_x && m_y == p_other.m_y && m_z == p_other.m_z && m_w == p_other.m_w;
	}

	@Override
	public boolean equals(Object p_other)
	{
		return p_other instanceof Quaternion l_other && Equals(l_other);
	}

	/** Adding 0 turns -0 into 0, which Equals finds equal. */
	@Override
	public int hashCode()
	{
		return Objects.hash(m_x + 0f, m_y + 0f, m_z + 0f, m_w + 0f);
	}
}
