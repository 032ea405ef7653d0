/*
 * Implements the engine's render device on OpenGL through LWJGL, turning engine enums into GL
 * constants and issuing the matching GL calls. A mesh is a vertex buffer and index buffer pair,
 * and RenderMesh rebuilds attribute pointers only when the mesh differs from the last one drawn.
 * CreateFrameBuffer builds each attachment through CreateTexture with zero-filled data, then
 * attaches it to a new framebuffer. Shaders are created once per class, cached, and bound only
 * when the requested one is not already bound. Every call assumes a current GL context.
 */
package engine.apis.openGL;

import engine.rendering.RenderDevice;
import engine.rendering.Texture;
import engine.rendering.VertexList;
import engine.rendering.shaderManagement.Shader;

import jamJar.core.Array;
import jamJar.core.dataStructures.Pair;
import jamJar.core.dataStructures.maps.HashMap;
import jamJar.core.math.vectors.Vector4f;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.*;
import static org.lwjgl.opengl.GL13.*;
import static org.lwjgl.opengl.GL14.*;
import static org.lwjgl.opengl.GL15.*;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL30.*;
import static org.lwjgl.opengl.GL32.GL_DEPTH_CLAMP;

public class OpenGLRenderDevice extends RenderDevice
{
	/**
	 * Mesh whose attribute pointers are currently set up, compared by reference in RenderMesh to
	 * skip that setup for repeated draws.
	 */
	private MeshData m_lastMesh;
	/**
	 * One shader instance per shader class, filled lazily by UseShader and never cleared.
	 */
	private final HashMap<Class<? extends Shader>, Shader> m_shaders;
	/**
	 * Shader most recently bound through UseShader; used to avoid rebinding the same program.
	 */
	private Shader m_boundShader;

	public OpenGLRenderDevice()
	{
		m_lastMesh = null;
		m_shaders = new HashMap<>();
	}

	private FloatBuffer ConvertToFloatBuffer(VertexList vertexList)
	{
		// Capacity is vertex count times floats per vertex, so 3 vertices of 5 floats give 15;
		// flip resets the position to 0 so GL reads everything that was put.
		FloatBuffer result = BufferUtils.createFloatBuffer(vertexList.GetVertexCount() * vertexList.GetVertexSize());
		result.put(vertexList.ToFloatArray());
		result.flip();

		return result;
	}

	/**
	 * Leaves the new buffer bound to GL_ARRAY_BUFFER.
	 */
	private int CreateVBO(VertexList vertexList)
	{
		int result = glGenBuffers();

		glBindBuffer(GL_ARRAY_BUFFER, result);
		glBufferData(GL_ARRAY_BUFFER, ConvertToFloatBuffer(vertexList), GL_STATIC_DRAW);

		return result;
	}

	/**
	 * Leaves the new buffer bound to GL_ELEMENT_ARRAY_BUFFER, which is why RenderMesh rebinds the
	 * index buffer on every draw.
	 */
	private int CreateIBO(int[] indices)
	{
		int result = glGenBuffers();
		IntBuffer buffer = BufferUtils.createIntBuffer(indices.length);
		buffer.put(indices);
		buffer.flip();

		glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, result);
		glBufferData(GL_ELEMENT_ARRAY_BUFFER, buffer, GL_STATIC_DRAW);

