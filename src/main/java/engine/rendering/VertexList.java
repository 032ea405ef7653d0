/*
 * Holds an ordered list of vertices and derives mesh data from them: layout queries, per-vertex
 * normals and tangents from triangle indices, and an interleaved float array. Layout queries read
 * vertex 0 only, so the list must be non-empty and every vertex must share its vector count and
 * dimensions. The generators add into the existing normal or tangent vectors and then normalize
 * every vertex.
 */
package engine.rendering;

import jamJar.core.Array;
import jamJar.core.dataStructures.lists.ArrayList;
import jamJar.core.math.vectors.Vector;
import jamJar.core.math.vectors.Vector2f;
import jamJar.core.math.vectors.Vector3f;

public class VertexList {

	private final ArrayList<Vertex> m_vertices;

	public VertexList() {
		m_vertices = new ArrayList<Vertex>();
	}

	public VertexList(Vertex ... vertices) {
		m_vertices = new ArrayList<Vertex>(vertices);
	}

	public void AddVertex(Vertex vertex) {
		m_vertices.Add(vertex);
	}

	public void AddVertexRange(Vertex ... vertices) {
		m_vertices.AddRange(vertices);
	}

	public void InsertVertex(int index, Vertex vertex) {
		m_vertices.Insert(index, vertex);
	}

	public void InsertVertexRange(int index, Vertex ... vertices) {
		m_vertices.InsertRange(index, vertices);
	}

	public void RemoveVertex(int index) {
		m_vertices.RemoveAt(index);
	}

	public void RemoveVertexRange(int index, int count) {
		m_vertices.RemoveRange(index, count);
	}

	public Vertex GetVertex(int vertexIndex) {
		return m_vertices.Get(vertexIndex);
	}

	public int GetVertexCount() {
		return m_vertices.Count();
	}

	public int GetVertexSize() {
		// Components per vertex are taken from vertex 0, so position 3 plus texture 2 plus normal
		// 3 gives 8.
		return m_vertices.Get(0).GetSize();
	}

	public int GetVectorCount() {
		return m_vertices.Get(0).GetVectors().length;
	}

	public int[] GetVectorDimensions() {
		// For that same layout the result is [3, 2, 3].
		int[] result = new int[m_vertices.Get(0).GetVectors().length];

		for (int i = 0; i < result.length; i++)
			result[i] = m_vertices.Get(0).GetVector(i).GetDimensions();

		return result;
	}

	public Vector GetVector(int vertexIndex, int vectorIndex) {
		return m_vertices.Get(vertexIndex).GetVector(vectorIndex);
	}

	public void SetVector(int vertexIndex, int vectorIndex, Vector vector) {
		m_vertices.Get(vertexIndex).SetVector(vectorIndex, vector);
	}

	public void CalculateNormals(int positionIndex, int normalIndex, int[] indices) {
		// Indices are read in triples, one triangle each, and a length that is not a multiple of
		// three runs past the array.
		for (int i = 0; i < indices.length; i += 3) {
			int index0 = indices[i];
			int index1 = indices[i + 1];
			int index2 = indices[i + 2];

			Vector3f v1 = new Vector3f(GetVector(index0, positionIndex).Subtract(GetVector(index1, positionIndex)));
			Vector3f v2 = new Vector3f(GetVector(index0, positionIndex).Subtract(GetVector(index2, positionIndex)));

			// Cross product of the edges p0-p1 and p0-p2, whose sign follows the winding order of
			// the triple.
			Vector3f normal = v1.Cross(v2).Normalize();

			// Adding rather than assigning averages the face normals of all triangles sharing a
			// vertex, so the normal vectors must start at zero.
			SetVector(index0, normalIndex, GetVector(index0, normalIndex).Add(normal));
			SetVector(index1, normalIndex, GetVector(index1, normalIndex).Add(normal));
			SetVector(index2, normalIndex, GetVector(index2, normalIndex).Add(normal));
		}

		// Every vertex is normalized here, including ones that no triangle references.
		for (int i = 0; i < GetVertexCount(); i++)
			SetVector(i, normalIndex, GetVector(i, normalIndex).Normalize());
	}

	public void CalculateTangents(int positionIndex, int texCoordIndex, int tangentIndex, int[] indices) {
		for (int i = 0 ; i < indices.length ; i += 3) {
			int index0 = indices[i];
			int index1 = indices[i + 1];
			int index2 = indices[i + 2];

			Vector3f edge1 = new Vector3f(GetVector(index0, positionIndex).Subtract(GetVector(index1, positionIndex)));
			Vector3f edge2 = new Vector3f(GetVector(index0, positionIndex).Subtract(GetVector(index2, positionIndex)));

			float deltaU1 = new Vector2f(GetVector(index1, texCoordIndex)).GetX() - new Vector2f(GetVector(index0, texCoordIndex)).GetX();
			float deltaV1 = new Vector2f(GetVector(index1, texCoordIndex)).GetY() - new Vector2f(GetVector(index0, texCoordIndex)).GetY();
			float deltaU2 = new Vector2f(GetVector(index2, texCoordIndex)).GetX() - new Vector2f(GetVector(index0, texCoordIndex)).GetX();
			float deltaV2 = new Vector2f(GetVector(index2, texCoordIndex)).GetY() - new Vector2f(GetVector(index0, texCoordIndex)).GetY();

			// Determinant of the two UV deltas: for deltas (1,0) and (0,1) it is 1, and the
			// tangent equals edge1.
			float dividend = deltaU1 * deltaV2 - deltaU2 * deltaV1;
			// degenerate UV mapping yields a zero tangent instead of dividing by zero
			float inverse = dividend == 0 ? 0 : 1 / dividend;

			Vector3f tangent = new Vector3f(0.0f, 0.0f, 0.0f);
			tangent.SetX(inverse * (deltaV2 * edge1.GetX() - deltaV1 * edge2.GetX()));
			tangent.SetY(inverse * (deltaV2 * edge1.GetY() - deltaV1 * edge2.GetY()));
			tangent.SetZ(inverse * (deltaV2 * edge1.GetZ() - deltaV1 * edge2.GetZ()));

			// Accumulated like the normals, so the tangent vectors must also start at zero.
			SetVector(index0, tangentIndex, GetVector(index0, tangentIndex).Add(tangent));
			SetVector(index1, tangentIndex, GetVector(index1, tangentIndex).Add(tangent));
			SetVector(index2, tangentIndex, GetVector(index2, tangentIndex).Add(tangent));
		}

		for (int i = 0 ; i < GetVertexCount() ; i++)
			SetVector(i, tangentIndex, GetVector(i, tangentIndex).Normalize());
	}

	public void ClearVertices() {
		m_vertices.Clear();
	}

	public Vertex[] ToVertexArray() {
		return m_vertices.ToArray();
	}

	public float[] ToFloatArray() {
		// Sized from vertex 0's size, so every vertex's size must match it for the copies to fit.
		float[] result = new float[GetVertexSize() * GetVertexCount()];

		for (int i = 0; i < m_vertices.Count(); i++) {
			Vertex vertex = m_vertices.Get(i);

			int offset = 0;

			for (Vector vector : vertex.GetVectors()) {
				// Vertex i starts at size*i and each vector follows the previous one, so with size
				// 8 the third vector of vertex 2 (offset 5) lands at index 21.
				Array.CopyElements(vector.GetValues(), result, 0, GetVertexSize() * i + offset, vector.GetDimensions());
				offset += vector.GetDimensions();
			}
		}

		return result;
	}

}
