package executing.systems.rendererSystems;

import static engine.rendering.RenderDevice.BlendFactor.ONE;
import static engine.rendering.RenderDevice.DepthFunction.EQUAL;
import static engine.rendering.RenderDevice.DepthFunction.LESS;
import static engine.rendering.RenderDevice.InternalPixelFormat.COLOR_RGBA_8;
import static engine.rendering.RenderDevice.InternalPixelFormat.DEPTH_COMPONENT_16;
import static engine.rendering.RenderDevice.PixelFormat.COLOR_RGBA;
import static engine.rendering.RenderDevice.PixelFormat.DEPTH_COMPONENT;
import static engine.rendering.RenderDevice.SamplingMode.NEAREST;
import static engine.rendering.RenderDevice.TextureType.TEXTURE_2D;
import static engine.rendering.RenderDevice.WrappingMode.TILED;

import engine.core.DisplayDevice;
import engine.ecs.Camera;
import engine.ecs.Entity;
import engine.ecs.EntityCollections;
import engine.ecs.RendererSystem;
import engine.rendering.FrameBuffer;
import engine.rendering.Mesh;
import engine.rendering.RenderDevice;
import engine.rendering.RenderDevice.TextureData;
import engine.rendering.Texture;
import engine.rendering.Vertex;
import engine.rendering.VertexList;

import executing.components.Material;
import executing.components.MeshComponent;
import executing.components.Projection;
import executing.components.Transformation;
import executing.components.lights.BaseLight;
import executing.shaders.forward.ForwardAmbient;

import jamJar.core.Array;
import jamJar.core.dataStructures.VariableCollection;
import jamJar.core.math.matrices.Matrix4f;
import jamJar.core.math.vectors.Vector2f;
import jamJar.core.math.vectors.Vector3f;

/**
 * Forward renderer: one ambient pass over all models, then one additive pass per light over all
 * models.
 */
public class MeshRendererSystem extends RendererSystem
{
	//Default textures used when a material lacks the corresponding property
	private static final Texture s_DEFAULT_TEXTURE = new Texture("DEFAULT_TEXTURE");
	private static final Texture s_DEFAULT_NORMAL_MAP = new Texture("DEFAULT_NORMAL_MAP");
	private static final Texture s_DEFAULT_SHADOW_MAP = new Texture("DEFAULT_SHADOW_MAP");
	
	//The shadow framebuffer
	private static final FrameBuffer s_SHADOW_FRAME_BUFFER = new FrameBuffer("SHADOW_FRAME_BUFFER");
	
	private Camera m_altCamera;
	private Mesh m_depthGUI;
	
	@Override
	protected void Setup()
	{
		//Setup system variable requirements
		AddEntityRequirement("Model");
		AddComponentRequirement("Model", Transformation.class);
		AddComponentRequirement("Model", MeshComponent.class);
		AddComponentRequirement("Model", Material.class);
		
		AddEntityRequirement("Light");
		AddComponentRequirement("Light", BaseLight.class);
		
		AddVariableCollection("Ambient");
		AddVariableCollection("Lighting");
		AddVariableCollection("Shadowing");
		AddVariableCollection("Temp2DGUI");
		
		//Create the altenate camera
		m_altCamera = CreateCamera(new Projection(new Matrix4f()));
		
		//Create resources
		m_depthGUI = new Mesh("DEPTH_GUI");
	}
	
