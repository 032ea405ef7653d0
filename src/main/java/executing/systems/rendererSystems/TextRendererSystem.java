package executing.systems.rendererSystems;

import engine.core.DisplayDevice;
import engine.ecs.Entity;
import engine.ecs.EntityCollections;
import engine.ecs.RendererSystem;
import engine.rendering.Mesh;
import engine.rendering.RenderDevice;
import engine.rendering.TextAtlas;
import engine.rendering.Texture;
import engine.rendering.Vertex;
import engine.rendering.VertexList;

import executing.components.TextComponent;
import executing.shaders.TextShader;

import jamJar.core.dataStructures.VariableCollection;
import jamJar.core.dataStructures.maps.HashMap;
import jamJar.core.math.vectors.Vector2f;
import jamJar.rendering.Bitmap;

/**
 * Draws each text entity as one textured quad per character. Atlas textures are cached per font
 * file, so each one is uploaded only once.
 */
public class TextRendererSystem extends RendererSystem
{
	//Textures to go with the fonts of the text entities
	private HashMap<String, Texture> m_textAtlases;
	//Quad mesh
	private Mesh m_quad;

	protected void Setup()
	{
		//Initialise the texture atlases collection
		m_textAtlases = new HashMap<String, Texture>();
		//Initialise the text quad to create later
		m_quad = new Mesh("TEXT_QUAD");

		//Require entities with a text component
		AddEntityRequirement("TextEntity");
		// Runs after the mesh renderer, and depth testing is off while drawing, so text is drawn
		// over the meshes.
		AddComponentRequirement("TextEntity", TextComponent.class);

		//Needs variable collection for the text shader
		AddVariableCollection("Text");

		//Run after the mesh renderer
		RunAfter(MeshRendererSystem.class);
	}

