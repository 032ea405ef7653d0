/*
 * Reads a Wavefront OBJ file into lists of positions, texture coordinates, normals and per-corner
 * index triples, then builds an IndexedModel from them. LoadFromFile clears earlier state, parses
 * each line and fans every face into triangles. ToIndexedModel makes one vertex per distinct index
 * triple. It computes normals from the geometry when the file has none, and tangents when it has
 * texture coordinates. Parsing sets the two flags, so ToIndexedModel relies on a LoadFromFile that
 * has already run.
 */
package engine.rendering.meshLoading.modelFormats;

import engine.core.StringUtils;
import engine.rendering.Vertex;
import engine.rendering.meshLoading.ILoadableModel;
import engine.rendering.meshLoading.IndexedModel;

import jamJar.core.Util;
import jamJar.core.dataStructures.lists.ArrayList;
import jamJar.core.dataStructures.maps.HashMap;
import jamJar.core.math.vectors.Vector2f;
import jamJar.core.math.vectors.Vector3f;

import java.io.BufferedReader;
import java.io.FileReader;

public class OBJModel implements ILoadableModel
{
	private final ArrayList<Vector3f> m_positions;
	private final ArrayList<Vector2f> m_texCoords;
	private final ArrayList<Vector3f> m_normals;
	private final ArrayList<OBJIndex> m_indices;
	/**
	 * Set by ParseOBJIndex as soon as any face corner names a texture coordinate; m_hasNormals
	 * works the same way for normals.
	 */
	private boolean m_hasTexCoords;
	private boolean m_hasNormals;



	public OBJModel()
	{
		this.m_positions = new ArrayList<>();
		this.m_texCoords = new ArrayList<>();
		this.m_normals   = new ArrayList<>();
		this.m_indices   = new ArrayList<>();
	}



