/*
 * Runs one short game whose only system draws with a shader built in code, then checks pixels of
 * the window. On its first frame DrawingSystem makes a quad and a 64 by 64 frame buffer, and
 * stores GL error and completeness results for that buffer and three more in static fields. Every
 * frame it draws green over red into the frame buffer, then fills eight slots of the window.
 * AuthoredShader places each quad from its uniforms and colours it by Mode. Once the run ends, the
 * test reads the stored results and one pixel per slot.
 */
package engine.apis.openGL;

import engine.core.DisplayDevice;
import engine.ecs.EntityCollections;
import engine.ecs.RendererSystem;
import engine.ecs.EmptyScene;
import engine.rendering.RenderDevice;
import engine.rendering.Texture;
import engine.rendering.Vertex;
import engine.rendering.VertexList;
import engine.rendering.shaderManagement.IStatement;
import engine.rendering.shaderManagement.Parameter;
import engine.rendering.shaderManagement.Shader;
import engine.rendering.shaderManagement.expressionStatements.AssignmentExpressionStatement;
import engine.rendering.shaderManagement.expressionStatements.FunctionCallExpresssionStatement;
import engine.rendering.shaderManagement.expressionStatements.AssignmentExpressionStatement.AssignmentOperator;
import engine.rendering.shaderManagement.expressions.BinaryExpression;
import engine.rendering.shaderManagement.expressions.BinaryExpression.BinaryOperator;
import engine.rendering.shaderManagement.expressions.ConstantExpression;
import engine.rendering.shaderManagement.expressions.UnaryExpression;
import engine.rendering.shaderManagement.expressions.VariableExpression;
import engine.rendering.shaderManagement.statements.BlockStatement;
import engine.rendering.shaderManagement.statements.DeclarationStatement;
import engine.rendering.shaderManagement.statements.ReturnStatement;
import engine.rendering.shaderManagement.statements.blockStatments.ElseIfStatement;
import engine.rendering.shaderManagement.statements.blockStatments.ElseStatement;
import engine.rendering.shaderManagement.statements.blockStatments.ForStatement;
import engine.rendering.shaderManagement.statements.blockStatments.IfStatement;
import engine.rendering.shaderManagement.statements.blockStatments.WhileStatement;

import executing.games.testing.SceneRun;

import jamJar.core.dataStructures.VariableCollection;
import jamJar.core.math.vectors.Vector2f;
import jamJar.core.math.vectors.Vector3f;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

import static org.junit.jupiter.api.Assertions.*;

/**
 * One game run: a shader written with Perform, BeginFunction and Function(...) draws small quads
 * in eight slots of the window, one of them sampling a frame buffer drawn to first.
 */
class ShaderAndFrameBufferTest
{

	/** A base with no fields of its own. */
	public static class Light
	{
	}

	/**
	 * The expected colours for modes 0, 1 and 5 depend on these two values reaching the shader as
	 * Light.color and Light.intensity. For example, mode 0 gives colour times 0.5, doubled.
	 */
	public static class LightData extends Light
	{
		private final Vector3f m_color;
		private final float m_intensity;

		public LightData(Vector3f color, float intensity)
		{
			m_color = color;
			m_intensity = intensity;
		}
	}

	/**
	 * The vertex stage scales and moves the quad and takes its depth from a uniform. The fragment
	 * stage picks a colour by Mode, with each mode testing a different group of operations.
	 */
	public static class AuthoredShader extends Shader
	{
		@Override
		protected void VertexShader()
		{
			// Two components per vertex, which matches the Vector2f corners of the quad. Sending
			// Position as a varying is what lets mode 2 turn it into a texture coordinate.
			AddAttribute("Position", 2);
			SendAsVarying("Position");
			AddUniform("Offset", Vector2f.class);
			AddUniform("Scale", Float.class);
			AddUniform("Depth", Float.class);

			// A corner (-1, -1) drawn with Scale 0.2 and Offset (-0.75, 0.5) lands at (-0.95,
			// 0.3). Each window quad is therefore 0.4 wide around its slot's centre.
			Perform(Operation.MULTIPLICATION, "FinalOutput.xy", "Position", "Scale");
			Perform(Operation.ADDITION, "FinalOutput.xy", "FinalOutput.xy", "Offset");
			// Depth 0 must be in front of depth 0.5. Both depth checks draw the 0.5 quad second
			// and expect the depth 0 colour to remain.
			Perform(Operation.ASSIGNMENT, "FinalOutput.z", "Depth");
			Perform(Operation.ASSIGNMENT, "FinalOutput.w", 1f);
		}

