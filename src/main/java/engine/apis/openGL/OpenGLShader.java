/*
 * Turns a Shader description into GLSL vertex and fragment source, compiles and links the two into
 * one OpenGL program, and records uniform locations so values can later be uploaded by name. The
 * constructor runs these steps in a fixed order: create the program, generate and compile the
 * vertex stage, then the fragment stage, link and validate, and finally register the uniforms.
 * While writing source, struct definitions are collected in a separate builder and inserted ahead
 * of the uniforms at the end, because struct types only come to light while uniforms, functions
 * and operations are being written. m_structs and m_builtInStructs are filled during generation
 * and later read by ConvertType and SetUniformInternal. A failure at any GL step prints the log
 * and exits the process.
 */
package engine.apis.openGL;

import engine.rendering.CubeMap;
import engine.rendering.InternalShader;
import engine.rendering.RenderDevice;
import engine.rendering.Texture;
import engine.rendering.shaderManagement.Shader;
import engine.rendering.shaderManagement.FunctionSyntax;
import engine.rendering.shaderManagement.IExpression;
import engine.rendering.shaderManagement.IStatement;
import engine.rendering.shaderManagement.Parameter;
import engine.rendering.shaderManagement.expressionStatements.AssignmentExpressionStatement;
import engine.rendering.shaderManagement.expressionStatements.FunctionCallExpresssionStatement;
import engine.rendering.shaderManagement.expressions.BinaryExpression;
import engine.rendering.shaderManagement.expressions.ConstantExpression;
import engine.rendering.shaderManagement.expressions.UnaryExpression;
import engine.rendering.shaderManagement.expressions.VariableExpression;
import engine.rendering.shaderManagement.statements.BlockStatement;
import engine.rendering.shaderManagement.statements.DeclarationStatement;
import engine.rendering.shaderManagement.statements.ReturnStatement;
import engine.rendering.shaderManagement.statements.blockStatments.ElseStatement;
import engine.rendering.shaderManagement.statements.blockStatments.ForStatement;
import engine.rendering.shaderManagement.statements.blockStatments.IfStatement;
import engine.rendering.shaderManagement.statements.blockStatments.WhileStatement;

import jamJar.core.Array;
import jamJar.core.Console;
import jamJar.core.dataStructures.Pair;
import jamJar.core.dataStructures.lists.ArrayList;
import jamJar.core.dataStructures.maps.HashMap;
import jamJar.core.math.matrices.Matrix2f;
import jamJar.core.math.matrices.Matrix3f;
import jamJar.core.math.matrices.Matrix4f;
import jamJar.core.math.vectors.Vector2f;
import jamJar.core.math.vectors.Vector3f;
import jamJar.core.math.vectors.Vector4f;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL13.*;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL32.GL_GEOMETRY_SHADER;

public class OpenGLShader extends InternalShader
{
	private static RenderDevice.TextureData s_DEFAULT_TEXTURE = null;

	/**
	 * Field initializers run before the constructor body, so the zero check there sees this ID.
	 * Creating it needs a current GL context on the constructing thread.
	 */
	private final int m_programID = glCreateProgram();

	/**
	 * Shader objects attached to the program, kept so finalize can delete them.
	 */
	private final ArrayList<Integer> m_shaderIDs;
	/**
	 * Maps each uniform name to its location. Struct members use dotted paths such as
	 * "light.color". A location of -1 is stored for uniforms that GL did not report.
	 */
	private final HashMap<String, Integer> m_uniformLocations;
	/**
	 * Maps a sampler uniform name to the texture unit it was given. Units are handed out in
	 * first-use order.
	 */
	private final HashMap<String, Integer> m_samplerSlots;

	private final OpenGLRenderDevice m_renderDevice;

	/**
	 * Struct classes already written as GLSL structs, with the fields in the order they were
	 * written. This stops a struct from being defined twice and drives per-field uploads.
	 */
	private final HashMap<Class<?>, GLSLStruct> m_structs;
	/**
	 * Maps field-less subclasses of built-in types to that built-in type, so they are converted
	 * and uploaded as that type.
	 */
	private final HashMap<Class<?>, Class<?>> m_builtInStructs;

	public OpenGLShader(Shader info, OpenGLRenderDevice renderDevice, int versionNumber)
	{
		if (m_programID == 0)
		{
			Console.PrintError("Shader couldn't find valid memory location.");
			System.exit(1);
		}

		// These maps must exist before any text is generated, because AddStruct and ConvertType
		// fill and read them while the source is written.
		m_structs = new HashMap<>();
		m_builtInStructs = new HashMap<>();
		m_shaderIDs = new ArrayList<>();
		AddVertexShader(CreateVertexShaderText(info, versionNumber));
		AddFragmentShader(CreateFragmentShaderText(info, versionNumber));

		m_renderDevice = renderDevice;

		// Linking comes after both stages are attached.
		CompileShader();

		// Uniform locations exist only after a successful link, so the lookup maps are created and
		// filled here.
		m_uniformLocations = new HashMap<>();
		m_samplerSlots = new HashMap<>();

		AddAllUniforms(info);
	}

	private void AddVertexShader(String text)
	{
		AddProgram(text, GL_VERTEX_SHADER);
	}

	private void AddGeometryShader(String text)
	{
		AddProgram(text, GL_GEOMETRY_SHADER);
	}

	private void AddFragmentShader(String text)
	{
		AddProgram(text, GL_FRAGMENT_SHADER);
	}

