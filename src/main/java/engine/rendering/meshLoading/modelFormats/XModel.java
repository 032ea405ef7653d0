package engine.rendering.meshLoading.modelFormats;

import engine.parsing.Lexer;
import engine.parsing.Token;
import engine.rendering.Vertex;
import engine.rendering.meshLoading.ILoadableModel;
import engine.rendering.meshLoading.IndexedModel;
import engine.rendering.meshLoading.modelFormats.OBJModel.OBJIndex;

import jamJar.core.dataStructures.lists.ArrayList;
import jamJar.core.dataStructures.maps.HashMap;
import jamJar.core.math.vectors.Vector2f;
import jamJar.core.math.vectors.Vector3f;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads every Mesh block of a DirectX text file, at any depth, with its MeshNormals and
 * MeshTextureCoords; templates and other blocks are skipped. .x data is left-handed with clockwise
 * front faces, as this engine is, so it is used as it stands.
 */
public class XModel implements ILoadableModel
{
	private final ArrayList<Vector3f> m_positions;
	private final ArrayList<Vector2f> m_texCoords;
	private final ArrayList<Vector3f> m_normals;
	private final ArrayList<OBJIndex> m_indices;
	private boolean m_hasTexCoords;
	private Token[] m_tokens;
	private int m_current;



	public XModel()
	{
		this.m_positions = new ArrayList<>();
		this.m_texCoords = new ArrayList<>();
		this.m_normals   = new ArrayList<>();
		this.m_indices   = new ArrayList<>();
	}



	@Override
	public boolean LoadFromFile(String fileName)
	{
		this.m_positions.Clear();
		this.m_texCoords.Clear();
		this.m_normals.Clear();
		this.m_indices.Clear();
		this.m_hasTexCoords = false;

		try
		{
			String text = new String(Files.readAllBytes(Paths.get(fileName)));

			// The 16-character header, such as "xof 0303txt 0032", must name the text format.
			if(!text.startsWith("xof ") || !text.startsWith("txt ", 8)) return false;

			// Comments run from // or # to the end of the line. Quoted strings are matched first
			// and kept, so a # inside a file name is not taken for a comment.
			text = text.substring(16).replaceAll("(\"[^\"]*\")|(?://|#)[^\\n]*", "$1");
			this.m_tokens  = new Lexer(text, "{};,.", "{};,").Tokenize();
			this.m_current = 0;

			while(this.m_current < this.m_tokens.length) this.ReadBlock(this.Next());

			// A file without faces gives no model.
			return this.m_indices.Count() > 0;
		}
		catch(Exception e)
		{
			// Any exception, such as a missing file, bad number or a block cut short (reading past
			// the last token), yields false.
			return false;
		}
	}

	@Override
	public IndexedModel ToIndexedModel()
	{
		// result has one vertex per distinct position and normal pair. normalModel has one per
		// position, so computed normals and tangents are shared by every face at that position.
		IndexedModel result      = new IndexedModel();
		IndexedModel normalModel = new IndexedModel();

		HashMap<OBJIndex, Integer> resultIndexMap = new HashMap<>();
		ArrayList<OBJIndex>        resultCorners  = new ArrayList<>();

		for(int i = 0; i < this.m_positions.Count(); i++)
			normalModel.AddVertex(this.CreateVertex(i, new Vector3f()));

		for(OBJIndex currentIndex : this.m_indices)
		{
			Integer modelVertexIndex = resultIndexMap.Get(currentIndex);

			if(modelVertexIndex == null)
			{
				modelVertexIndex = result.GetVertexCount();
				resultIndexMap.Place(currentIndex, modelVertexIndex);
				resultCorners.Add(currentIndex);
				result.AddVertex(this.CreateVertex(currentIndex.GetVertexIndex(), currentIndex.GetNormalIndex() < 0 ?
					 new Vector3f() : this.m_normals.Get(currentIndex.GetNormalIndex())));
			}

			result.AddIndex(modelVertexIndex);
			normalModel.AddIndex(currentIndex.GetVertexIndex());
		}

		// Slot 0 is position, 2 texture coordinates, 3 normal and 4 tangent.
		normalModel.CalcNormals(0, 3);
		if(this.m_hasTexCoords) normalModel.CalcTangents(0, 2, 4);

		for(int i = 0; i < result.GetVertexCount(); i++)
		{
			OBJIndex corner = resultCorners.Get(i);

			if(corner.GetNormalIndex() < 0) result.SetVector(i, 3, normalModel.GetVector(corner.GetVertexIndex(), 3));
			if(this.m_hasTexCoords) result.SetVector(i, 4, normalModel.GetVector(corner.GetVertexIndex(), 4));
		}

		return result;
	}



	/**
	 * Reads a block from after its type name through its closing brace. The blocks inside it are
	 * read in turn, so a Mesh is found at any depth; other data is passed over.
	 */
	private void ReadBlock(String type)
	{
		// The block's optional name, up to its opening brace
		while(!this.Next().equals("{"));

		if(type.equals("Mesh")) this.ReadMesh();
		else if(type.equals("template")) this.SkipBlock();
		else
		{
			// Nested blocks are read and data is passed over. A brace with no type name before it
			// holds a reference, such as { Material0 }, and is skipped.
			for(Token token = this.NextToken(); !token.GetData().equals("}"); token = this.NextToken())
			{
				if(token.GetType() == Token.Type.IDENTIFIER) this.ReadBlock(token.GetData());
				else if(token.GetData().equals("{")) this.SkipBlock();
			}
		}
	}