	/**
	 * The default textures are static. Each is built once, on the first frame that finds it
	 * missing, and shared by every instance.
	 */
	@Override
	public void Render(EntityCollections entities, VariableCollection settings, DisplayDevice displayDevice, RenderDevice renderDevice)
	{
		//Clear the collection
		ClearCollection("Ambient");
		
		//Create resources
		if(!s_DEFAULT_TEXTURE.FoundResource())
		{
			//Create pixel data
			byte[] data = new byte[16384];
			
			// 16384 bytes = 64 x 64 pixels x 4 RGBA8 bytes. Every byte set to 255 gives opaque
			// white.
			Array.FillElements(data, (byte)255);
			
			//Create texture
			TextureData textureData = renderDevice.CreateTexture(64, 64, data, TEXTURE_2D, COLOR_RGBA_8, COLOR_RGBA, NEAREST, TILED);
			
			//Set resource
			s_DEFAULT_TEXTURE.SetResource(textureData);
		}
		
		if(!s_DEFAULT_NORMAL_MAP.FoundResource())
		{
			//Create pixel data
			byte[] data = new byte[16384];
			
			// Each pixel is 128, 128, 255, 255 as unsigned bytes, the usual encoding of a flat
			// tangent-space normal (0, 0, 1).
			for(int i = 0; i < data.length; i+=4)
			{
				data[i] = -128;
				data[i + 1] = -128;
				data[i + 2] = -1;
				data[i + 3] = -1;
			}
			
			//Create texture
			TextureData textureData = renderDevice.CreateTexture(64, 64, data, TEXTURE_2D, COLOR_RGBA_8, COLOR_RGBA, NEAREST, TILED);
			
			//Set resource
			s_DEFAULT_NORMAL_MAP.SetResource(textureData);
		}
		
		if(!s_DEFAULT_SHADOW_MAP.FoundResource())
		{
			//Create pixel data
			byte[] data = new byte[16384];
			
			Array.FillElements(data, (byte)0);
			
			//Create texture
			TextureData textureData = renderDevice.CreateTexture(64, 64, data, TEXTURE_2D, DEPTH_COMPONENT_16, DEPTH_COMPONENT, NEAREST, TILED);
			
			//Set resource
			s_DEFAULT_SHADOW_MAP.SetResource(textureData);
		}
		
		if(!m_depthGUI.FoundResource())
		{
			//Create vertices
			VertexList vertexList = new VertexList();
			
			vertexList.AddVertex(new Vertex(new Vector2f(0.0f, 0.0f)));
			vertexList.AddVertex(new Vertex(new Vector2f(1.0f, 0.0f)));
			vertexList.AddVertex(new Vertex(new Vector2f(0.0f, 1.0f)));
			vertexList.AddVertex(new Vertex(new Vector2f(1.0f, 1.0f)));
			
			//Create mesh
			m_depthGUI.SetResource(renderDevice.CreateMesh(vertexList, 2, 1, 0, 1, 2, 3));
		}
		
		//Calculate viewProjection
		Matrix4f viewProjection = GetCamera().GetViewProjection();
		
		//Calculate the ambient light
		boolean lighting = settings.GetVariable("Lighting", true);
		// Both settings default to true when absent.
		boolean normalMapping = settings.GetVariable("NormalMapping", true);
		
		Vector3f ambientLight;
		
		if(lighting)
		{
			// Ambient light defaults to 0.1 in each channel when the setting is absent.
			ambientLight = settings.GetVariable("AmbientLight", new Vector3f(0.1f));
		}
		else
		{
			// With lighting off, full ambient shows every model at its unlit colour, and the light
			// passes below are skipped.
			ambientLight = new Vector3f(1.0f);
		}
		
		//Render with ambient light
		RenderAmbient(entities, viewProjection, renderDevice, ambientLight);
		
		//If lighting, render with lights
		if(!lighting)
		{
			return;
		}
		
		// Each light pass adds its result on top with blend ONE, ONE. It tests depth with EQUAL
		// against the depth the ambient pass wrote and writes no depth of its own, so only the
		// nearest surface is lit and each light adds once per pixel. After the models are drawn,
		// the depth function returns to LESS, depth writes are re-enabled and blending is switched
		// off.
		for(Entity light : entities.GetEntityCollection("Light"))
		{
			//Clear the lighting collection
			ClearCollection("Lighting");
			
			//Get the light component
			BaseLight lightComponent = light.GetComponent(BaseLight.class);
			
			//Add light component to render
			SetVariable("Lighting", "Light", lightComponent);
			
			//Add the eye position to render
			SetVariable("Lighting", "EyePosition", GetCamera().GetTransformation().GetPosition());
			
			//Enable blending
			renderDevice.EnableBlending();
			
			//Disable depth writing
			renderDevice.DisableDepthWriting();
			
			//Set the blend function
			renderDevice.SetBlendFunction(ONE, ONE);
			
			//Set the depth function
			renderDevice.SetDepthFunction(EQUAL);
			
			//Loop through all entities
			for(Entity model : entities.GetEntityCollection("Model"))
			{
				//Get relevant components
				Transformation transformation = model.GetComponent(Transformation.class);
				MeshComponent mesh = model.GetComponent(MeshComponent.class);
				Material material = model.GetComponent(Material.class);
				
				//Calculate new mvp
				Matrix4f worldMatrix = transformation.ToMatrix();
				// Must be the same product as in RenderAmbient. The EQUAL depth test only passes
				// where depth matches the ambient pass exactly.
				Matrix4f MVP = viewProjection.Multiply(worldMatrix);
				
				//Manage defaults
				ManageDefaults(material);
				
				//Add data to render
				SetVariable("Lighting", "WorldMatrix", worldMatrix);
				SetVariable("Lighting", "MVP", MVP);
				
				AddToCollection("Lighting", material.GetVariables());
				
				//Add normal mapping
				if(!normalMapping)
				{
					// Set after the material's variables so it replaces any normal map they hold.
					SetVariable("Lighting", "NormalMap", s_DEFAULT_NORMAL_MAP);
				}
				
				//Set the face culling mode
				renderDevice.SetFaceCullingMode(mesh.GetFaceCullingMode());
				
				//Render
				renderDevice.UseShader(lightComponent.GetShaderType()).UpdateUniforms(GetVariableCollection("Lighting"));
				renderDevice.RenderMesh(mesh.GetMesh().GetData());
			}
			
			//Return the depth function
			renderDevice.SetDepthFunction(LESS);
			
			//Enable depth writing
			renderDevice.EnableDepthWriting();
			
			//Disable blending
			renderDevice.DisableBlending();
		}
	}
	