		return result;
	}

	/**
	 * Any factor not listed in the switch falls through to GL_ONE.
	 */
	private int GetBlendFactor(BlendFactor blendFactor)
	{
		switch (blendFactor)
		{
			case ZERO: return GL_ZERO;
			case ONE: return GL_ONE;
			case SOURCE_ALPHA: return GL_SRC_ALPHA;
			case SOURCE_COLOR: return GL_SRC_COLOR;
			case DEST_ALPHA: return GL_DST_ALPHA;
			case DEST_COLOR: return GL_DST_COLOR;
			case ONE_MINUS_SOURCE_ALPHA: return GL_ONE_MINUS_SRC_ALPHA;
			case ONE_MINUS_SOURCE_COLOR: return GL_ONE_MINUS_SRC_COLOR;
			case ONE_MINUS_DEST_ALPHA: return GL_ONE_MINUS_DST_ALPHA;
			case ONE_MINUS_DEST_COLOR: return GL_ONE_MINUS_DST_COLOR;
		}

		return GL_ONE;
	}

	@Override
	public void SetClearColor(Vector4f clearColor)
	{
		glClearColor(clearColor.GetX(), clearColor.GetY(), clearColor.GetZ(), clearColor.GetW());
	}

	@Override
	public void ClearBuffer(Buffer buffer)
	{
		// Clears exactly one buffer per call; clearing color and depth takes two calls.
		switch (buffer)
		{
			case COLOR_BUFFER: glClear(GL_COLOR_BUFFER_BIT); break;
			case DEPTH_BUFFER: glClear(GL_DEPTH_BUFFER_BIT); break;
			case STENCIL_BUFFER: glClear(GL_STENCIL_BUFFER_BIT); break;
		}
	}
	
	@Override
	public void SetFaceCullingMode(FaceCullingMode faceCullingMode)
	{
		switch (faceCullingMode)
		{
			// INSIDE culls back faces and OUTSIDE culls front faces; which faces count as front is
			// set by SetFrontFaceMode.
			case NONE: glDisable(GL_CULL_FACE); break;
			case INSIDE:
				glEnable(GL_CULL_FACE);
				glCullFace(GL_BACK);
				break;
			case OUTSIDE:
				glEnable(GL_CULL_FACE);
				glCullFace(GL_FRONT);
				break;
		}
	}

	@Override
	public void SetFrontFaceMode(FrontFaceMode frontFaceMode)
	{
		switch (frontFaceMode)
		{
			case CLOCKWISE: glFrontFace(GL_CW); break;
			case ANTI_CLOCKWISE: glFrontFace(GL_CCW); break;
		}
	}

	@Override
	public void EnableDepthTesting()
	{
		glEnable(GL_DEPTH_TEST);
	}

	@Override
	public void DisableDepthTesting()
	{
		glDisable(GL_DEPTH_TEST);
	}
	
	@Override
	public void EnableDepthWriting()
	{
		// The depth mask controls only writes to the depth buffer; depth testing is switched
		// separately.
		glDepthMask(true);
	}

	@Override
	public void DisableDepthWriting()
	{
		glDepthMask(false);
	}

	@Override
	public void EnableDepthClamping()
	{
		// With depth clamping, fragments beyond the near or far plane are clamped to the depth
		// range instead of being clipped.
		glEnable(GL_DEPTH_CLAMP);
	}

	@Override
	public void DisableDepthClamping()
	{
		glDisable(GL_DEPTH_CLAMP);
	}
	
	@Override
	public void EnableTexturing()
	{
		glEnable(GL_TEXTURE_2D);
	}
	
	@Override
	public void DisableTexturing()
	{
		glDisable(GL_TEXTURE_2D);
	}
	
	@Override
	public void EnableBlending()
	{
		glEnable(GL_BLEND);
	}
	
	@Override
	public void DisableBlending()
	{
		glDisable(GL_BLEND);
	}

	@Override
	public void SetDepthFunction(DepthFunction depthFunction)
	{
		switch (depthFunction)
		{
			case NEVER: glDepthFunc(GL_NEVER); break;
			case LESS: glDepthFunc(GL_LESS); break;
			case LESS_OR_EQUAL: glDepthFunc(GL_LEQUAL); break;
			case EQUAL: glDepthFunc(GL_EQUAL); break;
			case NOT_EQUAL: glDepthFunc(GL_NOTEQUAL); break;
			case GREATER_OR_EQUAL: glDepthFunc(GL_GEQUAL); break;
			case GREATER: glDepthFunc(GL_GREATER); break;
			case ALWAYS: glDepthFunc(GL_ALWAYS); break;
		}
	}

	@Override
	public void SetBlendFunction(BlendFactor sourceFactor, BlendFactor destFactor)
	{
		// Both factors go through GetBlendFactor; the function only affects drawing while blending
		// is enabled.
		int source = GetBlendFactor(sourceFactor);
		int dest = GetBlendFactor(destFactor);
		glBlendFunc(source, dest);
	}

	@Override
	public MeshData CreateMesh(VertexList vertexList, int... indices)
	{
		// The pair (vertex buffer, index buffer) becomes the opaque data that RenderMesh and
		// DeleteMesh cast back.
		int vboID = CreateVBO(vertexList);
		int iboID = CreateIBO(indices);

		return new MeshData(vertexList.GetVertexSize(), vertexList.GetVectorDimensions(), vertexList.GetVertexCount(), indices.length, new Pair<>(vboID, iboID));
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void RenderMesh(MeshData mesh)
	{
		// The cast matches the Pair built in CreateMesh, first the vertex buffer and second the
		// index buffer.
		Pair<Integer, Integer> bufferIDs = (Pair<Integer, Integer>) mesh.GetData();
		
		//Changed mesh, update vertex attribute pointers
		if (mesh != m_lastMesh)
		{
			//Disable data from last mesh
			if (m_lastMesh != null)
			{
				// Attribute slots 0 to n-1 of the previous mesh are disabled so slots a smaller
				// new mesh does not use stay off.
				for (int i = 0; i < m_lastMesh.GetVectorSizes().length; i++)
				{
					glDisableVertexAttribArray(i);
				}
			}

			//Update last mesh
			m_lastMesh = mesh;

			//Enable vectors in current mesh
			for (int i = 0; i < mesh.GetVectorSizes().length; i++)
			{
				glEnableVertexAttribArray(i);
			}

			//Set buffer pointer
			glBindBuffer(GL_ARRAY_BUFFER, bufferIDs.GetFirst());

			//Update pointers
			int offset = 0;
			// Stride and offsets are in bytes, 4 per float; with vector sizes {3,2,3} and vertex
			// size 8 the stride is 32 and offsets are 0, 12 and 20.
			for (int i = 0; i < mesh.GetVectorSizes().length; i++)
			{
				glVertexAttribPointer(i, mesh.GetVectorSizes()[i], GL_FLOAT, false, mesh.GetVertexSize() * 4, offset);
				offset += mesh.GetVectorSizes()[i] * 4;
			}
		}

		//Bind index buffer, also for the same mesh, since CreateMesh binds the new mesh's one
		glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, bufferIDs.GetSecond());

		// Draws triangles from the bound index buffer starting at byte 0; GL_UNSIGNED_INT matches
		// the int data uploaded by CreateIBO.
		glDrawElements(GL_TRIANGLES, mesh.GetIndexCount(), GL_UNSIGNED_INT, 0L);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void DeleteMesh(MeshData mesh)
	{
		// Frees both GL buffers; the MeshData still holds their old ids.
		Pair<Integer, Integer> bufferIDs = (Pair<Integer, Integer>) mesh.GetData();
		
		glDeleteBuffers(bufferIDs.GetFirst());
		glDeleteBuffers(bufferIDs.GetSecond());
	}

	@Override
	public TextureData CreateTexture(int width, int height, byte[] data, TextureType textureType, InternalPixelFormat internalFormat, PixelFormat format, SamplingMode samplingMode, WrappingMode wrappingMode)
	{
		int textureID = glGenTextures();

		// Binding to the cube map or 2D target lets the upload and parameter calls below apply to
		// this texture.
		glBindTexture(textureType == TextureType.CUBE_MAP ? GL_TEXTURE_CUBE_MAP : GL_TEXTURE_2D, textureID);

		// Stays 0 for any internal format not listed.
		int internalGLFormat = 0;
		switch(internalFormat)
		{
			case COLOR_RG_8: internalGLFormat = GL_RG8; break;
			case COLOR_RED_8: internalGLFormat = GL_RED; break;
			case COLOR_RG_16: internalGLFormat = GL_RG16; break;
			case COLOR_RGB_8: internalGLFormat = GL_RGB8; break;
			case COLOR_RED_16: internalGLFormat = GL_R16; break;
			case COLOR_RGB_12: internalGLFormat = GL_RGB12; break;
			case COLOR_RGB_16: internalGLFormat = GL_RGB16; break;
			case COLOR_RGBA_8: internalGLFormat = GL_RGBA8; break;
			case COLOR_RGBA_12: internalGLFormat = GL_RGBA12; break;
			case COLOR_RGBA_16: internalGLFormat = GL_RGBA16; break;
			case DEPTH_STENCIL_24: internalGLFormat = GL_DEPTH24_STENCIL8; break;
			case DEPTH_STENCIL_32: internalGLFormat = GL_DEPTH32F_STENCIL8; break;
			case DEPTH_COMPONENT_16: internalGLFormat = GL_DEPTH_COMPONENT16; break;
			case DEPTH_COMPONENT_24: internalGLFormat = GL_DEPTH_COMPONENT24; break;
			case DEPTH_COMPONENT_32: internalGLFormat = GL_DEPTH_COMPONENT32; break;
		}

		int formatGL = 0;
		switch(format)
		{
			case COLOR_RG: formatGL = GL_RG; break;
			case COLOR_RED: formatGL = GL_RED; break;
			case COLOR_RGB: formatGL = GL_RGB; break;
			case COLOR_RGBA: formatGL = GL_RGBA; break;
			case DEPTH_STENCIL: formatGL = GL_DEPTH_STENCIL; break;
			case DEPTH_COMPONENT: formatGL = GL_DEPTH_COMPONENT; break;
		}

		// Depth-stencil data is 4 bytes per pixel, 24 bits of depth and 8 of stencil.
		int typeGL = format == PixelFormat.DEPTH_STENCIL ? GL_UNSIGNED_INT_24_8 : GL_UNSIGNED_BYTE;
		// Stays 0 if the texture type is neither 2D nor cube map, in which case nothing is
		// uploaded.
		int target = 0;
		
		if (textureType == TextureType.TEXTURE_2D)
		{
			target = GL_TEXTURE_2D;

			// The whole data array is uploaded as mip level 0.
			ByteBuffer buffer = BufferUtils.createByteBuffer(data.length);
			buffer.put(data);
			buffer.flip();

			glTexImage2D(GL_TEXTURE_2D, 0, internalGLFormat, width, height, 0, formatGL, typeGL, buffer);
		}
		else if (textureType == TextureType.CUBE_MAP)
		{
			target = GL_TEXTURE_CUBE_MAP;
			
			for (int i = 0; i < 6; i++)
			{
				// The data holds six equal faces back to back; for 64x64 RGBA each face is 16384
				// bytes and face 2 starts at 32768. Faces follow the GL order +X, -X, +Y, -Y, +Z,
				// -Z.
				byte[] imageData = new byte[data.length / 6];
				Array.CopyElements(data, imageData, i * imageData.length, 0, imageData.length);
				
				ByteBuffer buffer = BufferUtils.createByteBuffer(imageData.length);
				buffer.put(imageData);
				buffer.flip();
				
				glTexImage2D(GL_TEXTURE_CUBE_MAP_POSITIVE_X + i, 0, internalGLFormat, width, height, 0, formatGL, typeGL, buffer);
			}
		}

		switch(samplingMode)
		{
			case LINEAR:
				// Mipmaps are generated from the uploaded level, after which the minifying filter
				// is switched to trilinear; the negative LOD bias shifts sampling toward sharper
				// levels.
				glTexParameterf(target, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
				glTexParameterf(target, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
				glGenerateMipmap(target);
				
				glTexParameteri(target, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR);
				glTexParameterf(target, GL_TEXTURE_LOD_BIAS, -0.4f);
				break;
			case NEAREST:
				glTexParameterf(target, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
				glTexParameterf(target, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
				break;
		}

		switch(wrappingMode)
		{
			case NONE:
				// Only the S and T wrap modes are set for either target.
				glTexParameteri(target, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_BORDER);
				glTexParameteri(target, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_BORDER);
				break;
			case TILED:
				glTexParameteri(target, GL_TEXTURE_WRAP_S, GL_REPEAT);
				glTexParameteri(target, GL_TEXTURE_WRAP_T, GL_REPEAT);
				break;
			case TILED_MIRRORED:
				glTexParameteri(target, GL_TEXTURE_WRAP_S, GL_MIRRORED_REPEAT);
				glTexParameteri(target, GL_TEXTURE_WRAP_T, GL_MIRRORED_REPEAT);
				break;
			case CLAMP_TO_EDGE:
				glTexParameteri(target, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
				glTexParameteri(target, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
				break;
		}

		return new TextureData(textureID, width, height);
	}
	
	@Override
	public void DeleteTexture(TextureData texture)
	{
		glDeleteTextures(texture.GetBufferID());
	}

	@Override
	public FrameBufferData CreateFrameBuffer(int width, int height, TextureType attachmentType, AttachmentData... attachments)
	{
		// The new framebuffer is bound as the draw framebuffer so the attach calls below apply to
		// it.
		int frameBufferID = glGenFramebuffers();
		int imageByteCount = 0;
		int textureTarget = 0;
		
		switch(attachmentType)
		{
			case TEXTURE_2D:
				textureTarget = GL_TEXTURE_2D;
				// Attachment storage assumes 4 bytes per pixel whatever the format; 256x256 gives
				// 262144 bytes, and a cube map six times that, split back into faces by
				// CreateTexture.
				imageByteCount = (width * height) * 4;
				break;
			case CUBE_MAP:
				textureTarget = GL_TEXTURE_CUBE_MAP;
				imageByteCount = (width * height) * 4 * 6;
				break;
		}
		
		glBindFramebuffer(GL_DRAW_FRAMEBUFFER, frameBufferID);
		
		boolean hasDepth = false;
		int colorAttachmentCount = 0;
		IntBuffer drawBuffers = BufferUtils.createIntBuffer(attachments.length);
		Texture[] textureAttachments = new Texture[attachments.length];
		for (int i = 0; i < textureAttachments.length; i++)
		{
			// Each attachment gets its own texture, created with the framebuffer's size and type
			// and the attachment's own formats.
			textureAttachments[i] = new Texture(null);
			textureAttachments[i].SetResource(CreateTexture(width, height, new byte[imageByteCount], attachmentType, attachments[i].GetInternalFormat(), attachments[i].GetFormat(), attachments[i].GetSamplingMode(), attachments[i].GetWrappingMode()));
			
			int attachmentPoint = 0;
			switch(attachments[i].GetFormat())
			{
				case COLOR_RG:
				case COLOR_RED:
				case COLOR_RGB:
				case COLOR_RGBA:
					// Color attachments are numbered in the order they appear; attachments [RGBA,
					// DEPTH, RGB] map to COLOR0, depth and COLOR1, giving draw buffers [COLOR0,
					// NONE, COLOR1].
					attachmentPoint = GL_COLOR_ATTACHMENT0 + colorAttachmentCount++;
					drawBuffers.put(attachmentPoint);
					break;
				case DEPTH_STENCIL:
					attachmentPoint = GL_DEPTH_STENCIL_ATTACHMENT;
					drawBuffers.put(GL_NONE);
					hasDepth = true;
					break;
				case DEPTH_COMPONENT:
					attachmentPoint = GL_DEPTH_ATTACHMENT;
					drawBuffers.put(GL_NONE);
					hasDepth = true;
					break;
			}
			
			// A cube map is attached by its first face, the one drawn to.
			glFramebufferTexture2D(GL_DRAW_FRAMEBUFFER, attachmentPoint, textureTarget == GL_TEXTURE_CUBE_MAP ? GL_TEXTURE_CUBE_MAP_POSITIVE_X : textureTarget, textureAttachments[i].GetData().GetBufferID(), 0);
		}
		
		//If there's no depth attachment, still use an underlying renderbuffer to ensure that depth testing will still work
		int renderBuffer = 0;
		// renderBuffer stays 0 when a depth attachment exists, which DeleteFrameBuffer checks
		// before deleting it.
		if (!hasDepth)
		{
			renderBuffer = glGenRenderbuffers();
			glBindRenderbuffer(GL_RENDERBUFFER, renderBuffer);
			glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT, width, height);
			glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, renderBuffer);
		}
		
		// Flip makes glDrawBuffers read the one entry written per attachment.
		drawBuffers.flip();
		glDrawBuffers(drawBuffers);
		
		return new FrameBufferData(frameBufferID, renderBuffer, width, height, textureAttachments);
	}

	@Override
	public void BindFrameBuffer(FrameBufferData frameBuffer)
	{
		// The viewport is resized to the framebuffer so drawing covers its full area.
		glBindFramebuffer(GL_DRAW_FRAMEBUFFER, frameBuffer.GetBufferID());
		glViewport(0, 0, frameBuffer.GetWidth(), frameBuffer.GetHeight());
	}

	@Override
	public void UnbindFrameBuffers()
	{
		glBindFramebuffer(GL_DRAW_FRAMEBUFFER, 0);
		// Returns to the default framebuffer with a viewport matching the display mode size.
		glViewport(0, 0, Display.getDisplayMode().getWidth(), Display.getDisplayMode().getHeight());
	}
	
	@Override
	public void DeleteFrameBuffer(FrameBufferData frameBuffer)
	{
		// Only the framebuffer and its renderbuffer are deleted here; the attachment textures are
		// not.
		glDeleteFramebuffers(frameBuffer.GetBufferID());
		
		if (frameBuffer.GetRenderBufferID() != 0)
			glDeleteRenderbuffers(frameBuffer.GetRenderBufferID());
	}
	
	@Override
	public Shader UseShader(Class<? extends Shader> shader)
	{
		// The fast path needs an exact class match with the bound shader.
		if (m_boundShader != null && m_boundShader.getClass() == shader)
			return m_boundShader;
		
		Shader foundShader = m_shaders.Get(shader);
		
		if (foundShader == null)
		{
			try 
			{
				// Creating the shader needs an accessible no-argument constructor; on failure the
				// error is printed, nothing is cached and null is returned.
				foundShader = shader.newInstance();
				foundShader.SetInternalShader(new OpenGLShader(foundShader, this, 330));
				m_shaders.Place(shader, foundShader);
			} 
			catch (InstantiationException | IllegalAccessException e) 
			{
				e.printStackTrace();
				return null;
			}
		}
		
		// Bind is skipped when the found shader is already the bound one.
		if (m_boundShader != foundShader)
		{
			foundShader.Bind();
			m_boundShader = foundShader;
		}
		
		return foundShader;
	}
}