	/**
	 * Compiles one stage and attaches it. On failure it prints up to 1024 characters of the info
	 * log and exits.
	 */
	private void AddProgram(String text, int type)
	{
		int shader = glCreateShader(type);

		if (shader == 0)
		{
			Console.PrintError("Shader creation failed: Could not find valid memory location when adding shader");
			System.exit(1);
		}

		glShaderSource(shader, text);
		glCompileShader(shader);

		if (glGetShaderi(shader, GL_COMPILE_STATUS) == GL_FALSE)
		{
			Console.PrintError(glGetShaderInfoLog(shader, 1024));
			System.exit(1);
		}

		glAttachShader(m_programID, shader);
		m_shaderIDs.Add(shader);
	}

	/**
	 * Validation checks the linked program against the current GL state. Both failure paths print
	 * the program log and exit.
	 */
	private void CompileShader()
	{
		glLinkProgram(m_programID);

		if (glGetProgrami(m_programID, GL_LINK_STATUS) == GL_FALSE)
		{
			Console.PrintError(glGetProgramInfoLog(m_programID, 1024));
			System.exit(1);
		}

		glValidateProgram(m_programID);

		if (glGetProgrami(m_programID, GL_VALIDATE_STATUS) == GL_FALSE)
		{
			Console.PrintError(glGetProgramInfoLog(m_programID, 1024));
			System.exit(1);
		}
	}

	/**
	 * Registers a uniform by walking its Java type. Built-in scalar, vector, matrix and sampler
	 * types register the name directly. Object, Class and null end the walk. Any other type is
	 * treated as a struct: superclass members are registered first, then each non-static declared
	 * field as "name.field". For example, uniform "light" with field m_color of type Vector3f
	 * gives "light.color". A field-less subclass of Vector3f recurses into Vector3f and registers
	 * the plain name.
	 */
	private void AddUniform(String uniformName, Class<?> uniformType)
	{
		if (uniformType == Integer.class || uniformType == Float.class || uniformType == int.class || uniformType == float.class ||
				uniformType == Long.class || uniformType == Double.class || uniformType == long.class || uniformType == double.class ||
				uniformType == Vector2f.class || uniformType == Vector3f.class || uniformType == Vector4f.class ||
				uniformType == Matrix2f.class || uniformType == Matrix3f.class || uniformType == Matrix4f.class ||
				uniformType == Texture.class || uniformType == CubeMap.class)
		{
			AddUniform(uniformName);
		}
		else if (uniformType == Object.class || uniformType == null || uniformType == Class.class) {}
		else
		{
			AddUniform(uniformName, uniformType.getSuperclass());

			Field[] fields = uniformType.getDeclaredFields();

			for (Field field : fields)
			{
				if (!Modifier.isStatic(field.getModifiers()))
				{
					// Field names drop their two-character prefix (e.g. "m_") in GLSL
					AddUniform(uniformName + "." + field.getName().substring(2), field.getType());
				}
			}
		}
	}

	private void AddUniform(String uniformName)
	{
		// A result of -1 means GL has no active uniform of that name, for example because the
		// compiler removed it.
		int uniformLocation = glGetUniformLocation(m_programID, uniformName);

		if (uniformLocation == -1)
		{
			System.out.println("Warning: The uniform " + uniformName + " was either not found or not used.");
		}

		// The -1 is still stored. GL silently ignores uniform calls made with location -1.
		m_uniformLocations.Place(uniformName, uniformLocation);
	}

	/**
	 * Vertex uniforms are registered first, then fragment uniforms. A name used in both stages is
	 * looked up a second time.
	 */
	private void AddAllUniforms(Shader info)
	{
		for (String uniformName : info.GetVertexUniformNames())
		{
			AddUniform(uniformName, info.GetVertexUniform(uniformName));
		}

		for (String uniformName : info.GetFragmentUniformNames())
		{
			AddUniform(uniformName, info.GetFragmentUniform(uniformName));
		}
	}

	/**
	 * A mapped built-in subclass resolves to its base type's GLSL name. Long and long map to int,
	 * and Double and double map to float. Any other class falls back to its simple name, which is
	 * the name AddStruct gives the struct.
	 */
	private String ConvertType(Class<?> type)
	{
		Class<?> builtInType = m_builtInStructs.Get(type);

		if (builtInType != null)
		{
			return ConvertType(builtInType);
		}
		else if (type == Integer.class || type == int.class || type == Long.class || type == long.class)
		{
			return "int";
		}
		else if (type == Float.class || type == float.class || type == Double.class || type == double.class)
		{
			return "float";
		}
		else if (type == Vector2f.class)
		{
			return "vec2";
		}
		else if (type == Vector3f.class)
		{
			return "vec3";
		}
		else if (type == Vector4f.class)
		{
			return "vec4";
		}
		else if (type == Matrix2f.class)
		{
			return "mat2";
		}
		else if (type == Matrix3f.class)
		{
			return "mat3";
		}
		else if (type == Matrix4f.class)
		{
			return "mat4";
		}
		else if (type == Texture.class)
		{
			return "sampler2D";
		}
		else if (type == CubeMap.class)
		{
			return "samplerCube";
		}

		return type.getSimpleName();
	}

