/*
 * Abstract rendering backend that declares state toggles, mesh, texture and frame buffer creation,
 * drawing and shader selection, with enums for each option. Constructing any device makes it the
 * static current device and applies a default state. The nested data classes carry backend IDs and
 * sizes. Their finalizers call back into the current device to delete the resource when they are
 * garbage-collected, so a device has to be current for as long as such objects can still be
 * collected.
 */
package engine.rendering;

import engine.rendering.shaderManagement.Shader;

import jamJar.core.math.vectors.Vector4f;

public abstract class RenderDevice {

	/**
	 * Public and mutable, and the most recently constructed device replaces any earlier one.
	 */
	public static RenderDevice s_instance = null;

	/**
	 * Returns null until a device has been constructed.
	 */
	public static RenderDevice CurrentDevice() {
		return s_instance;
	}

	public RenderDevice() {
		// Registered before the state calls, so code reached from them can already find this
		// device through CurrentDevice.
		s_instance = this;

		// These calls dispatch to the subclass overrides before the subclass's field initializers
		// and constructor body have run, so the overrides cannot rely on subclass fields.
		ClearBuffer(Buffer.COLOR_BUFFER);
		ClearBuffer(Buffer.DEPTH_BUFFER);
		SetFrontFaceMode(FrontFaceMode.CLOCKWISE);
		SetFaceCullingMode(FaceCullingMode.INSIDE);
		EnableDepthTesting();
		EnableDepthClamping();
		EnableTexturing();
	}

	public abstract void SetClearColor(Vector4f color);

	public abstract void ClearBuffer(Buffer buffer);

	public abstract void SetFaceCullingMode(FaceCullingMode mode);

	public abstract void SetFrontFaceMode(FrontFaceMode mode);

	public abstract void EnableDepthTesting();

	public abstract void DisableDepthTesting();

	public abstract void EnableDepthWriting();

	public abstract void DisableDepthWriting();

	public abstract void EnableDepthClamping();

	public abstract void DisableDepthClamping();

	public abstract void EnableTexturing();

	public abstract void DisableTexturing();

	public abstract void EnableBlending();

	public abstract void DisableBlending();

	public abstract void SetDepthFunction(DepthFunction function);

	public abstract void SetBlendFunction(BlendFactor sourceFactor, BlendFactor destFactor);

	/**
	 * Indices are varargs, so a caller may pass an int array or none at all.
	 */
	public abstract MeshData CreateMesh(VertexList vertices, int ... indices);

	public abstract void RenderMesh(MeshData mesh);

	public abstract void DeleteMesh(MeshData mesh);

	public abstract TextureData CreateTexture(int width, int height, byte[] data, RenderDevice.TextureType type, RenderDevice.InternalPixelFormat internalFormat, PixelFormat format, SamplingMode samplingMode, RenderDevice.WrappingMode wrappingMode);

	public abstract void DeleteTexture(TextureData texture);

	public abstract FrameBufferData CreateFrameBuffer(int width, int height, TextureType type, AttachmentData ... attachments);

	public abstract void BindFrameBuffer(FrameBufferData frameBuffer);

	public abstract void UnbindFrameBuffers();

	public abstract void DeleteFrameBuffer(FrameBufferData frameBuffer);

	public abstract Shader UseShader(Class<? extends Shader> shaderClass);

	public enum Buffer {
		COLOR_BUFFER,
		DEPTH_BUFFER,
		STENCIL_BUFFER;
	}

	public enum FaceCullingMode {
		NONE,
		INSIDE,
		OUTSIDE;
	}

	public enum FrontFaceMode {
		CLOCKWISE,
		ANTI_CLOCKWISE;
	}

	public enum DepthFunction {
		NEVER,
		EQUAL,
		NOT_EQUAL,
		LESS,
		LESS_OR_EQUAL,
		GREATER,
		GREATER_OR_EQUAL,
		ALWAYS;
	}

	public enum BlendFactor {
		ZERO,
		ONE,
		SOURCE_COLOR,
		DEST_COLOR,
		SOURCE_ALPHA,
		DEST_ALPHA,
		ONE_MINUS_SOURCE_ALPHA,
		ONE_MINUS_DEST_ALPHA,
		ONE_MINUS_SOURCE_COLOR,
		ONE_MINUS_DEST_COLOR;
	}

	public enum TextureType {
		TEXTURE_2D,
		CUBE_MAP;
	}

	public enum InternalPixelFormat {
		COLOR_RED_8,
		COLOR_RED_16,
		COLOR_RG_8,
		COLOR_RG_16,
		COLOR_RGB_8,
		COLOR_RGB_12,
		COLOR_RGB_16,
		COLOR_RGBA_8,
		COLOR_RGBA_12,
		COLOR_RGBA_16,
		DEPTH_COMPONENT_16,
		DEPTH_COMPONENT_24,
		DEPTH_COMPONENT_32,
		DEPTH_STENCIL_24,
		DEPTH_STENCIL_32;
	}

