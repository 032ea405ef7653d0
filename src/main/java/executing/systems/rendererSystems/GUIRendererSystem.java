/*
 * Draws each entity that has a GUIComponent as a textured screen quad, after mesh rendering and
 * before text rendering. One unit quad centred on the origin is built on the first render. For
 * each entity, the alignment gives an anchor, and half the scale plus the position are added to it
 * to form Offset. Offset, Scale and Texture are then written to the Data collection and passed to
 * GUIShader. Depth testing is switched off only around each draw.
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

import executing.components.GUIComponent;
import executing.components.GUIComponent.GUIAlignment;
import executing.shaders.GUIShader;

import jamJar.core.dataStructures.VariableCollection;
import jamJar.core.math.vectors.Vector2f;

public class GUIRendererSystem extends RendererSystem
{
	/**
	 * Handle made in Setup but filled with GPU data lazily in Render, once a RenderDevice is at
	 * hand.
	 */
	private Mesh m_quad;
	
	@Override
	protected void Setup()
	{
		//Create resources
		m_quad = new Mesh("GUI_QUAD");
		
		//Setup system variable requirements
		AddEntityRequirement("Entity");
		AddComponentRequirement("Entity", GUIComponent.class);
		
		// A single Data collection serves every entity; each iteration overwrites Offset, Scale
		// and Texture before its draw.
		AddVariableCollection("Data");
		
		//Setup system run order
		RunAfter(MeshRendererSystem.class);
		RunBefore(TextRendererSystem.class);
	}
	
	//------------------RENDER------------------//
	@Override
	public void Render(EntityCollections entities, VariableCollection settings, DisplayDevice displayDevice, RenderDevice renderDevice)
	{
		//Create mesh
		if(!m_quad.FoundResource())
		{
			//Create vertices
			VertexList vertexList = new VertexList();
			
			// Corners span -0.5 to 0.5, so the quad is one unit wide and centred on the origin.
			vertexList.AddVertex(new Vertex(new Vector2f(-0.5f, -0.5f)));
			vertexList.AddVertex(new Vertex(new Vector2f(0.5f, -0.5f)));
			vertexList.AddVertex(new Vertex(new Vector2f(-0.5f, 0.5f)));
			vertexList.AddVertex(new Vertex(new Vector2f(0.5f, 0.5f)));
			
			//Create mesh
			m_quad.SetResource(renderDevice.CreateMesh(vertexList, 2, 1, 0, 1, 2, 3));
		}
		
		//Loop through entities
		for(Entity entity : entities.GetEntityCollection("Entity"))
		{
			//Get components
			GUIComponent guiComponent = entity.GetComponent(GUIComponent.class);
			
			//Get data collection
			VariableCollection variableCollection = GetVariableCollection("Data");
			
			//Get alignment offset from center
			float x = 0.0f;
			float y = 0.0f;
			
			GUIAlignment alignment = guiComponent.GetAlignment();
			
			// Alignment picks an anchor of -0.5, 0 or 0.5 per axis; a value outside these nine
			// leaves both at 0.
			if(alignment == GUIAlignment.TOP_LEFT || alignment == GUIAlignment.MIDDLE_LEFT || alignment == GUIAlignment.BOTTOM_LEFT)
			{
				x = -0.5f;
			}
			else if(alignment == GUIAlignment.TOP_CENTER || alignment == GUIAlignment.MIDDLE_CENTER || alignment == GUIAlignment.BOTTOM_CENTER)
			{
				x = 0.0f;
			}
			else if(alignment == GUIAlignment.TOP_RIGHT || alignment == GUIAlignment.MIDDLE_RIGHT || alignment == GUIAlignment.BOTTOM_RIGHT)
			{
				x = 0.5f;
			}
			
			if(alignment == GUIAlignment.TOP_LEFT || alignment == GUIAlignment.TOP_CENTER || alignment == GUIAlignment.TOP_RIGHT)
			{
				y = 0.5f;
			}
			else if(alignment == GUIAlignment.MIDDLE_LEFT || alignment == GUIAlignment.MIDDLE_CENTER || alignment == GUIAlignment.MIDDLE_RIGHT)
			{
				y = 0.0f;
			}
			else if(alignment == GUIAlignment.BOTTOM_LEFT || alignment == GUIAlignment.BOTTOM_CENTER || alignment == GUIAlignment.BOTTOM_RIGHT)
			{
				y = -0.5f;
			}
			
			//Calculate offset
			Vector2f offset = new Vector2f(x, y).Add(guiComponent.GetScale().Divide(2.0f)).Add(guiComponent.GetPosition());
			
			//Pass data
			variableCollection.SetVariable("Offset", offset);
			// Scale goes in whole while Offset already holds half of it; for example, TOP_LEFT
			// with scale (0.2, 0.1) at position (0, 0) gives offset (-0.5 + 0.1, 0.5 + 0.05) =
			// (-0.4, 0.55).
			variableCollection.SetVariable("Scale", guiComponent.GetScale());
			variableCollection.SetVariable("Texture", guiComponent.GetImage());
			
			//Render GUI
			renderDevice.DisableDepthTesting();
			
			renderDevice.UseShader(GUIShader.class).UpdateUniforms(GetVariableCollection("Data"));
			renderDevice.RenderMesh(m_quad.GetData());
			
			// Restored after every draw so rendering that follows runs with depth testing on
			// again.
			renderDevice.EnableDepthTesting();
		}
	}
}