	/**
	 * Reads a Mesh block after its opening brace: positions, faces, then its sub-blocks.
	 */
	private void ReadMesh()
	{
		// This mesh's indices are offset past the data of the meshes read before it.
		int positionBase = this.m_positions.Count(), normalBase = 0;
		int vertexCount  = this.ReadInt(0, Integer.MAX_VALUE);

		for(int i = 0; i < vertexCount; i++)
			this.m_positions.Add(new Vector3f(this.ReadFloat(), this.ReadFloat(), this.ReadFloat()));

		ArrayList<Integer> triangles = this.ReadFaces(vertexCount), normalTriangles = new ArrayList<>();

		for(Token token = this.NextToken(); !token.GetData().equals("}"); token = this.NextToken())
		{
			if(token.GetType() == Token.Type.IDENTIFIER)
			{
				while(!this.Next().equals("{"));

				if(token.GetData().equals("MeshNormals"))
				{
					normalBase = this.m_normals.Count();
					int normalCount = this.ReadInt(0, Integer.MAX_VALUE);

					for(int i = 0; i < normalCount; i++)
						this.m_normals.Add(new Vector3f(this.ReadFloat(), this.ReadFloat(), this.ReadFloat()));

					normalTriangles = this.ReadFaces(normalCount);
				}
				// One coordinate per position; a second MeshTextureCoords block is skipped.
				else if(token.GetData().equals("MeshTextureCoords") && this.m_texCoords.Count() < this.m_positions.Count())
				{
					for(int i = this.ReadInt(vertexCount, vertexCount); i > 0; i--)
						this.m_texCoords.Add(new Vector2f(this.ReadFloat(), this.ReadFloat()));

					this.m_hasTexCoords = true;
				}
			}

			// The rest of a sub-block, or a reference, through its closing brace
			if(token.GetType() == Token.Type.IDENTIFIER || token.GetData().equals("{")) this.SkipBlock();
		}

		// Without MeshTextureCoords every position gets (0, 0).
		while(this.m_texCoords.Count() < this.m_positions.Count()) this.m_texCoords.Add(new Vector2f());

		// The normals' faces must fan into as many triangles as the mesh's own faces.
		if(normalTriangles.Count() > 0 && normalTriangles.Count() != triangles.Count()) throw new IllegalStateException();

		for(int i = 0; i < triangles.Count(); i++)
		{
			// Normal index -1 marks a corner whose normal is computed. The texture coordinate
			// index stays 0, because coordinates follow the position.
			OBJIndex corner = new OBJIndex();
			corner.SetVertexIndex(positionBase + triangles.Get(i));
			corner.SetNormalIndex(normalTriangles.Count() > 0 ? normalBase + normalTriangles.Get(i) : -1);
			this.m_indices.Add(corner);
		}
	}

	/**
	 * Reads a face list, each face its corner count then its indices (below indexCount), and
	 * fans each face around its first corner, keeping the winding: a b c d yields (a, b, c) and
	 * (a, c, d).
	 */
	private ArrayList<Integer> ReadFaces(int indexCount)
	{
		ArrayList<Integer> result = new ArrayList<>();

		for(int faceCount = this.ReadInt(0, Integer.MAX_VALUE); faceCount > 0; faceCount--)
		{
			int cornerCount = this.ReadInt(3, Integer.MAX_VALUE);
			int first       = this.ReadInt(0, indexCount - 1);
			int previous    = this.ReadInt(0, indexCount - 1);

			for(int i = 2; i < cornerCount; i++)
			{
				int current = this.ReadInt(0, indexCount - 1);
				result.Add(first);
				result.Add(previous);
				result.Add(current);
				previous = current;
			}
		}

		return result;
	}

	private void SkipBlock()
	{
		// The opening brace is already read.
		for(int depth = 1; depth > 0; )
		{
			String data = this.Next();

			if(data.equals("{")) depth++;
			else if(data.equals("}")) depth--;
		}
	}

	/**
	 * Only with texture coordinates does a vertex get the fifth vector, which receives tangents.
	 */
	private Vertex CreateVertex(int position, Vector3f normal)
	{
		if(!this.m_hasTexCoords)
			return new Vertex(this.m_positions.Get(position), new Vector3f(1, 1, 1), this.m_texCoords.Get(position), normal);

		return new Vertex(this.m_positions.Get(position), new Vector3f(1, 1, 1), this.m_texCoords.Get(position), normal,
			 new Vector3f());
	}

	private Token NextToken()
	{
		return this.m_tokens[this.m_current++];
	}

	private String Next()
	{
		return this.NextToken().GetData();
	}

	private float ReadFloat()
	{
		return Float.parseFloat(this.NextValue());
	}

	/**
	 * A value outside min to max makes the file invalid.
	 */
	private int ReadInt(int min, int max)
	{
		int result = Integer.parseInt(this.NextValue());

		if(result < min || result > max) throw new NumberFormatException();

		return result;
	}

	private String NextValue()
	{
		// The separators ; and , between values are passed over.
		String data = this.Next();

		while(data.equals(";") || data.equals(",")) data = this.Next();

		return data;
	}
}