	public enum PixelFormat {
		COLOR_RED,
		COLOR_RG,
		COLOR_RGB,
		COLOR_RGBA,
		DEPTH_COMPONENT,
		DEPTH_STENCIL;
	}

	public enum SamplingMode {
		NEAREST,
		LINEAR;
	}

	public enum WrappingMode {
		NONE,
		TILED,
		TILED_MIRRORED,
		CLAMP_TO_EDGE;
	}

	/**
	 * Describes a created mesh by vertex size, per-attribute sizes, vertex and index counts, plus
	 * a backend object that this class never inspects.
	 */
	public static class MeshData {

		private final int m_vertexSize;
		private final int[] m_vectorSizes;
		private final int m_vertexCount;
		private final int m_indexCount;
		private final Object m_data;

		public MeshData(int vertexSize, int[] vectorSizes, int vertexCount, int indexCount, Object data) {
			m_vertexSize = vertexSize;
			// The array is stored as given, so later changes by the caller show through
			// GetVectorSizes.
			m_vectorSizes = vectorSizes;
			m_vertexCount = vertexCount;
			m_indexCount = indexCount;
			m_data = data;
		}

		public int GetVertexSize() {
			return m_vertexSize;
		}

		public int[] GetVectorSizes() {
			return m_vectorSizes;
		}

		public int GetVertexCount() {
			return m_vertexCount;
		}

		public int GetIndexCount() {
			return m_indexCount;
		}

		public Object GetData() {
			return m_data;
		}

		@Override
		protected void finalize() throws Throwable {
			// The JVM runs finalizers on its own thread at an unpredictable time. Whichever device
			// is current then receives the delete, and if none is current the NullPointerException
			// is ignored by finalization.
			super.finalize();

			RenderDevice.CurrentDevice().DeleteMesh(this);
		}

	}

	public static class TextureData {

		private final int m_bufferID;
		private final int m_width;
		private final int m_height;

		public TextureData(int bufferID, int width, int height) {
			m_bufferID = bufferID;
			m_width = width;
			m_height = height;
		}

		public int GetBufferID() {
			return m_bufferID;
		}

		public int GetWidth() {
			return m_width;
		}

		public int GetHeight() {
			return m_height;
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();

			// Same finalization path as meshes: the device that is current at collection time
			// deletes this texture.
			RenderDevice.CurrentDevice().DeleteTexture(this);
		}

	}

	/**
	 * Format, sampling and wrapping settings for one attachment passed to CreateFrameBuffer.
	 */
	public static class AttachmentData {

		private final InternalPixelFormat m_internalFormat;
		private final PixelFormat m_format;
		private final SamplingMode m_samplingMode;
		private final WrappingMode m_wrappingMode;

		public AttachmentData(InternalPixelFormat internalFormat, PixelFormat format, SamplingMode samplingMode, WrappingMode wrappingMode) {
			m_internalFormat = internalFormat;
			m_format = format;
			m_samplingMode = samplingMode;
			m_wrappingMode = wrappingMode;
		}

		public InternalPixelFormat GetInternalFormat() {
			return m_internalFormat;
		}

		public PixelFormat GetFormat() {
			return m_format;
		}

		public SamplingMode GetSamplingMode() {
			return m_samplingMode;
		}

		public WrappingMode GetWrappingMode() {
			return m_wrappingMode;
		}

	}

	public static class FrameBufferData {

		private final int m_bufferID;
		private final int m_renderBufferID;
		private final int m_width;
		private final int m_height;
		/**
		 * Attachment textures kept in the order given, which GetAttachment indexes directly.
		 */
		private final Texture[] m_attachments;

		public FrameBufferData(int bufferID, int renderBufferID, int width, int height, Texture ... attachments) {
			m_bufferID = bufferID;
			m_renderBufferID = renderBufferID;
			m_width = width;
			m_height = height;
			m_attachments = attachments;
		}

		public int GetBufferID() {
			return m_bufferID;
		}

		public int GetRenderBufferID() {
			return m_renderBufferID;
		}

		public int GetWidth() {
			return m_width;
		}

		public int GetHeight() {
			return m_height;
		}

		public Texture[] GetAttachments() {
			return m_attachments;
		}

		public Texture GetAttachment(int index) {
			return m_attachments[index];
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();

			// Deletion goes through the device that is current at finalization, not necessarily
			// the one that created the buffer.
			RenderDevice.CurrentDevice().DeleteFrameBuffer(this);
		}

	}

}
