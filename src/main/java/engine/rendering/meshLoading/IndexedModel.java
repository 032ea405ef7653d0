/*
 * Collects vertices and the index list that refers to them, and hands normal and tangent
 * calculation to VertexList. Vertices and indices must be added before CalcNormals or CalcTangents
 * is called. Those methods pass the current indices as an int array, together with the vector
 * slots to read from and write into in each vertex.
 */
package engine.rendering.meshLoading;

import engine.rendering.Vertex;
import engine.rendering.VertexList;

import jamJar.core.Array;
import jamJar.core.dataStructures.lists.ArrayList;
import jamJar.core.math.vectors.Vector;

public class IndexedModel
{
	private final VertexList       m_vertexList;
	private final ArrayList<Integer> m_indices;

	public IndexedModel()
	{
		this.m_vertexList = new VertexList();
		this.m_indices    = new ArrayList<>();
	}

	public void AddVertex(Vertex vertex)
	{
		this.m_vertexList.AddVertex(vertex);
	}

	public void AddIndex(int index)
	{
		this.m_indices.Add(index);
	}

	public void CalcNormals(int positionIndex, int normalIndex)
	{
		this.m_vertexList.CalculateNormals(positionIndex, normalIndex, Array.ToIntArray(this.m_indices.ToArray()));
	}

	public void CalcTangents(int positionIndex, int texCoordIndex, int tangentIndex)
	{
		this.m_vertexList.CalculateTangents(positionIndex, texCoordIndex, tangentIndex,
				 Array.ToIntArray(this.m_indices.ToArray()));
	}

	public int GetVertexCount()
	{
		return this.m_vertexList.GetVertexCount();
	}

	/**
	 * vectorIndex picks a slot within the vertex, the same slot numbers that CalcNormals and
	 * CalcTangents take.
	 */
	public Vector GetVector(int vertexIndex, int vectorIndex)
	{
		return this.m_vertexList.GetVector(vertexIndex, vectorIndex);
	}

	public VertexList GetVertexList()
	{
		return this.m_vertexList;
	}

	public ArrayList<Integer> GetIndices()
	{
		return this.m_indices;
	}

	public void SetVector(int vertexIndex, int vectorIndex, Vector vector)
	{
		this.m_vertexList.SetVector(vertexIndex, vectorIndex, vector);
	}
}