	@Override
	public boolean LoadFromFile(String fileName)
	{
		// The same instance may be loaded again, so earlier data and flags are cleared first.
		this.m_positions.Clear();
		this.m_texCoords.Clear();
		this.m_normals.Clear();
		this.m_indices.Clear();

		this.m_hasTexCoords = this.m_hasNormals = false;

		try(BufferedReader reader = new BufferedReader(new FileReader(fileName)))
		{
			{
				String line;

				while((line = reader.readLine()) != null)
				{
					// Splits on single spaces and drops empty tokens, so repeated spaces are
					// tolerated.
					String[] tokens = StringUtils.RemoveEmptyStrings(line.split(" "));

					// Blank lines are skipped. Positions and normals get their x negated and
					// texture coordinates their v flipped to 1 - v. Lines with any other keyword
					// are ignored.
					if(tokens.length == 0) continue;
					else if(tokens[0].equals("v")) this.m_positions.Add(new Vector3f(-Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2]), Float.parseFloat(tokens[3])));
					else if(tokens[0].equals("vt")) this.m_texCoords.Add(new Vector2f(Float.parseFloat(tokens[1]), 1 - Float.parseFloat(tokens[2])));
					else if(tokens[0].equals("vn")) this.m_normals.Add(new Vector3f(-Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2]), Float.parseFloat(tokens[3])));
					else if(tokens[0].equals("f"))
					{
						// Fan the face into triangles around its first vertex, in reversed order
						for(int i = 0; i < tokens.length - 3; i++)
						{
							// For "f a b c d", i runs over 0 and 1 and adds the triangles (c, b,
							// a) and (d, c, a).
							this.m_indices.Add(this.ParseOBJIndex(tokens[3 + i]));
							this.m_indices.Add(this.ParseOBJIndex(tokens[2 + i]));
							this.m_indices.Add(this.ParseOBJIndex(tokens[1]));
						}
					}
				}

				return true;
			}
		}
		catch(Exception e)
		{
			// Any failure, such as a missing file, a malformed number or a line with too few
			// tokens, makes the load report false.
			return false;
		}
	}

	@Override
	public IndexedModel ToIndexedModel()
	{
		IndexedModel result      = new IndexedModel();
		// normalModel holds one vertex per position index, so corners that share a position but
		// differ in texture or normal share one entry there, and the normals and tangents computed
		// on it are smoothed across those corners.
		IndexedModel normalModel = new IndexedModel();

		HashMap<OBJIndex, Integer> resultIndexMap = new HashMap<>();
		HashMap<Integer, Integer> normalIndexMap = new HashMap<>();
		// Maps each result vertex to its normalModel vertex, so that computed vectors can be
		// copied back.
		HashMap<Integer, Integer> indexMap       = new HashMap<>();

		for(OBJIndex currentIndex : this.m_indices)
		{
			Vector3f currentPosition = this.m_positions.Get(currentIndex.GetVertexIndex());

			Vector2f currentTexCoord;
			if(this.m_hasTexCoords) currentTexCoord = this.m_texCoords.Get(currentIndex.GetTexCoordIndex());
			else currentTexCoord = new Vector2f();

			Vector3f currentNormal;
			if(this.m_hasNormals) currentNormal = this.m_normals.Get(currentIndex.GetNormalIndex());
			else currentNormal = new Vector3f();

			// Result vertices are shared only when the position, texture and normal indices all
			// match, e.g. "5/1/2" and "5/3/2" give two vertices.
			Integer modelVertexIndex = resultIndexMap.Get(currentIndex);

			if(modelVertexIndex == null)
			{
				modelVertexIndex = result.GetVertexCount();
				resultIndexMap.Place(currentIndex, modelVertexIndex);

				// With texture coordinates, an extra zero vector holds the tangent that
				// CalcTangents later writes into slot 4.
				if(!this.m_hasTexCoords)
					result.AddVertex(new Vertex(currentPosition, new Vector3f(1, 1, 1), currentTexCoord, currentNormal));
				else
					result.AddVertex(new Vertex(currentPosition, new Vector3f(1, 1, 1), currentTexCoord,
						 currentNormal, new Vector3f()));
			}

			Integer normalModelIndex = normalIndexMap.Get(currentIndex.GetVertexIndex());

			if(normalModelIndex == null)
			{
				normalModelIndex = normalModel.GetVertexCount();
				normalIndexMap.Place(currentIndex.GetVertexIndex(), normalModelIndex);

				if(!this.m_hasTexCoords)
					normalModel.AddVertex(new Vertex(currentPosition, new Vector3f(1, 1, 1), currentTexCoord, currentNormal));
				else
					normalModel.AddVertex(new Vertex(currentPosition, new Vector3f(1, 1, 1), currentTexCoord,
						 currentNormal, new Vector3f()));
			}

			result.AddIndex(modelVertexIndex);
			normalModel.AddIndex(normalModelIndex);
			indexMap.Place(modelVertexIndex, normalModelIndex);
		}

		if(!this.m_hasNormals)
		{
			// Reads positions from slot 0 and writes normals into slot 3; each result vertex then
			// copies the normal of its normalModel vertex.
			normalModel.CalcNormals(0, 3);

			for(int i = 0; i < result.GetVertexCount(); i++)
				result.SetVector(i, 3, normalModel.GetVector(indexMap.Get(i), 3));
		}

		if(this.m_hasTexCoords)
		{
			// Tangents are computed from slots 0 and 2 into slot 4, and only when the file has
			// texture coordinates.
			normalModel.CalcTangents(0, 2, 4);

			for(int i = 0; i < result.GetVertexCount(); i++)
				result.SetVector(i, 4, normalModel.GetVector(indexMap.Get(i), 4));
		}

		return result;
	}



	private OBJIndex ParseOBJIndex(String token)
	{
		// OBJ indices start at 1, so each is reduced by one: "7/2/4" gives 6, 1 and 3, while
		// "7//4" skips the empty texture part but still reads the normal.
		String[] values = token.split("/");
		OBJIndex result = new OBJIndex();
		result.m_vertexIndex = Integer.parseInt(values[0]) - 1;

		if(values.length > 1)
		{
			if(!values[1].isEmpty())
			{
				this.m_hasTexCoords = true;
				result.m_texCoordIndex = Integer.parseInt(values[1]) - 1;
			}

			if(values.length > 2)
			{
				this.m_hasNormals = true;
				result.m_normalIndex = Integer.parseInt(values[2]) - 1;
			}
		}

		return result;
	}



	/**
	 * One face corner. equals and hashCode compare all three indices so that a corner can key the
	 * vertex map; unset parts stay 0.
	 */
	public static class OBJIndex
	{
		private int m_vertexIndex;
		private int m_texCoordIndex;
		private int m_normalIndex;



		public int GetVertexIndex()
		{
			return this.m_vertexIndex;
		}

		public int GetTexCoordIndex()
		{
			return this.m_texCoordIndex;
		}

		public int GetNormalIndex()
		{
			return this.m_normalIndex;
		}


		public void SetVertexIndex(int vertexIndex)
		{
			this.m_vertexIndex = vertexIndex;
		}

		public void SetTexCoordIndex(int texCoordIndex)
		{
			this.m_texCoordIndex = texCoordIndex;
		}

		public void SetNormalIndex(int normalIndex)
		{
			this.m_normalIndex = normalIndex;
		}

		@Override
		public boolean equals(Object obj)
		{
			if(this == obj) return true;
			if(obj == null || this.getClass() != obj.getClass()) return false;

			OBJIndex other = (OBJIndex) obj;

			return this.m_vertexIndex == other.m_vertexIndex && this.m_texCoordIndex == other.m_texCoordIndex && this.m_normalIndex == other.m_normalIndex;
		}

		@Override
		public int hashCode()
		{
			return Util.GenerateHashCode(this.m_vertexIndex, this.m_texCoordIndex, this.m_normalIndex);
		}
	}
}