	//Supplementary methods
	private void RenderAmbient(EntityCollections entities, Matrix4f viewProjection, RenderDevice renderDevice, Vector3f ambientLight)
	{
		//Loop through all entities
		for(Entity model : entities.GetEntityCollection("Model"))
		{
			//Get relevant components
			Transformation transformation = model.GetComponent(Transformation.class);
			MeshComponent mesh = model.GetComponent(MeshComponent.class);
			Material material = model.GetComponent(Material.class);
			
			//Calculate new mvp
			Matrix4f worldMatrix = transformation.ToMatrix();
			// This pass writes the depth values that the light passes later compare against with
			// EQUAL.
			Matrix4f MVP = viewProjection.Multiply(worldMatrix);
			
			//Manage defaults
			ManageDefaults(material);
			
			//Add data to render
			SetVariable("Ambient", "AmbientLight", ambientLight);
			SetVariable("Ambient", "MVP", MVP);
			
			AddToCollection("Ambient", material.GetVariables());
			
			//Set the face culling mode
			renderDevice.SetFaceCullingMode(mesh.GetFaceCullingMode());
			
			//Render
			renderDevice.UseShader(ForwardAmbient.class).UpdateUniforms(GetVariableCollection("Ambient"));
			renderDevice.RenderMesh(mesh.GetMesh().GetData());
		}
	}
	
	/**
	 * Writes each default back into the material, so a missing property is filled on the first
	 * pass and kept from then on. Properties already set pass through unchanged.
	 */
	private void ManageDefaults(Material material)
	{
		//If the current material doesn't have a given property, add a default property
		//Ambient/lighting properties
		material.SetProperty("Color", material.GetProperty("Color", new Vector3f(1.0f)));
		material.SetProperty("Reflectivity", material.GetProperty("Reflectivity", 0.0f));
		material.SetProperty("Damping", material.GetProperty("Damping", 0.0f));
		material.SetProperty("TilingFactor", material.GetProperty("TilingFactor", new Vector2f(1.0f)));
		material.SetProperty("Texture", material.GetProperty("Texture", s_DEFAULT_TEXTURE));
		material.SetProperty("NormalMap", material.GetProperty("NormalMap", s_DEFAULT_NORMAL_MAP));
	}
}
