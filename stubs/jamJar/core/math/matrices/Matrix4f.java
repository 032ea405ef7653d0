// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.math.matrices;

import jamJar.core.math.vectors.Vector3f;
import jamJar.core.math.vectors.Vector4f;

/**
 * A 4x4 matrix for column vectors (M·v), translation in column 3, left-handed (+Z forward).
 * Multiply, Inverse and Transform return new objects; Init* set this one and return it.
 */
public class Matrix4f
{
	/** Row-major: [row * 4 + column]. */
	private final float[] m_values;

	/** The identity. */
	public Matrix4f()
	{
		m_values = new float[16];
		InitIdentity();
	}

	public Matrix4f(Matrix4f p_other)
	{
		this(p_other.m_values);
	}

	/** From 16 row-major values (copied). */
	public Matrix4f(float[] p_values)
	{
		m_values = p_values.clone();
	}

	private Matrix4f InitRows(float... p_values)
	{
		System.arraycopy(p_values, 0, m_values, 0, 16);
		return this;
	}

	public Matrix4f InitIdentity()
	{
		return InitRows(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);
	}

	/** Field of view in degrees; view-space +z maps to w, so z = near/far go to NDC -1/+1. */
	public Matrix4f InitPerspective(float p_fieldOfView, float p_aspectRatio, float p_zNear, float p_zFar)
	{
		float l_f = (float) (1 / Math.tan(Math.toRadians(p_fieldOfView) / 2));
		float l_range = p_zFar - p_zNear;
		return InitRows(l_f / p_aspectRatio, 0, 0, 0, 0, l_f, 0, 0, 0, 0, (p_zFar + p_zNear) / l_range, -2 * p_zFar * p_zNear / l_range, 0, 0, 1, 0);
	}

	/** Maps the box into [-1, 1] on every axis, near to -1. */
	public Matrix4f InitOrthographic(float p_left, float p_right, float p_bottom, float p_top, float p_near, float p_far)
	{
		float l_width = p_right - p_left;
		float l_height = p_top - p_bottom;
		float l_depth = p_far - p_near;
		return InitRows(2 / l_width, 0, 0, -(p_right + p_left) / l_width, 0, 2 / l_height, 0, -(p_top + p_bottom) / l_height, 0, 0, 2 / l_depth, -(p_far + p_near) / l_depth, 0, 0, 0, 1);
	}

	/** The rotation taking +Z to forward and +Y toward up: right, up and forward are its columns. */
	public Matrix4f InitRotation(Vector3f p_forward, Vector3f p_up)
	{
		Vector3f l_forward = p_forward.Normalize();
		Vector3f l_right = p_up.Cross(l_forward).Normalize();
		Vector3f l_up = l_forward.Cross(l_right);
		return InitRows(l_right.GetX(), l_up.GetX(), l_forward.GetX(), 0, l_right.GetY(), l_up.GetY(), l_forward.GetY(), 0, l_right.GetZ(), l_up.GetZ(), l_forward.GetZ(), 0, 0, 0, 0, 1);
	}

	/** this·other. */
	public Matrix4f Multiply(Matrix4f p_other)
	{
		float[] l_result = new float[16];
		for (int l_row = 0; l_row < 4; l_row++)
			for (int l_column = 0; l_column < 4; l_column++)
				for (int l_i = 0; l_i < 4; l_i++)
					l_result[l_row * 4 + l_column] += m_values[l_row * 4 + l_i] * p_other.m_values[l_i * 4 + l_column];
		return new Matrix4f(l_result);
	}

	/** Gauss-Jordan elimination with partial pivoting. */
	public Matrix4f Inverse()
	{
		double[][] l_rows = new double[4][8];
		for (int l_row = 0; l_row < 4; l_row++)
		{
			for (int l_column = 0; l_column < 4; l_column++)
				l_rows[l_row][l_column] = m_values[l_row * 4 + l_column];
			l_rows[l_row][4 + l_row] = 1;
		}
		for (int l_column = 0; l_column < 4; l_column++)
		{
			int l_pivot = l_column;
			for (int l_row = l_column + 1; l_row < 4; l_row++)
				if (Math.abs(l_rows[l_row][l_column]) > Math.abs(l_rows[l_pivot][l_column]))
					l_pivot = l_row;
			double[] l_pivotRow = l_rows[l_pivot];
			l_rows[l_pivot] = l_rows[l_column];
			l_rows[l_column] = l_pivotRow;
			double l_scale = l_pivotRow[l_column];
			for (int l_i = 0; l_i < 8; l_i++)
				l_pivotRow[l_i] /= l_scale;
			for (int l_row = 0; l_row < 4; l_row++)
			{
				double l_factor = l_rows[l_row][l_column];
				if (l_row != l_column)
					for (int l_i = 0; l_i < 8; l_i++)
						l_rows[l_row][l_i] -= l_factor * l_pivotRow[l_i];
			}
		}
		float[] l_result = new float[16];
		for (int l_i = 0; l_i < 16; l_i++)
			l_result[l_i] = (float) l_rows[l_i / 4][4 + l_i % 4];
		return new Matrix4f(l_result);
	}

	/** this·vector. */
	public Vector4f Transform(Vector4f p_vector)
	{
		float[] l_vector = p_vector.GetValues();
		float[] l_result = new float[4];
		for (int l_row = 0; l_row < 4; l_row++)
			for (int l_i = 0; l_i < 4; l_i++)
				l_result[l_row] += m_values[l_row * 4 + l_i] * l_vector[l_i];
		return new Vector4f(l_result[0], l_result[1], l_result[2], l_result[3]);
	}

	public int GetColumns()
	{
		return 4;
	}

	public int GetRows()
	{
		return 4;
	}

	/** Row-major copy, for upload with transpose = true. */
	public float[] ToFloatArray()
	{
		return m_values.clone();
	}
}
