/*
 * Writes small model files to a temporary directory and loads them through the loader after
 * registering the OBJ and X formats, checking an X mesh's vertex data, a cut-off X file's failure
 * and an OBJ file with extra spaces.
 */
package engine.rendering.meshLoading;

import engine.rendering.meshLoading.modelFormats.OBJModel;
import engine.rendering.meshLoading.modelFormats.XModel;

import jamJar.core.math.vectors.Vector2f;
import jamJar.core.math.vectors.Vector3f;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ModelLoaderTest
{

	/**
	 * Static, so the one directory is shared by all tests in the class.
	 */
	@TempDir
	static Path s_dir;

	@BeforeAll
	static void RegisterFormats()
	{
		ModelLoader.AddModelFormat("OBJ", OBJModel.class);
		ModelLoader.AddModelFormat("X", XModel.class);
	}

	private static IndexedModel Load(String name, String text) throws Exception
	{
		// Files.writeString returns the written path, so the file is loaded from the same path it
		// was written to.
		return ModelLoader.LoadModel(Files.writeString(s_dir.resolve(name), text).toString());
	}

	@Test
	void XFileLoadsItsMeshesWithNormalsAndTextureCoordinates() throws Exception
	{
		IndexedModel model = Load("quad.x", "xof 0303txt 0032\n"
				+ "template Unused { <3D82AB44-62DA-11CF-AB39-0020AF71E433> DWORD n; }\n"
				+ "Frame Root {\n FrameTransformMatrix { 1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1;; }\n"
				+ " Mesh Quad { 4; 0;0;0;, 1;0;0;, 1;1;0;, 0;1;0;;\n  1; 4;0,3,2,1;;\n"
				+ "  MeshNormals { 1; 0;0;-1;; 1; 4;0,0,0,0;; }\n"
				+ "  MeshTextureCoords { 4; 0;1;, 1;1;, 1;0;, 0;0;; }\n }\n}\n");

		// The four-corner face is fanned into two triangles, keeping its clockwise winding.
		assertEquals(4, model.GetVertexCount());
		// The face lists corners 0, 3, 2, 1, and the triangles come out as 0, 1, 2 and 0, 2, 3.
		assertEquals(java.util.List.of(0, 1, 2, 0, 2, 3), java.util.Arrays.asList(model.GetIndices().ToArray()));
		// Every corner takes normal 0, the only one listed, which is (0, 0, -1).
		assertTrue(new Vector3f(0, 0, -1).Equals((Vector3f) model.GetVector(0, 3)));
		assertTrue(new Vector2f(1, 0).Equals((Vector2f) model.GetVector(2, 2)));
		// With texture coordinates a fifth slot, the tangent, follows.
		assertEquals(5, model.GetVertexList().GetVectorDimensions().length);
	}

	@Test
	void BrokenXFileGivesFileNotValid()
	{
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> Load("broken.x", "xof 0303txt 0032\nMesh { 3; 0;0;0;, 1;0;0;, 0;1;0;;\n 1; 3;0,1,"));
		// Matched by simple name only, so the check does not depend on the exception's package.
		assertEquals("FileNotValidException", e.getClass().getSimpleName());
	}

	@Test
	void ObjLinesWithRunsOfSpacesLoad() throws Exception
	{
		// Runs of spaces and a blank line still give three vertices and one triangle of three
		// indices.
		IndexedModel model = Load("tri.obj", "v  0 0  0\nv 1   0 0\n\nv 0 1 0\nf  1 2   3\n");
		assertEquals(3, model.GetVertexCount());
		assertEquals(3, model.GetIndices().Count());
	}
}