	/**
	 * Builds the vertex source in this order: version line, attributes, varyings, uniforms,
	 * functions, then main. Struct definitions are inserted between the varyings and the uniforms.
	 */
	private String CreateVertexShaderText(Shader info, int versionNumber)
	{
		StringBuilder resultBuilder = new StringBuilder("#version " + versionNumber + "\n\n");

		for (String attribName : info.GetAttributeNames())
		{
			int attribIndex = info.GetAttributeIndex(attribName);
			int attribSize = info.GetAttributeSize(attribName);
			String attribType = "";
			// Size 1 gives float and sizes 2 to 4 give vecN. Any other size leaves the type empty.
			switch (attribSize)
			{
				case 1:
					attribType = "float";
					break;
				case 2:
				case 3:
				case 4:
					attribType = "vec" + attribSize;
					break;
			}
			String attribDeclaration = "";
			// The qualifier depends on the GLSL version: "attribute" for 110 to 129, "in" for 130
			// to 329, and an explicit layout location from 330. Example: version 330, attribute
			// "position" with index 0 and size 3 gives "layout(location = 0) in vec3 position;".
			if (versionNumber >= 110 && versionNumber < 130)
			{
				attribDeclaration = "attribute";
			}
			else if (versionNumber >= 130 && versionNumber < 330)
			{
				attribDeclaration = "in";
			}
			else if (versionNumber >= 330)
			{
				attribDeclaration = "layout(location = " + attribIndex + ") in";
			}
			resultBuilder.append(attribDeclaration).append(" ").append(attribType).append(" ").append(attribName).append(";\n");
		}
		resultBuilder.append("\n");

		// Holds copy statements for varyings that share a name with an attribute. These are
		// written at the top of main.
		ArrayList<String> varying = new ArrayList<>();

		for (String varyingName : info.GetVaryingNames())
		{
			Class<?> varyingType = info.GetVariableType(varyingName);
			String varyingTypeName = "";
			if (varyingType == Float.class)
			{
				varyingTypeName = "float";
			}
			else if (varyingType == Vector2f.class)
			{
				varyingTypeName = "vec2";
			}
			else if (varyingType == Vector3f.class)
			{
				varyingTypeName = "vec3";
			}
			else if (varyingType == Vector4f.class)
			{
				varyingTypeName = "vec4";
			}
			else if (varyingType == Matrix2f.class)
			{
				varyingTypeName = "mat2";
			}
			else if (varyingType == Matrix3f.class)
			{
				varyingTypeName = "mat3";
			}
			else if (varyingType == Matrix4f.class)
			{
				varyingTypeName = "mat4";
			}
			String varyingDeclaration = "";
			// Vertex outputs are "varying" for 110 to 129 and "out" from 130 onward.
			if (versionNumber >= 110 && versionNumber < 130)
			{
				varyingDeclaration = "varying";
			}
			else if (versionNumber >= 130)
			{
				varyingDeclaration = "out";
			}
			// The "v_" prefix keeps a varying apart from an attribute of the same name.
			// AddOperations applies the same prefix when it rewrites references.
			resultBuilder.append(varyingDeclaration).append(" ").append(varyingTypeName).append(" v_").append(varyingName).append(";\n");

			if (info.GetAttributeNames().Contains(varyingName))
			{
				// For example, an attribute "texCoord" that is also a varying produces "v_texCoord
				// = texCoord" at the start of main.
				varying.Add("v_" + varyingName + " = " + varyingName);
			}
		}
		resultBuilder.append("\n");

		// Marks where the struct definitions will be inserted once every struct in use is known.
		int beforeUniformsIndex = resultBuilder.length();

		StringBuilder structs = new StringBuilder();

		for (String uniformName : info.GetVertexUniformNames())
		{
			Class<?> uniformType = info.GetVertexUniform(uniformName);
			resultBuilder.append("uniform ").append(ConvertType(uniformType)).append(" ").append(uniformName).append(";\n");
			AddStruct(structs, uniformType);
		}

		for (FunctionSyntax function : info.GetVertexFunctionSyntaxes())
		{
			resultBuilder.append("\n");

			AddFunction(structs, resultBuilder, function);
		}

		for (Shader.Function function : info.GetVertexFunctions())
		{
			resultBuilder.append("\n");

			AddFunction(info, structs, versionNumber, resultBuilder, function);
		}

		// Main is generated before the insertion because its operations can add structs. Every
		// occurrence of FinalOutput becomes gl_Position.
		String mainText = CreateMainText(info, structs, versionNumber, true).replace("FinalOutput", "gl_Position");

		// Inserted at the saved index, so the structs come before the uniforms and functions that
		// use them.
		resultBuilder.insert(beforeUniformsIndex, structs);
		resultBuilder.append("\n");

		resultBuilder.append("void main()\n{\n");

		// The varying copies come before the operations, so the operations see the copied values.
		for (String line : varying)
		{
			resultBuilder.append("\t").append(line).append(";\n");
		}

		resultBuilder.append(mainText);

		resultBuilder.append("}\n");

		return resultBuilder.toString();
	}

	/**
	 * Mirrors the vertex builder without attributes. Varyings are declared "varying" below 130 and
	 * "in" from 130.
	 */
	private String CreateFragmentShaderText(Shader info, int versionNumber)
	{
		StringBuilder resultBuilder = new StringBuilder("#version " + versionNumber + "\n\n");

		for (String varyingName : info.GetVaryingNames())
		{
			Class<?> varyingType = info.GetVariableType(varyingName);
			String varyingTypeName = "";
			if (varyingType == Float.class)
			{
				varyingTypeName = "float";
			}
			else if (varyingType == Vector2f.class)
			{
				varyingTypeName = "vec2";
			}
			else if (varyingType == Vector3f.class)
			{
				varyingTypeName = "vec3";
			}
			else if (varyingType == Vector4f.class)
			{
				varyingTypeName = "vec4";
			}
			else if (varyingType == Matrix2f.class)
			{
				varyingTypeName = "mat2";
			}
			else if (varyingType == Matrix3f.class)
			{
				varyingTypeName = "mat3";
			}
			else if (varyingType == Matrix4f.class)
			{
				varyingTypeName = "mat4";
			}
			String varyingDeclaration = "";
			if (versionNumber >= 110 && versionNumber < 130)
			{
				varyingDeclaration = "varying";
			}
			else if (versionNumber >= 130)
			{
				varyingDeclaration = "in";
			}
			resultBuilder.append(varyingDeclaration).append(" ").append(varyingTypeName).append(" v_").append(varyingName).append(";\n");
		}
		resultBuilder.append("\n");

		int beforeUniformsIndex = resultBuilder.length();

		StringBuilder structs = new StringBuilder();

		for (String uniformName : info.GetFragmentUniformNames())
		{
			Class<?> uniformType = info.GetFragmentUniform(uniformName);
			resultBuilder.append("uniform ").append(ConvertType(uniformType)).append(" ").append(uniformName).append(";\n");
			AddStruct(structs, uniformType);
		}

		for (FunctionSyntax function : info.GetFragmentFunctionSyntaxes())
		{
			resultBuilder.append("\n");

			AddFunction(structs, resultBuilder, function);
		}

		for (Shader.Function function : info.GetFragmentFunctions())
		{
			resultBuilder.append("\n");

			AddFunction(info, structs, versionNumber, resultBuilder, function);
		}

		String mainText;
		// Below 330, FinalOutput is rewritten to gl_FragColor. From 330 it stays a user output,
		// declared further down.
		if (versionNumber < 330)
		{
			mainText = CreateMainText(info, structs, versionNumber, false).replace("FinalOutput", "gl_FragColor");
		}
		else
		{
			mainText = CreateMainText(info, structs, versionNumber, false);
		}

		resultBuilder.insert(beforeUniformsIndex, structs);
		resultBuilder.append("\n");

		// The output is declared just before main, after the structs have been inserted.
		if (versionNumber >= 330)
		{
			resultBuilder.append("out vec4 FinalOutput;\n\n");
		}

		resultBuilder.append("void main()\n{\n");

		resultBuilder.append(mainText);

		resultBuilder.append("}\n");

		return resultBuilder.toString();
	}