		@Override
		protected void FragmentShader()
		{
			AddUniform("Light", LightData.class);
			AddUniform("Mode", Float.class);
			// Declared as Double, so Draw widens its float alpha to a double to match.
			AddUniform("Alpha", Double.class);
			AddUniform("Picture", Texture.class);

			// Brighten returns its argument doubled. This undoes mode 0's halving by the 0.5
			// intensity.
			BeginFunction("Brighten", Vector3f.class, new Argument(Vector3f.class, "v"));
			Perform(Operation.MULTIPLICATION, "v", "v", 2f);
			Perform(Operation.RETURN, "v");
			EndFunction();

			// Tint(v, k) = v * k - 2 * (v * 0.25), then an if / else if / else that keeps it.
			VariableExpression r = new VariableExpression("r"), v = new VariableExpression("v"), i = new VariableExpression("i");
			// Tint with k 2.5: r = 2.5v, then the for loop runs for i 0 and 1, taking 0.25v each
			// time, so r = 2v. The while loop moves i from 2 to 4, and each pass multiplies by 2
			// and then divides by 2. max keeps a non-negative r. The if is false, the else-if
			// (true and not false) is true, and double negation leaves r unchanged. The result is
			// 2v.
			Function(Vector3f.class, "Tint", new Parameter[] { new Parameter(Vector3f.class, "v"), new Parameter(Float.class, "k") }, new IStatement[] {
					new DeclarationStatement(Vector3f.class, "r"),
					new AssignmentExpressionStatement(r, AssignmentOperator.COPY, new BinaryExpression(v, BinaryOperator.MULTIPLICATION, new VariableExpression("k"))),
					new DeclarationStatement(Integer.class, "i"),
					new ForStatement(new AssignmentExpressionStatement(i, AssignmentOperator.COPY, new ConstantExpression(0)), new ConstantExpression("i < 2"),
							new AssignmentExpressionStatement(i, AssignmentOperator.ADDITION, new ConstantExpression(1)), new IStatement[] {
							new AssignmentExpressionStatement(r, AssignmentOperator.SUNTRACTION, new BinaryExpression(v, BinaryOperator.MULTIPLICATION, new ConstantExpression(0.25f)))
					}),
					// Twice doubled and halved, then kept by max; the bare call in a block changes nothing.
					new WhileStatement(new ConstantExpression("i < 4"), new IStatement[] {
							new AssignmentExpressionStatement(i, AssignmentOperator.ADDITION, new ConstantExpression(1)),
							new AssignmentExpressionStatement(r, AssignmentOperator.MULTIPLICATION, new ConstantExpression(2f)),
							new AssignmentExpressionStatement(r, AssignmentOperator.DIVISION, new ConstantExpression(2f))
					}),
					new AssignmentExpressionStatement(r, AssignmentOperator.COPY, new FunctionCallExpresssionStatement("max", r, new ConstantExpression("vec3(0.0)"))),
					new BlockStatement(new IStatement[] { new FunctionCallExpresssionStatement("normalize", r) }),
					new IfStatement(new ConstantExpression(false), new IStatement[] {
							new AssignmentExpressionStatement(r, AssignmentOperator.COPY, new ConstantExpression("vec3(1.0)"))
					}, new ElseIfStatement(new BinaryExpression(new ConstantExpression(true), BinaryOperator.LOGICAL_AND, new UnaryExpression(new ConstantExpression(false), UnaryExpression.UnaryOperator.NOT)), new IStatement[] {
							new AssignmentExpressionStatement(r, AssignmentOperator.COPY, new UnaryExpression(new UnaryExpression(r, UnaryExpression.UnaryOperator.NEGATIVE), UnaryExpression.UnaryOperator.NEGATIVE))
					}, new ElseStatement(new IStatement[] {
							new AssignmentExpressionStatement(r, AssignmentOperator.COPY, new ConstantExpression("vec3(0.0)"))
					}))),
					new ReturnStatement(r)
			});

			// col starts black. Mode holds one value per draw, so at most one of the blocks below
			// overwrites it.
			Perform(Operation.DECLARATION, "col", Vector3f.class);
			Perform(Operation.ASSIGNMENT, "col", "vec3(0.0)");

			// Mode 0: light colour times intensity, doubled by Brighten.
			Perform(Operation.IF, "Mode", Comparison.EQUAL, 0f);
			// With light (0.2, 0.4, 0.6) and intensity 0.5 this gives (0.1, 0.2, 0.3). Brighten
			// then returns (0.2, 0.4, 0.6), which is 51, 102, 153 in the window.
			Perform(Operation.MULTIPLICATION, "col", "Light.color", "Light.intensity");
			Perform(Operation.FUNCTION_CALL, "col", "Brighten", "col");
			Perform(Operation.END_IF);

			// Mode 1: Tint(light colour, 2.5) is twice the light colour.
			Perform(Operation.IF, "Mode", Comparison.EQUAL, 1f);
			// Twice (0.2, 0.4, 0.6) is (0.4, 0.8, 1.2). The blue is clamped, so the pixel reads
			// 102, 204, 255.
			Perform(Operation.FUNCTION_CALL, "col", "Tint", "Light.color", 2.5f);
			Perform(Operation.END_IF);

			// Mode 2: the picture at this point of the quad, through a local whose name ends in
			// the varying's name.
			Perform(Operation.IF, "Mode", Comparison.EQUAL, 2f);
			Perform(Operation.DECLARATION, "myPosition", Vector2f.class);
			// Maps the quad's -1 to 1 range onto 0 to 1 texture coordinates. The corner (-1, -1),
			// for example, samples (0, 0).
			Perform(Operation.MULTIPLICATION, "myPosition", "Position", 0.5f);
			Perform(Operation.ADDITION, "myPosition", "myPosition", 0.5f);
			Perform(Operation.DECLARATION, "smp", jamJar.core.math.vectors.Vector4f.class);
			// The frame buffer was filled with green at scale 1, so every point sampled here is
			// green.
			Perform(Operation.SAMPLE, "smp", "Picture", "myPosition");
			Perform(Operation.ASSIGNMENT, "col", "smp.rgb");
			Perform(Operation.END_IF);

			// Mode 3: the built-in functions, giving (0.2, 0.5, 0.25).
			Perform(Operation.IF, "Mode", Comparison.EQUAL, 3f);
			Perform(Operation.DECLARATION, "na", Vector3f.class);
			// na = (0, 0, 1), and the cross product of x and y below is also (0, 0, 1), so dt = 1.
			Perform(Operation.NORMALIZATION, "na", "vec3(0.0, 0.0, 2.0)");
			Perform(Operation.DECLARATION, "cr", Vector3f.class);
			Perform(Operation.CROSS, "cr", "vec3(1.0, 0.0, 0.0)", "vec3(0.0, 1.0, 0.0)");
			Perform(Operation.DECLARATION, "dt", Float.class);
			Perform(Operation.DOT, "dt", "na", "cr");
			Perform(Operation.DECLARATION, "ln", Float.class);
			// Length 5 divided by 10 gives ln = 0.5. Then pw = 0.25, max with 0.1 keeps 0.25, and
			// min with 0.2 gives mm = 0.2.
			Perform(Operation.LENGTH, "ln", "vec3(0.0, 3.0, 4.0)");
			Perform(Operation.DIVISION, "ln", "ln", 10f);
			Perform(Operation.DECLARATION, "pw", Float.class);
			Perform(Operation.POWER, "pw", "ln", 2f);
			Perform(Operation.DECLARATION, "mm", Float.class);
			Perform(Operation.MAX, "mm", "pw", 0.1f);
			Perform(Operation.MIN, "mm", "mm", 0.2f);
			Perform(Operation.DECLARATION, "st", Float.class);
			// GLSL step returns 1 when its second value is at least the edge, so step(0.5, 0.5)
			// gives st = 1. Then sb = 1 - 0.5 = 0.5.
			Perform(Operation.STEP, "st", 0.5f, "ln");
			Perform(Operation.DECLARATION, "sb", Float.class);
			Perform(Operation.SUBTRACTION, "sb", "dt", 0.5f);
			Perform(Operation.DECLARATION, "rf", Vector3f.class);
			// (1, -1, 0) reflected about (0, 1, 0) is (1, 1, 0), so rf.y = 1.
			Perform(Operation.REFLECTION, "rf", "vec3(1.0, -1.0, 0.0)", "vec3(0.0, 1.0, 0.0)");
			// r = 0.2 gives 51, g = 0.5 * 1 gives about 128, and b = 1 * 0.25 gives about 64.
			Perform(Operation.ASSIGNMENT, "col.r", "mm");
			Perform(Operation.MULTIPLICATION, "col.g", "sb", "st");
			Perform(Operation.MULTIPLICATION, "col.b", "rf.y", "pw");
			Perform(Operation.END_IF);

			// Mode 4 passes the four ordering comparisons and turns magenta.
			Perform(Operation.IF, "Mode", Comparison.GREATER, 3.5f);
			Perform(Operation.IF, "Mode", Comparison.SMALLER, 4.5f);
			Perform(Operation.IF, "Mode", Comparison.SMALLER_OR_EQUAL, 4f);
			Perform(Operation.IF, "Mode", Comparison.GREATER_OR_EQUAL, 4f);
			Perform(Operation.ASSIGNMENT, "col", "vec3(1.0, 0.0, 1.0)");
			Perform(Operation.END_IF);
			Perform(Operation.END_IF);
			Perform(Operation.END_IF);
			Perform(Operation.END_IF);

			// Mode 5: the plain light colour.
			Perform(Operation.IF, "Mode", Comparison.EQUAL, 5f);
			Perform(Operation.ASSIGNMENT, "col", "Light.color");
			Perform(Operation.END_IF);

			// Alpha only matters in the blended slot. Every other draw passes 1.
			Perform(Operation.ASSIGNMENT, "FinalOutput", "vec4(col, Alpha)");
		}
	}

