/*
 * Draws each entity that has both a Transformation and a CubeMapComponent as a cube, textured by
 * its cube map, with the SkyBox shader. Setup registers the "SkyBox" entity group and variable
 * collection, and Render reads them back by those same strings, so the names must stay in step.
 * Render builds one cube mesh lazily and keeps it in a static field shared by every instance. It
 * then fills the MVP and CubeMap variables for each entity before binding the shader and drawing.
 */
package executing.systems.rendererSystems;

import engine.core.DisplayDevice;
import engine.ecs.Entity;
import engine.ecs.EntityCollections;
import engine.ecs.RendererSystem;
import engine.rendering.Mesh;
import engine.rendering.RenderDevice;
import engine.rendering.Vertex;
import engine.rendering.VertexList;

import executing.components.CubeMapComponent;
import executing.components.Transformation;
import executing.shaders.SkyBox;

import jamJar.core.dataStructures.VariableCollection;
import jamJar.core.math.matrices.Matrix4f;
import jamJar.core.math.vectors.Vector3f;

public class SkyBoxRendererSystem extends RendererSystem
{
	//Cube mesh
	private static Mesh s_CUBE = null;

	protected void Setup()
	{
		//Require entities with a transformation and cube map
		AddEntityRequirement("SkyBox");
		AddComponentRequirement("SkyBox", Transformation.class);
		AddComponentRequirement("SkyBox", CubeMapComponent.class);

		//Needs variable collection for sky box shader
		AddVariableCollection("SkyBox");
	}

	public void Render(EntityCollections entities, VariableCollection settings, DisplayDevice displayDevice, RenderDevice renderDevice)
	{
		//Create the cube mesh if its not already buffered
		if (s_CUBE == null)
		{
			// The static field is null only on the first call, so this block runs once per class.
			// When FoundResource reports true, the vertex and index data below are not rebuilt.
			s_CUBE = new Mesh("SKY_BOX_CUBE");
			if (!s_CUBE.FoundResource())
			{
				VertexList vertexList = new VertexList();
				vertexList.AddVertex(new Vertex(new Vector3f(-1, -1, -1)));
				vertexList.AddVertex(new Vertex(new Vector3f(1, -1, -1)));
				vertexList.AddVertex(new Vertex(new Vector3f(-1, 1, -1)));
				vertexList.AddVertex(new Vertex(new Vector3f(1, 1, -1)));
				vertexList.AddVertex(new Vertex(new Vector3f(-1, -1, 1)));
				vertexList.AddVertex(new Vertex(new Vector3f(1, -1, 1)));
				vertexList.AddVertex(new Vertex(new Vector3f(-1, 1, 1)));
				vertexList.AddVertex(new Vertex(new Vector3f(1, 1, 1)));

				// Each corner index stores x in bit 0, y in bit 1 and z in bit 2, so 3 is
				// (1,1,-1). Each pair of rows gives the two triangles of one face: 12 triangles
				// over 36 indices.
				int[] indices = { 0, 2, 3,
								  3, 1, 0,
								  6, 4, 5,
								  7, 6, 5,
								  1, 3, 7,
								  7, 5, 1,
								  4, 6, 2,
								  0, 4, 2,
								  3, 2, 6,
								  6, 7, 3,
								  5, 4, 0,
								  0, 1, 5 };

				s_CUBE.SetResource(renderDevice.CreateMesh(vertexList, indices));
			}
		}

		//Get the view-projection matrix
		Matrix4f viewProjection = GetCamera().GetViewProjection();
		for (Entity skyBox : entities.GetEntityCollection("SkyBox"))
		{
			//Get the variables in components
			Transformation transformation = skyBox.GetComponent(Transformation.class);
			CubeMapComponent cubeMap = skyBox.GetComponent(CubeMapComponent.class);

			//Set values in variables
			Matrix4f worldMatrix = transformation.ToMatrix();
			// The camera matrix is on the left, so the entity's world transform is applied to
			// vertices first.
			Matrix4f MVP = viewProjection.Multiply(worldMatrix);
			SetVariable("SkyBox", "MVP", MVP);
			SetVariable("SkyBox", "CubeMap", cubeMap.GetCubeMap());

			//Render the cube
			renderDevice.SetFaceCullingMode(RenderDevice.FaceCullingMode.OUTSIDE);
			// The variables must be set before UpdateUniforms, which reads the collection as it
			// stands at this call.
			renderDevice.UseShader(SkyBox.class).UpdateUniforms(GetVariableCollection("SkyBox"));
			renderDevice.RenderMesh(s_CUBE.GetData());
		}
	}
}