	/**
	 * Collects declared fields, static ones included, for the type and then for each ancestor. The
	 * walk stops at null, Object, Class or a built-in type, whose own fields are not included. If
	 * it stops with no declared fields on the type, it returns null. For example, a field-less
	 * class extending Vector3f gives null, which AddStruct reads as a built-in alias.
	 */
	private ArrayList<Field> GetAllFields(Class<?> type)
	{
		ArrayList<Field> result = new ArrayList<>(type.getDeclaredFields());

		if (type.getSuperclass() == null || type.getSuperclass() == Object.class || type.getSuperclass() == Class.class ||
				type.getSuperclass() == Integer.class || type.getSuperclass() == Float.class || type.getSuperclass() == int.class ||
				type.getSuperclass() == float.class || type.getSuperclass() == Vector2f.class || type.getSuperclass() == Vector3f.class ||
				type.getSuperclass() == Vector4f.class || type.getSuperclass() == Matrix2f.class || type.getSuperclass() == Matrix3f.class ||
				type.getSuperclass() == Matrix4f.class || type.getSuperclass() == Texture.class || type.getSuperclass() == CubeMap.class)
		{
			if (result.Count() == 0)
			{
				return null;
			}
		}
		else
		{
			// A field-less base directly under Object gives null, which adds nothing.
			ArrayList<Field> baseFields = GetAllFields(type.getSuperclass());
			if (baseFields != null)
			{
				result.AddRange(baseFields);
			}
		}

		return result;
	}

	/**
	 * Writes a GLSL struct for type into structs at most once, and records it in m_structs or
	 * m_builtInStructs.
	 */
	private void AddStruct(StringBuilder structs, Class<?> type)
	{
		StringBuilder tempBuilder = new StringBuilder();

		if (type == Integer.class || type == Float.class || type == int.class || type == float.class || type == Vector2f.class ||
				type == Vector3f.class || type == Vector4f.class || type == Matrix2f.class || type == Matrix3f.class ||
				type == Matrix4f.class || type == Texture.class || type == CubeMap.class)
		{
			return;
		}

		if (m_structs.ContainsKey(type))
		{
			return;
		}

		if (type == null)
		{
			return;
		}

		// The definition goes into a temporary builder and reaches structs only once it is
		// complete. Nested structs added while walking the fields therefore appear before the
		// struct that uses them.
		tempBuilder.append("struct ").append(type.getSimpleName()).append("\n");
		tempBuilder.append("{\n");

		ArrayList<Field> fields = GetAllFields(type);

		// Null means the type declares nothing and its ancestor chain stops immediately. A plain
		// empty class produces nothing. A built-in ancestor is recorded as an alias instead.
		if (fields == null)
		{
			if (type.getSuperclass() == null || type.getSuperclass() == Object.class || type.getSuperclass() == Class.class)
			{
				return;
			}

			// A field-less subclass of a built-in type maps to that built-in type
			Class<?> builtInType = type.getSuperclass();

			while (builtInType != Integer.class && builtInType != Float.class && builtInType != int.class && builtInType != float.class &&
					builtInType != Vector2f.class && builtInType != Vector3f.class && builtInType != Vector4f.class &&
					builtInType != Matrix2f.class && builtInType != Matrix3f.class && builtInType != Matrix4f.class &&
					builtInType != Texture.class && builtInType != CubeMap.class)
			{
				if (builtInType.getSuperclass() == null || builtInType.getSuperclass() == Object.class ||
						builtInType.getSuperclass() == Class.class)
				{
					return;
				}

				builtInType = builtInType.getSuperclass();
			}

			// No struct is written. For example, a field-less class extending Vector3f is later
			// converted to "vec3" and uploaded as a vec3.
			m_builtInStructs.Place(type, builtInType);

			return;
		}

		// An empty, non-null list occurs when the type and its bases declare no fields. Nothing is
		// written or recorded.
		if (fields.Count() == 0)
		{
			return;
		}

		GLSLStruct structInfo = new GLSLStruct();

		for (Field field : fields)
		{
			// Fields of type Class and static fields are left out of the GLSL struct.
			if (field.getType() == Class.class)
			{
				continue;
			}

			if (!Modifier.isStatic(field.getModifiers()))
			{
				AddStruct(structs, field.getType());
				// The member name drops the two-character prefix, matching the dotted uniform
				// names built in AddUniform.
				tempBuilder.append("\t").append(ConvertType(field.getType())).append(" ").append(field.getName().substring(2)).append(";\n");
				// Field order here matches the order in the GLSL struct, and SetUniformInternal
				// uploads in this order.
				structInfo.AddField(field);
			}
		}

		tempBuilder.append("};\n");

		structs.append(tempBuilder);

		m_structs.Place(type, structInfo);
	}