	/**
	 * The engine creates this system, so Render hands GL results to the test through static
	 * fields, which the test reads after the run.
	 */
	public static class DrawingSystem extends RendererSystem
	{
		static int s_createError, s_createStatus, s_cubeError, s_cubeStatus, s_stencilError, s_stencilStatus;
		static boolean[] s_deletedLeft;
		private RenderDevice.MeshData m_quad;
		private RenderDevice.FrameBufferData m_frameBuffer;

		@Override
		protected void Setup()
		{
			// Runs once the scene holds any entity, such as its camera.
			AddEntityRequirement("Any");
		}

		/**
		 * Sets every uniform on each draw. Only the mode, placement, depth, colour and alpha
		 * change between calls.
		 */
		private void Draw(RenderDevice renderer, float mode, float x, float y, float scale, float depth, Vector3f color, float alpha)
		{
			Shader shader = renderer.UseShader(AuthoredShader.class);
			VariableCollection uniforms = new VariableCollection();
			uniforms.SetVariable("Mode", mode);
			uniforms.SetVariable("Offset", new Vector2f(x, y));
			uniforms.SetVariable("Scale", scale);
			uniforms.SetVariable("Depth", depth);
			uniforms.SetVariable("Alpha", (double) alpha);
			uniforms.SetVariable("Light", new LightData(color, 0.5f));
			uniforms.SetVariable("Picture", m_frameBuffer.GetAttachment(0));
			shader.UpdateUniforms(uniforms);
			renderer.RenderMesh(m_quad);
		}

