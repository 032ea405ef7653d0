package executing.systems.rendererSystems;

import engine.core.DisplayDevice;
import engine.ecs.EntityCollections;
import engine.ecs.RendererSystem;
import engine.rendering.Mesh;
import engine.rendering.RenderDevice;
import engine.rendering.Vertex;
import engine.rendering.VertexList;

import executing.components.Material;
import executing.components.Transformation;

import jamJar.core.dataStructures.VariableCollection;
import jamJar.core.math.vectors.Vector2f;

/**
 * Draws a quad spanning -1..1 on both axes.
 */
public class WaterRendererSystem extends RendererSystem
{
	//Quad mesh
	private Mesh m_quad;

	protected void Setup()
	{
		//Create the quad
		m_quad = new Mesh("WATER_QUAD");

		//Require entities with a transformation and material
		AddEntityRequirement("Water");
		AddComponentRequirement("Water", Transformation.class);
		AddComponentRequirement("Water", Material.class);

		//Run before the text renderer
		RunBefore(TextRendererSystem.class);
		//Run after the mesh renderer
		RunAfter(MeshRendererSystem.class);
	}

	public void Render(EntityCollections entities, VariableCollection settings, DisplayDevice displayDevice, RenderDevice renderDevice)
	{
		//Create the quad if its not already buffered
		if (!m_quad.FoundResource())
		{
			VertexList vertexList = new VertexList();
			vertexList.AddVertex(new Vertex(new Vector2f(-1, -1)));
			vertexList.AddVertex(new Vertex(new Vector2f(1, -1)));
			vertexList.AddVertex(new Vertex(new Vector2f(-1, 1)));
			vertexList.AddVertex(new Vertex(new Vector2f(1, 1)));

			// Two triangles, 2,1,0 and 1,2,3, share the 1–2 diagonal to cover the quad.
			m_quad.SetResource(renderDevice.CreateMesh(vertexList, 2, 1, 0, 1, 2, 3));
		}

		GetCamera();

		//Render the quad
		renderDevice.RenderMesh(m_quad.GetData());
	}
}