	/**
	 * Writes a function from the operation-based description. For example, a function "shade" that
	 * returns Vector3f and takes Vector3f n and Float d gives "vec3 shade(vec3 n, float d)". The
	 * body comes from AddOperations.
	 */
	private void AddFunction(Shader info, StringBuilder structs, int versionNumber, StringBuilder functions, Shader.Function function)
	{
		functions.append(ConvertType(function.GetReturnType())).append(" ").append(function.GetName()).append("(");

		for (int i = 0; i < function.GetArguments().length; i++)
		{
			Shader.Argument argument = function.GetArguments()[i];

			functions.append(ConvertType(argument.GetType())).append(" ").append(argument.GetName());
			if (i < function.GetArguments().length - 1)
			{
				functions.append(", ");
			}
		}

		functions.append(")\n");
		functions.append("{\n");

		AddOperations(info, structs, versionNumber, functions, function.GetOperations());

		functions.append("}\n");
	}

	/**
	 * Writes a function from the syntax-tree description. Its body is written by AddBlock starting
	 * with an empty indent.
	 */
	private void AddFunction(StringBuilder structs, StringBuilder functions, FunctionSyntax function)
	{
		functions.append(ConvertType(function.GetReturnType())).append(" ").append(function.GetName()).append("(");

		for (int i = 0; i < function.GetParameters().length; i++)
		{
			Parameter parameter = function.GetParameters()[i];

			functions.append(i > 0 ? ", " : "").append(ConvertType(parameter.GetType())).append(" ").append(parameter.GetName());
		}

		functions.append(")\n");
		AddBlock(structs, functions, function.GetStatements(), "");
	}

	/**
	 * AddStatement writes from the current position without indenting its first line. So each
	 * statement is first given indent plus one tab, and its nested blocks get one tab more.
	 */
	private void AddBlock(StringBuilder structs, StringBuilder output, IStatement[] statements, String indent)
	{
		output.append(indent).append("{\n");

		for (IStatement statement : statements)
		{
			output.append(indent).append("\t");
			AddStatement(structs, output, statement, indent + "\t");
		}

		output.append(indent).append("}\n");
	}

	/** Writes one statement from the current position, ending in ";\n" or a closing brace. */
	private void AddStatement(StringBuilder structs, StringBuilder output, IStatement statement, String indent)
	{
		if (statement instanceof IfStatement)
		{
			// An ElseIfStatement is an IfStatement, so the chain is walked through GetNext, and the
			// ElseStatement at its end has no condition.
			IfStatement branch = (IfStatement) statement;
			output.append("if (").append(ExpressionText(branch.GetExpression())).append(")\n");
			AddBlock(structs, output, branch.GetStatements(), indent);

			for (branch = branch.GetNext(); branch != null; branch = branch.GetNext())
			{
				output.append(indent).append(branch instanceof ElseStatement ? "else\n" : "else if (" + ExpressionText(branch.GetExpression()) + ")\n");
				AddBlock(structs, output, branch.GetStatements(), indent);
			}
		}
		else if (statement instanceof WhileStatement)
		{
			output.append("while (").append(ExpressionText(((WhileStatement) statement).GetCondition())).append(")\n");
			AddBlock(structs, output, ((WhileStatement) statement).GetStatements(), indent);
		}
		else if (statement instanceof ForStatement)
		{
			// The begin statement is rendered separately and trimmed to drop its trailing newline.
			// Its own ";" then separates it from the condition. For example, "i = 0;" followed by
			// condition c and increment (i++) gives "for (i = 0; c; (i++))".
			ForStatement loop = (ForStatement) statement;
			StringBuilder begin = new StringBuilder();
			AddStatement(structs, begin, loop.GetBeginStatement(), indent);
			output.append("for (").append(begin.toString().trim()).append(" ").append(ExpressionText(loop.GetEndCondition())).append("; ");
			output.append(ExpressionText((IExpression) loop.GetIncrementStatement())).append(")\n");
			AddBlock(structs, output, loop.GetStatements(), indent);
		}
		else if (statement instanceof BlockStatement)
		{
			// The caller has already written the indent, so this newline ends that line before the
			// nested braces open.
			output.append("\n");
			AddBlock(structs, output, ((BlockStatement) statement).GetStatements(), indent);
		}
		else if (statement instanceof DeclarationStatement)
		{
			DeclarationStatement declaration = (DeclarationStatement) statement;
			// A declaration can introduce a struct type, so the struct is emitted before the type
			// name is used.
			AddStruct(structs, declaration.GetType());
			output.append(ConvertType(declaration.GetType())).append(" ").append(declaration.GetName()).append(";\n");
		}
		else if (statement instanceof ReturnStatement)
		{
			output.append("return ").append(ExpressionText(((ReturnStatement) statement).GetExpression())).append(";\n");
		}
		else
		{
			// Any other statement is cast and written as an expression statement, such as an
			// assignment or a function call.
			output.append(ExpressionText((IExpression) statement)).append(";\n");
		}
	}