		@Override
		public void Render(EntityCollections entities, VariableCollection data, DisplayDevice display, RenderDevice renderer)
		{
			// The quad is made on the first frame and reused on later frames.
			if (m_quad == null)
			{
				VertexList vertices = new VertexList(new Vertex(new Vector2f(-1, -1)), new Vertex(new Vector2f(1, -1)), new Vertex(new Vector2f(1, 1)), new Vertex(new Vector2f(-1, 1)));
				// Clockwise, the engine's front face.
				m_quad = renderer.CreateMesh(vertices, 0, 2, 1, 0, 3, 2);
			}
			RenderDevice.AttachmentData colour = new RenderDevice.AttachmentData(RenderDevice.InternalPixelFormat.COLOR_RGBA_8, RenderDevice.PixelFormat.COLOR_RGBA, RenderDevice.SamplingMode.NEAREST, RenderDevice.WrappingMode.CLAMP_TO_EDGE);
			RenderDevice.AttachmentData depth = new RenderDevice.AttachmentData(RenderDevice.InternalPixelFormat.DEPTH_COMPONENT_24, RenderDevice.PixelFormat.DEPTH_COMPONENT, RenderDevice.SamplingMode.NEAREST, RenderDevice.WrappingMode.CLAMP_TO_EDGE);
			// The frame buffers are made only once, so the error and status values describe the
			// first frame.
			if (m_frameBuffer == null)
			{
				// Two colour attachments, the first of which is drawn to and sampled.
				m_frameBuffer = renderer.CreateFrameBuffer(64, 64, RenderDevice.TextureType.TEXTURE_2D, colour, colour, depth);
				// glGetError returns and clears one pending error flag. NO_ERROR here means the
				// creation raised none.
				s_createError = GL11.glGetError();
				// Reads whichever frame buffer is bound for drawing. It checks the new one only if
				// CreateFrameBuffer leaves it bound.
				s_createStatus = GL30.glCheckFramebufferStatus(GL30.GL_DRAW_FRAMEBUFFER);
				// With no depth attachment, a depth render buffer is made; deleting removes both.
				RenderDevice.FrameBufferData deleted = renderer.CreateFrameBuffer(16, 16, RenderDevice.TextureType.TEXTURE_2D, colour);
				renderer.DeleteFrameBuffer(deleted);
				// The test expects both to be false, meaning that neither the frame buffer nor its
				// render buffer exists any more.
				s_deletedLeft = new boolean[] { GL30.glIsFramebuffer(deleted.GetBufferID()), GL30.glIsRenderbuffer(deleted.GetRenderBufferID()) };
				// A cube map with a depth cube map, and a depth-stencil attachment, in their formats.
				renderer.CreateFrameBuffer(16, 16, RenderDevice.TextureType.CUBE_MAP, colour, depth);
				s_cubeError = GL11.glGetError();
				s_cubeStatus = GL30.glCheckFramebufferStatus(GL30.GL_DRAW_FRAMEBUFFER);
				renderer.CreateFrameBuffer(16, 16, RenderDevice.TextureType.TEXTURE_2D, colour, new RenderDevice.AttachmentData(RenderDevice.InternalPixelFormat.DEPTH_STENCIL_24,
						RenderDevice.PixelFormat.DEPTH_STENCIL, RenderDevice.SamplingMode.NEAREST, RenderDevice.WrappingMode.CLAMP_TO_EDGE));
				s_stencilError = GL11.glGetError();
				s_stencilStatus = GL30.glCheckFramebufferStatus(GL30.GL_DRAW_FRAMEBUFFER);
			}

			// Green in front, then red behind it: the depth attachment keeps the green.
			renderer.BindFrameBuffer(m_frameBuffer);
			renderer.ClearBuffer(RenderDevice.Buffer.COLOR_BUFFER);
			renderer.ClearBuffer(RenderDevice.Buffer.DEPTH_BUFFER);
			// Scale 1 and offset 0 cover the whole frame buffer, so the red quad at depth 0.5
			// fails the depth test everywhere.
			Draw(renderer, 5, 0, 0, 1, 0, new Vector3f(0, 1, 0), 1);
			Draw(renderer, 5, 0, 0, 1, 0.5f, new Vector3f(1, 0, 0), 1);
			// Later draws go to the window.
			renderer.UnbindFrameBuffers();

			Vector3f light = new Vector3f(0.2f, 0.4f, 0.6f);
			// The x and y of each draw are the slot centres that the test samples.
			Draw(renderer, 0, -0.75f, 0.5f, 0.2f, 0, light, 1);
			Draw(renderer, 1, -0.25f, 0.5f, 0.2f, 0, light, 1);
			Draw(renderer, 2, 0.25f, 0.5f, 0.2f, 0, light, 1);
			Draw(renderer, 3, 0.75f, 0.5f, 0.2f, 0, light, 1);
			Draw(renderer, 4, -0.75f, -0.5f, 0.2f, 0, light, 1);

			renderer.EnableBlending();
			renderer.SetBlendFunction(RenderDevice.BlendFactor.SOURCE_ALPHA, RenderDevice.BlendFactor.ONE_MINUS_SOURCE_ALPHA);
			// Half-transparent white over the black clear colour gives about 128 in each channel.
			Draw(renderer, 5, -0.25f, -0.5f, 0.2f, 0, new Vector3f(1, 1, 1), 0.5f);
			renderer.DisableBlending();

			// The quad's clockwise corners make it front-facing. With OUTSIDE the quad is dropped,
			// so the slot stays black.
			renderer.SetFaceCullingMode(RenderDevice.FaceCullingMode.OUTSIDE);
			Draw(renderer, 5, 0.25f, -0.5f, 0.2f, 0, new Vector3f(1, 1, 1), 1);
			// The last two draws rely on this mode to be drawn, since the blue is expected to
			// show.
			renderer.SetFaceCullingMode(RenderDevice.FaceCullingMode.INSIDE);

			// A mesh made between two draws of the quad leaves the quad's own indices in use.
			renderer.CreateMesh(new VertexList(new Vertex(new Vector2f(0, 0))), 0, 0, 0, 0, 0, 0);
			// Depth testing on the window: the nearer blue stays in front of the later white.
			Draw(renderer, 5, 0.75f, -0.5f, 0.2f, 0, new Vector3f(0, 0, 1), 1);
			Draw(renderer, 5, 0.75f, -0.5f, 0.2f, 0.5f, new Vector3f(1, 1, 1), 1);
		}
	}