	public void Render(EntityCollections entities, VariableCollection settings, DisplayDevice displayDevice, RenderDevice renderDevice)
	{
		//Create the quad if its not already buffered
		if (!m_quad.FoundResource())
		{
			VertexList vertexList = new VertexList();
			// The quad runs from (0,0) to (1,-1), extending right and down. CharPosition therefore
			// places a glyph's top-left corner.
			vertexList.AddVertex(new Vertex(new Vector2f(0, 0)));
			vertexList.AddVertex(new Vertex(new Vector2f(1, 0)));
			vertexList.AddVertex(new Vertex(new Vector2f(0, -1)));
			vertexList.AddVertex(new Vertex(new Vector2f(1, -1)));

			m_quad.SetResource(renderDevice.CreateMesh(vertexList, 0, 1, 2, 3, 2, 1));
		}

		//Render the text entities
		for (Entity entity : entities.GetEntityCollection("TextEntity"))
		{
			//Get the text component and make sure the font has a texture
			TextComponent textComponent = entity.GetComponent(TextComponent.class);
			String textureFile = textComponent.GetFont().GetFileName();
			// The cache is keyed by font file name. Fonts that share a file also share one
			// texture.
			Texture textAtlas = m_textAtlases.Get(textureFile);
			if (textAtlas == null)
			{
				//Create the texture and buffer it
				textAtlas = new Texture(textureFile);
				// The atlas bitmap is uploaded only when no resource already exists under that
				// file name.
				if (!textAtlas.FoundResource())
				{
					Bitmap textBitmap = textComponent.GetFont().GetAtlas();
					textAtlas.SetResource(renderDevice.CreateTexture(textBitmap.GetWidth(), textBitmap.GetHeight(), textBitmap.ToRGBAByteArray(), RenderDevice.TextureType.TEXTURE_2D, RenderDevice.InternalPixelFormat.COLOR_RGBA_8, RenderDevice.PixelFormat.COLOR_RGBA, RenderDevice.SamplingMode.LINEAR, RenderDevice.WrappingMode.CLAMP_TO_EDGE));
				}
				//Add it to the collection
				m_textAtlases.Place(textureFile, textAtlas);
			}

			//Get the text horizontal position
			int positionX = 3;
			// Each axis maps to -1, 0 or 1. Any other alignment leaves the value at 3, which
			// matches no case, so that offset stays 0.
			TextComponent.TextAlignment alignment = textComponent.GetAlignment();
			if (alignment == TextComponent.TextAlignment.TOP_LEFT || alignment == TextComponent.TextAlignment.MIDDLE_LEFT || alignment == TextComponent.TextAlignment.BOTTOM_LEFT)
				positionX = -1;
			else if (alignment == TextComponent.TextAlignment.TOP_CENTER || alignment == TextComponent.TextAlignment.MIDDLE_CENTER || alignment == TextComponent.TextAlignment.BOTTOM_CENTER)
				positionX = 0;
			else if (alignment == TextComponent.TextAlignment.TOP_RIGHT || alignment == TextComponent.TextAlignment.MIDDLE_RIGHT || alignment == TextComponent.TextAlignment.BOTTOM_RIGHT)
				positionX = 1;
			//Get the text vertical position
			int positionY = 3;
			if (alignment == TextComponent.TextAlignment.TOP_LEFT || alignment == TextComponent.TextAlignment.TOP_CENTER || alignment == TextComponent.TextAlignment.TOP_RIGHT)
				positionY = -1;
			else if (alignment == TextComponent.TextAlignment.MIDDLE_LEFT || alignment == TextComponent.TextAlignment.MIDDLE_CENTER || alignment == TextComponent.TextAlignment.MIDDLE_RIGHT)
				positionY = 0;
			else if (alignment == TextComponent.TextAlignment.BOTTOM_LEFT || alignment == TextComponent.TextAlignment.BOTTOM_CENTER || alignment == TextComponent.TextAlignment.BOTTOM_RIGHT)
				positionY = 1;

			//Set variables
			SetVariable("Text", "TextAtlas", textAtlas);
			// The atlas size in pixels is used to turn glyph bounds into 0..1 texture coordinates.
			int textureWidth = textAtlas.GetData().GetWidth();
			int textureHeight = textAtlas.GetData().GetHeight();
			float lineHeightPixels = textComponent.GetFont().GetLineHeight();
			// Pixel sizes become screen units by dividing by 800 vertically. For example, a 40 px
			// line height gives 0.05.
			float lineHeight = lineHeightPixels / GetScaleHeight();

			//Setup state
			renderDevice.EnableBlending();
			// Standard alpha blending lets glyph edges mix with what is behind them. Both states
			// are restored once this entity is drawn.
			renderDevice.SetBlendFunction(RenderDevice.BlendFactor.SOURCE_ALPHA, RenderDevice.BlendFactor.ONE_MINUS_SOURCE_ALPHA);
			renderDevice.DisableDepthTesting();

			//Get the lines of the current string
			String[] lines = textComponent.GetText().split("\n");

			//Get the offset of each line
			Vector2f[] lineOffsets = new Vector2f[lines.length];
			// The first pass measures each line so it can be aligned. Characters with no display
			// info are skipped and take no width.
			for (int i = 0; i < lines.length; i++)
			{
				//Get the total length of the current line
				float lineWidth = 0;
				for (int j = 0; j < lines[i].length(); j++)
				{
					//Get the information for the current character
					char c = lines[i].charAt(j);
					TextAtlas.CharDisplayInfo charDisplayInfo = textComponent.GetFont().GetDisplayInfo(c);
					if (charDisplayInfo == null)
						continue;

					//Get the cursor advance in normal scale
					float xAdvance = charDisplayInfo.GetCursorAdvance() / GetScaleWidth();

					//Add the cursor advance
					lineWidth += xAdvance;
				}

				//The offset the line will have to be pushed to keep its horizontal position
				float xOffset = 0;
				float yOffset = 0;
				//Adjust x offset by the length of the line
				switch (positionX)
				{
					//Left aligned
					case -1:
					// After scaling, this becomes -1, so the line starts at the left edge.
					xOffset = -1.0f / textComponent.GetScale().GetX();
					break;
					//Centre aligned
					case 0:
					xOffset = -lineWidth * 0.5f;
					break;
					//Right aligned
					case 1:
					// After scaling, this is 1 - lineWidth * scaleX, so the line ends at the right
					// edge.
					xOffset = (1.0f / textComponent.GetScale().GetX()) - lineWidth;
					break;
				}
				//Offset by the number of lines
				switch (positionY)
				{
					//Top aligned
					case -1:
					yOffset = 1.0f / textComponent.GetScale().GetY();
					break;
					//Centre aligned
					case 0:
					yOffset = lines.length * 0.5f * lineHeight;
					break;
					//Bottom aligned
					case 1:
					// After scaling, this is -1 + lineHeight * lineCount * scaleY. With 2 lines of
					// 0.05 at scale 1, that gives -0.9.
					yOffset = (-1.0f / textComponent.GetScale().GetY()) + (lineHeight * lines.length);
					break;
				}

				//Set the offset line values
				lineOffsets[i] = new Vector2f(xOffset, yOffset - (i * lineHeight)).Multiply(textComponent.GetScale());
			}

			//For each line in the current string
			for (int i = 0; i < lines.length; i++)
			{
				//Set the position the cursor is at using the text component's offset
				Vector2f position = new Vector2f(textComponent.GetOffset());

				//Loop through characters
				for (int j = 0; j < lines[i].length(); j++)
				{
					//Get the information for the current character
					char c = lines[i].charAt(j);
					TextAtlas.CharDisplayInfo charDisplayInfo = textComponent.GetFont().GetDisplayInfo(c);
					if (charDisplayInfo == null)
						continue;

					//Get the character offset
					int xOffset = charDisplayInfo.GetXOffset();
					int yOffset = charDisplayInfo.GetYOffset();

					//Get texture bounds
					float texCoordX = charDisplayInfo.GetBounds().GetLeft() / textureWidth;
					float texCoordY = charDisplayInfo.GetBounds().GetTop() / textureHeight;
					int width = (int)charDisplayInfo.GetBounds().GetWidth();
					int height = (int)charDisplayInfo.GetBounds().GetHeight();

					//Create the bounds that the text is rendered to
					Vector2f size = new Vector2f(width / GetScaleWidth(), height / GetScaleHeight());
					// The y offset is negated because y here grows upward while glyph offsets
					// count downward in pixels.
					Vector2f offset = new Vector2f(xOffset / GetScaleWidth(), -yOffset / GetScaleHeight()).Multiply(textComponent.GetScale());

					//Set up shader variables for the character position, size, texture offset and multiplier
					SetVariable("Text", "CharPosition", position.Add(lineOffsets[i]).Add(offset));
					SetVariable("Text", "CharSize", size.Multiply(textComponent.GetScale()));
					SetVariable("Text", "Offset", new Vector2f(texCoordX, texCoordY * 1.001f));
					// This is the glyph size as a fraction of the atlas. For example, a 20 px
					// glyph in a 512 px atlas gives about 0.039.
					SetVariable("Text", "Multiplier", new Vector2f((float)width / (float)textureWidth, (float)height / (float)textureHeight).Multiply(new Vector2f(0.993f, 1)));

					//Render
					renderDevice.UseShader(TextShader.class).UpdateUniforms(GetVariableCollection("Text"));
					renderDevice.RenderMesh(m_quad.GetData());

					//Increment the position
					float xAdvance = charDisplayInfo.GetCursorAdvance() / GetScaleWidth();
					// The advance is scaled in the same way as the glyph size, so spacing follows
					// the text scale.
					position.AddEquals(new Vector2f(xAdvance, 0).Multiply(textComponent.GetScale()));
				}
			}

			//Restore state
			renderDevice.EnableDepthTesting();
			renderDevice.DisableBlending();
		}
	}

	//Get the height and width scalar in terms of pixels for the character display data
	private float GetScaleWidth()
	{
		// The width divisor grows with the aspect ratio. At 1.5, 1200 px span one unit
		// horizontally.
		return 800.0f * GraphicsAspectRatio();
	}
	private float GetScaleHeight()
	{
		return 800.0f;
	}
}