	/**
	 * Unary and binary results are always wrapped in parentheses, so the tree's grouping holds
	 * regardless of GLSL precedence. For example, MULTIPLICATION(ADDITION(a, b), c) becomes "((a +
	 * b) * c)".
	 */
	private String ExpressionText(IExpression expression)
	{
		if (expression instanceof VariableExpression)
		{
			return ((VariableExpression) expression).GetName();
		}
		else if (expression instanceof ConstantExpression)
		{
			return String.valueOf(((ConstantExpression) expression).GetValue());
		}
		else if (expression instanceof UnaryExpression)
		{
			String value = ExpressionText(((UnaryExpression) expression).GetValue());
			switch (((UnaryExpression) expression).GetOperator())
			{
				case NOT: return "(!" + value + ")";
				case POSITIVE: return "(+" + value + ")";
				case NEGATIVE: return "(-" + value + ")";
				case PRE_INCREMENT: return "(++" + value + ")";
				case PRE_DECREMENT: return "(--" + value + ")";
				case POST_INCREMENT: return "(" + value + "++)";
				// The default branch writes the post-decrement form.
				default: return "(" + value + "--)";
			}
		}
		else if (expression instanceof BinaryExpression)
		{
			BinaryExpression binary = (BinaryExpression) expression;
			String operator = "";
			switch (binary.GetOperator())
			{
				case ADDITION: operator = " + "; break;
				case SUBTRACTION: operator = " - "; break;
				case MULTIPLICATION: operator = " * "; break;
				case DIVISION: operator = " / "; break;
				case LOGICAL_AND: operator = " && "; break;
				case LOGICAL_OR: operator = " || "; break;
				case XOR: operator = " ^^ "; break;
			}
			return "(" + ExpressionText(binary.GetLeft()) + operator + ExpressionText(binary.GetRight()) + ")";
		}
		else if (expression instanceof AssignmentExpressionStatement)
		{
			AssignmentExpressionStatement assignment = (AssignmentExpressionStatement) expression;
			String operator = "";
			switch (assignment.GetOperator())
			{
				case COPY: operator = " = "; break;
				case ADDITION: operator = " += "; break;
				case SUNTRACTION: operator = " -= "; break;
				case MULTIPLICATION: operator = " *= "; break;
				case DIVISION: operator = " /= "; break;
			}
			return ExpressionText(assignment.GetLeft()) + operator + ExpressionText(assignment.GetRight());
		}

		// Any expression not matched above is cast to a function call. For example, "max" with
		// arguments a and b gives "max(a, b)".
		FunctionCallExpresssionStatement call = (FunctionCallExpresssionStatement) expression;
		StringBuilder result = new StringBuilder(call.GetFunctionName()).append("(");

		for (int i = 0; i < call.GetArguments().length; i++)
		{
			result.append(i > 0 ? ", " : "").append(ExpressionText(call.GetArguments()[i]));
		}

		return result.append(")").toString();
	}

