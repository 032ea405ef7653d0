/*
 * Groups a vertex's attribute vectors and totals their component count once, at construction.
 */
package engine.rendering;

import jamJar.core.math.vectors.Vector;

public class Vertex {

	private final Vector[] m_vectors;
	private int m_size;

	public Vertex(Vector ... vectors) {
		m_vectors = vectors;

		for (Vector vector : vectors)
			m_size += vector.GetDimensions();
	}

	public Vector[] GetVectors() {
		return m_vectors;
	}

	public int GetSize() {
		return m_size;
	}

	public Vector GetVector(int index) {
		return m_vectors[index];
	}

	public void SetVector(int index, Vector vector) {
		// The size is not recomputed, so a replacement with a different dimension leaves GetSize
		// unchanged.
		m_vectors[index] = vector;
	}

}