	public static class DrawingScene extends EmptyScene
	{
		@Override
		protected void OnSceneStart()
		{
			// Black is the background that the blended and culled slots are checked against.
			SetClearColor(0, 0, 0);
			UseSystem(DrawingSystem.class);
		}
	}

	private static void AssertColor(SceneRun run, float x, float y, int r, int g, int b)
	{
		// Maps -1 to 1 onto an 800 by 600 window with row 0 at the top. For example, (-0.75, 0.5)
		// reads pixel (100, 150).
		int[] p = run.Pixel((int) ((x + 1) * 400), (int) ((1 - y) * 300));
		String message = "at " + x + ", " + y + ": " + p[0] + ", " + p[1] + ", " + p[2];
		// A tolerance of 2 absorbs rounding, such as 0.5 * 255 = 127.5 being expected as 128.
		assertEquals(r, p[0], 2, message);
		assertEquals(g, p[1], 2, message);
		assertEquals(b, p[2], 2, message);
	}

	@Test
	void AuthoredShaderDrawsIntoFrameBufferAndWindowWithEachState()
	{
		SceneRun run = new SceneRun(DrawingScene.class, 3);
		// The asserts read what Render stored, so they rely on Start having run the scene before
		// it returns.
		run.Start();

		// Error and completeness checks for the main, cube-map and depth-stencil frame buffers.
		assertEquals(GL11.GL_NO_ERROR, DrawingSystem.s_createError);
		assertEquals(GL30.GL_FRAMEBUFFER_COMPLETE, DrawingSystem.s_createStatus);
		assertArrayEquals(new boolean[] { false, false }, DrawingSystem.s_deletedLeft);
		assertEquals(GL11.GL_NO_ERROR, DrawingSystem.s_cubeError);
		assertEquals(GL30.GL_FRAMEBUFFER_COMPLETE, DrawingSystem.s_cubeStatus);
		assertEquals(GL11.GL_NO_ERROR, DrawingSystem.s_stencilError);
		assertEquals(GL30.GL_FRAMEBUFFER_COMPLETE, DrawingSystem.s_stencilStatus);

		AssertColor(run, -0.75f, 0.5f, 51, 102, 153);   // operations, struct uniform, BeginFunction
		AssertColor(run, -0.25f, 0.5f, 102, 204, 255);  // Function(...)
		AssertColor(run, 0.25f, 0.5f, 0, 255, 0);       // frame buffer colour with depth attachment
		AssertColor(run, 0.75f, 0.5f, 51, 128, 64);     // built-in functions
		AssertColor(run, -0.75f, -0.5f, 255, 0, 255);   // comparisons
		AssertColor(run, -0.25f, -0.5f, 128, 128, 128); // blending
		AssertColor(run, 0.25f, -0.5f, 0, 0, 0);        // front faces culled
		AssertColor(run, 0.75f, -0.5f, 0, 0, 255);      // depth test, after a mesh is made
	}
}