	/**
	 * Turns each operation in the flat list into one line of GLSL. String arguments that name a
	 * varying get the "v_" prefix.
	 */
	private void AddOperations(Shader info, StringBuilder structs, int versionNumber, StringBuilder resultBuilder, ArrayList<Pair<Shader.Operation, Object[]>> operations)
	{
		for (Pair<Shader.Operation, Object[]> operation : operations)
		{
			Shader.Operation operationType = operation.GetFirst();
			// args is a new array, so the prefix rewrites below go into it and not into the array
			// held by the operation.
			Object[] args = new Object[operation.GetSecond().length];
			Array.Copy(operation.GetSecond(), args);

			for (int i = 0; i < args.length; i++)
			{
				if (args[i].getClass() == String.class)
				{
					String value = (String) args[i];
					// Only the base name before "." or "[" is compared with the varying names. For
					// example, with varying "normal", "normal.xyz" becomes "v_normal.xyz".
					if (value.contains("."))
					{
						value = value.substring(0, value.indexOf("."));
					}
					if (value.contains("["))
					{
						value = value.substring(0, value.indexOf("["));
					}

					if (info.GetVaryingNames().Contains(value))
					{
						args[i] = "v_" + args[i];
					}
				}
			}

			switch (operationType)
			{
				case DECLARATION:
					String varName = (String) args[0];
					// A varying name has already been rewritten to "v_name". Varyings are declared
					// globally, so no local declaration is emitted for them.
					if (varName.startsWith("v_") && info.GetVaryingNames().Contains(varName.substring(2)))
					{
						continue;
					}
					// args[1] is either a Class, which gives a plain declaration such as "vec4
					// color;", or a variable name. A variable name's type, looked up in info,
					// becomes the declared type, and the name itself becomes the initializer.
					if (args[1] instanceof Class)
					{
						Class<?> varType = (Class<?>) args[1];
						AddStruct(structs, varType);
						resultBuilder.append("\t").append(ConvertType(varType)).append(" ").append(varName).append(";\n");
					}
					else
					{
						Class<?> varType = info.GetVariableType((String) args[1]);
						AddStruct(structs, varType);
						resultBuilder.append("\t").append(ConvertType(varType)).append(" ").append(varName).append(" = ").append(args[1]).append(";\n");
					}
					break;
				case ASSIGNMENT:
					resultBuilder.append("\t").append(args[0]).append(" = ").append(args[1]).append(";\n");
					break;
				// ADDITION, SUBTRACTION, MULTIPLICATION and DIVISION share one pattern: args[0]
				// receives args[1] through the last argument joined by the operator. For example,
				// ADDITION("c", "a", "b", "d") gives "c = a + b + d;".
				case ADDITION:
					resultBuilder.append("\t").append(args[0]).append(" = ");
					for (int i = 1; i < args.length; i++)
					{
						resultBuilder.append(args[i]);
						if (i < args.length - 1)
						{
							resultBuilder.append(" + ");
						}
					}
					resultBuilder.append(";\n");
					break;
				case SUBTRACTION:
					resultBuilder.append("\t").append(args[0]).append(" = ");
					for (int i = 1; i < args.length; i++)
					{
						resultBuilder.append(args[i]);
						if (i < args.length - 1)
						{
							resultBuilder.append(" - ");
						}
					}
					resultBuilder.append(";\n");
					break;
				case MULTIPLICATION:
					resultBuilder.append("\t").append(args[0]).append(" = ");
					for (int i = 1; i < args.length; i++)
					{
						resultBuilder.append(args[i]);
						if (i < args.length - 1)
						{
							resultBuilder.append(" * ");
						}
					}
					resultBuilder.append(";\n");
					break;
				case DIVISION:
					resultBuilder.append("\t").append(args[0]).append(" = ");
					for (int i = 1; i < args.length; i++)
					{
						resultBuilder.append(args[i]);
						if (i < args.length - 1)
						{
							resultBuilder.append(" / ");
						}
					}
					resultBuilder.append(";\n");
					break;
				case FUNCTION_CALL:
					// args[0] is the target, args[1] is the function name, and the call's
					// arguments start at index 2.
					AppendFunctionLine(resultBuilder, 2, (String) args[1], args);
					break;
				case RETURN:
					resultBuilder.append("\treturn ").append(args[0]).append(";\n");
					break;
				case CROSS:
					// The built-in calls take the target in args[0] and their arguments from index
					// 1.
					AppendFunctionLine(resultBuilder, 1, "cross", args);
					break;
				case DOT:
					AppendFunctionLine(resultBuilder, 1, "dot", args);
					break;
				case POWER:
					AppendFunctionLine(resultBuilder, 1, "pow", args);
					break;
				case MIN:
					AppendFunctionLine(resultBuilder, 1, "min", args);
					break;
				case MAX:
					AppendFunctionLine(resultBuilder, 1, "max", args);
					break;
				case LENGTH:
					AppendFunctionLine(resultBuilder, 1, "length", args);
					break;
				case REFLECTION:
					AppendFunctionLine(resultBuilder, 1, "reflect", args);
					break;
				case NORMALIZATION:
					AppendFunctionLine(resultBuilder, 1, "normalize", args);
					break;
				case STEP:
					AppendFunctionLine(resultBuilder, 1, "step", args);
					break;
				case SAMPLE:
					// Below 330 the sampling function depends on the sampler type: texture2D for
					// Texture and textureCube for CubeMap. From 330 the overloaded texture is
					// used. For example, ("color", "diffuse", "v_uv") gives "color =
					// texture(diffuse, v_uv);".
					String sampleFuncName = "";
					if (versionNumber < 330)
					{
						Class<?> varType = info.GetVariableType((String) args[1]);
						if (varType == Texture.class)
						{
							sampleFuncName = "texture2D";
						}
						else if (varType == CubeMap.class)
						{
							sampleFuncName = "textureCube";
						}
					}
					else
					{
						sampleFuncName = "texture";
					}
					AppendFunctionLine(resultBuilder, 1, sampleFuncName, args);
					break;
				case IF:
					// args[0] and args[2] are the operands and args[1] is the Comparison. The
					// brace opened here stays open until a later END_IF operation, so the list
					// must pair each IF with an END_IF.
					resultBuilder.append("if(").append(args[0]).append(" ");
					switch ((Shader.Comparison) args[1])
					{
						case EQUAL:
							resultBuilder.append("==");
							break;
						case SMALLER:
							resultBuilder.append("<");
							break;
						case GREATER:
							resultBuilder.append(">");
							break;
						case SMALLER_OR_EQUAL:
							resultBuilder.append("<=");
							break;
						case GREATER_OR_EQUAL:
							resultBuilder.append(">=");
							break;
					}
					resultBuilder.append(" ").append(args[2]).append(")\n").append("{\n");
					break;
				case END_IF:
					resultBuilder.append("\n}\n");
					break;
			}
		}
	}

	/**
	 * Struct types found while writing main are appended to the shared structs builder, which the
	 * caller inserts afterwards.
	 */
	private String CreateMainText(Shader info, StringBuilder structs, int versionNumber, boolean vertexShader)
	{
		StringBuilder resultBuilder = new StringBuilder();

		ArrayList<Pair<Shader.Operation, Object[]>> operations;
		if (vertexShader)
		{
			operations = info.GetVertexOperations();
		}
		else
		{
			operations = info.GetFragmentOperations();
		}

		AddOperations(info, structs, versionNumber, resultBuilder, operations);

		return resultBuilder.toString();
	}

	/**
	 * Writes "args[0] = funcName(args from argOffset onward);". For example, DOT with ("d", "n",
	 * "l") and offset 1 gives "d = dot(n, l);".
	 */
	private void AppendFunctionLine(StringBuilder output, int argOffset, String funcName, Object[] args)
	{
		output.append("\t").append(args[0]).append(" = ").append(funcName).append("(");

		for (int i = argOffset; i < args.length; i++)
		{
			output.append(args[i]);
			if (i < args.length - 1)
			{
				output.append(", ");
			}
		}
		output.append(");\n");
	}

	private void SetUniformInt(String name, int value)
	{
		// A name that was never registered is skipped. A registered location of -1 is passed on,
		// and GL ignores it.
		Integer location = m_uniformLocations.Get(name);
		if (location != null)
		{
			glUniform1i(location, value);
		}
	}

	private void SetUniformFloat(String name, float value)
	{
		Integer location = m_uniformLocations.Get(name);
		if (location != null)
		{
			glUniform1f(location, value);
		}
	}

	/**
	 * Uploads value according to type, recursing for structs and built-in aliases. A null value
	 * becomes zero or a default-constructed vector or matrix. Null textures and structs upload
	 * nothing.
	 */
	private void SetUniformInternal(String name, Class<?> type, Object value)
	{
		if (type == Object.class || type == null || type == Class.class) {}
		else if (type == Integer.class || type == int.class)
		{
			if (value == null)
			{
				value = 0;
			}
			SetUniformInt(name, (int) value);
		}
		else if (type == Long.class || type == long.class)
		{
			if (value == null)
			{
				value = 0L;
			}
			// Only the low 32 bits of a long reach the int uniform, and a double is narrowed to
			// float below.
			SetUniformInt(name, ((Long) value).intValue());
		}
		else if (type == Float.class || type == float.class)
		{
			if (value == null)
			{
				value = 0.0f;
			}
			SetUniformFloat(name, (float) value);
		}
		else if (type == Double.class || type == double.class)
		{
			if (value == null)
			{
				value = 0.0;
			}
			SetUniformFloat(name, ((Double) value).floatValue());
		}
		else if (type == Vector2f.class)
		{
			if (value == null)
			{
				value = new Vector2f();
			}
			Vector2f vec2 = (Vector2f) value;
			// Unlike the scalar setters, the vector and matrix branches unbox the location
			// directly, so name must be a registered uniform.
			glUniform2f(m_uniformLocations.Get(name), vec2.GetX(), vec2.GetY());
		}
		else if (type == Vector3f.class)
		{
			if (value == null)
			{
				value = new Vector3f();
			}
			Vector3f vec3 = (Vector3f) value;
			glUniform3f(m_uniformLocations.Get(name), vec3.GetX(), vec3.GetY(), vec3.GetZ());
		}
		else if (type == Vector4f.class)
		{
			if (value == null)
			{
				value = new Vector4f();
			}
			Vector4f vec4 = (Vector4f) value;
			glUniform4f(m_uniformLocations.Get(name), vec4.GetX(), vec4.GetY(), vec4.GetZ(), vec4.GetW());
		}
		else if (type == Matrix2f.class)
		{
			if (value == null)
			{
				value = new Matrix2f();
			}
			Matrix2f mat2 = (Matrix2f) value;
			// The buffer holds rows times columns floats. flip makes the written data readable
			// from the start.
			FloatBuffer buffer = BufferUtils.createFloatBuffer(mat2.GetColumns() * mat2.GetRows());
			buffer.put(mat2.ToFloatArray());
			buffer.flip();
			// Transpose is true, so GL reads the array from ToFloatArray in row-major order.
			glUniformMatrix2(m_uniformLocations.Get(name), true, buffer);
		}
		else if (type == Matrix3f.class)
		{
			if (value == null)
			{
				value = new Matrix3f();
			}
			Matrix3f mat3 = (Matrix3f) value;
			FloatBuffer buffer = BufferUtils.createFloatBuffer(mat3.GetColumns() * mat3.GetRows());
			buffer.put(mat3.ToFloatArray());
			buffer.flip();
			glUniformMatrix3(m_uniformLocations.Get(name), true, buffer);
		}
		else if (type == Matrix4f.class)
		{
			if (value == null)
			{
				value = new Matrix4f();
			}
			Matrix4f mat4 = (Matrix4f) value;
			FloatBuffer buffer = BufferUtils.createFloatBuffer(mat4.GetColumns() * mat4.GetRows());
			buffer.put(mat4.ToFloatArray());
			buffer.flip();
			glUniformMatrix4(m_uniformLocations.Get(name), true, buffer);
		}
		else if (type == Texture.class || type == CubeMap.class)
		{
			if (value == null)
			{
				return;
			}
			int target = type == Texture.class ? GL_TEXTURE_2D : GL_TEXTURE_CUBE_MAP;
			// Each sampler uniform gets its own texture unit, assigned on first use
			Integer samplerSlot = m_samplerSlots.Get(name);
			if (samplerSlot == null)
			{
				samplerSlot = m_samplerSlots.Count();
				m_samplerSlots.Place(name, samplerSlot);
			}
			int textureID = ((Texture) value).GetData().GetBufferID();
			// Activating the unit before binding puts the texture on that unit. The sampler
			// uniform receives the unit index, not the texture ID.
			glActiveTexture(GL_TEXTURE0 + samplerSlot);
			glBindTexture(target, textureID);
			SetUniformInternal(name, Integer.class, samplerSlot);
		}
		else
		{
			if (value == null)
			{
				return;
			}
			// A struct value is uploaded field by field as "name.field", using the field order
			// recorded by AddStruct. A type that is neither a struct nor an alias is ignored.
			GLSLStruct structInfo = m_structs.Get(type);
			if (structInfo == null)
			{
				Class<?> builtInType = m_builtInStructs.Get(type);
				if (builtInType != null)
				{
					SetUniformInternal(name, builtInType, value);
				}
				return;
			}
			for (Field field : structInfo.GetFields())
			{
				try
				{
					// setAccessible lets private fields be read. An access failure prints a stack
					// trace and the loop moves on to the next field.
					field.setAccessible(true);
					SetUniformInternal(name + "." + field.getName().substring(2), field.getType(), field.get(value));
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * glUniform calls act on the program currently in use, so Bind must be called before uploading
	 * values.
	 */
	@Override
	public void SetUniform(String name, Class<?> type, Object value)
	{
		SetUniformInternal(name, type, value);
	}

	@Override
	public void Bind()
	{
		glUseProgram(m_programID);
	}

	/**
	 * Detaches nothing. It deletes the shader objects, then the program.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();

		for (int shaderID : m_shaderIDs)
		{
			glDeleteShader(shaderID);
		}

		glDeleteProgram(m_programID);
	}

	/**
	 * Holds the non-static, non-Class fields of one emitted struct, in the order they were written
	 * to GLSL.
	 */
	private static class GLSLStruct
	{
		private final ArrayList<Field> m_fields;

		public GLSLStruct()
		{
			m_fields = new ArrayList<>();
		}

		public void AddField(Field field)
		{
			m_fields.Add(field);
		}

		ArrayList<Field> GetFields()
		{
			return m_fields;
		}
	}
}
