/*
 * Builds a description of a shader program from a subclass's VertexShader and FragmentShader
 * callbacks, which register attributes, uniforms, varyings, functions and operations through the
 * protected helpers. The constructor runs both callbacks in turn and copies the shared working
 * collections into separate vertex and fragment collections after each one. Perform sends each
 * operation either to the stage's top-level list or into the function opened by BeginFunction
 * until EndFunction closes it. SetInternalShader must be called before Bind or UpdateUniforms,
 * since both use that backend directly.
 */
package engine.rendering.shaderManagement;

import engine.rendering.InternalShader;

import jamJar.core.Console;
import jamJar.core.dataStructures.ICollection;
import jamJar.core.dataStructures.Pair;
import jamJar.core.dataStructures.VariableCollection;
import jamJar.core.dataStructures.lists.ArrayList;
import jamJar.core.dataStructures.maps.HashMap;
import jamJar.core.dataStructures.sets.HashSet;
import jamJar.core.math.vectors.Vector2f;
import jamJar.core.math.vectors.Vector3f;
import jamJar.core.math.vectors.Vector4f;

public abstract class Shader
{
	/**
	 * Maps each attribute name to a pair of its assigned location index and its component count.
	 */
	private final HashMap<String, Pair<Integer, Integer>> m_attributes = new HashMap<>();
	private final HashMap<String, Class<?>> m_uniforms = new HashMap<>();
	/**
	 * Next attribute index; it is never reset, so numbering carries on from the vertex stage into
	 * the fragment stage.
	 */
	private int m_attribIndex;
	private final HashSet<String> m_varying = new HashSet<>();

	private ArrayList<FunctionSyntax> m_functionList = new ArrayList<>();

	private final ArrayList<Function> m_functions = new ArrayList<>();
	private final ArrayList<Pair<Operation, Object[]>> m_operations = new ArrayList<>();
	/**
	 * True between BeginFunction and EndFunction; it decides where Perform sends each operation.
	 */
	private boolean m_funcStarted = false;

	private final HashMap<String, Class<?>> m_vertexUniforms = new HashMap<>();
	private final HashMap<String, Class<?>> m_fragmentUniforms = new HashMap<>();
	private final ArrayList<Function> m_vertexFunctions = new ArrayList<>();
	private final ArrayList<Function> m_fragmentFunctions = new ArrayList<>();
	private final ArrayList<FunctionSyntax> m_vertexFunctionList = new ArrayList<>();
	private final ArrayList<FunctionSyntax> m_fragmentFunctionList = new ArrayList<>();
	private final ArrayList<Pair<Operation, Object[]>> m_vertexOperations = new ArrayList<>();
	private final ArrayList<Pair<Operation, Object[]>> m_fragmentOperations = new ArrayList<>();

	private InternalShader m_internalShader;

	public Shader()
	{
		// The abstract stage callbacks run inside this superclass constructor, so the subclass's
		// own instance field initializers have not yet run when they are called.
		VertexShader();

		m_vertexUniforms.PlaceRange(m_uniforms);
		m_vertexFunctions.AddRange(m_functions);
		m_vertexFunctionList.AddRange(m_functionList);
		m_vertexOperations.AddRange(m_operations);

		// Clearing between stages keeps vertex uniforms and operations out of the fragment lists.
		// Functions, attributes and varyings are not cleared, so the fragment function lists also
		// hold every vertex function.
		m_uniforms.Clear();
		m_operations.Clear();

		FragmentShader();

		m_fragmentUniforms.PlaceRange(m_uniforms);
		m_fragmentFunctions.AddRange(m_functions);
		m_fragmentFunctionList.AddRange(m_functionList);
		m_fragmentOperations.AddRange(m_operations);

		// Leaves the working uniform and operation collections empty once both stages are
		// captured; the getters read the per-stage copies.
		m_uniforms.Clear();
		m_operations.Clear();
	}

	/**
	 * Adds an attribute to the shader.
	 *
	 * @param name name of the attribute
	 * @param size size of the attribute (has to be less than or equal to 4)
	 */
	protected void AddAttribute(String name, int size)
	{
		// Each call takes the next index, so adding position with size 3 and then uv with size 2
		// stores position as (0, 3) and uv as (1, 2).
		m_attributes.Place(name, new Pair<>(m_attribIndex++, size));
	}

	/**
	 * Adds an uniform to the shader.
	 */
	protected void AddUniform(String name, Class<?> type)
	{
		m_uniforms.Place(name, type);
	}

	/**
	 * Sends an variable from the vertex shader to the fragment shader.
	 *
	 * @param name name of the variable to be send to the fragment shader.
	 */
	protected void SendAsVarying(String name)
	{
		m_varying.Add(name);
	}

	protected void Perform(Operation operation, Object... args)
	{
		// Outside a function, the operation joins the current stage's top-level list; inside one,
		// it goes to the last entry of m_functions, which is the function most recently begun.
		if (!m_funcStarted) m_operations.Add(new Pair<>(operation, args));
		else m_functions.Get(m_functions.Count() - 1).Perform(operation, args);
	}

	public void Function(Class<?> returnType, String name, Parameter[] parameters, IStatement[] statements)
	{
		// Only records a syntax tree; it does not open a function, so Perform is unaffected.
		m_functionList.Add(new FunctionSyntax(name, returnType, parameters, statements));
	}

	protected void BeginFunction(String funcName, Class<?> returnType, Argument... args)
	{
		// Functions cannot nest: a second BeginFunction before EndFunction prints an error and
		// ends the process.
		if (m_funcStarted)
		{
			Console.PrintError("The function " + funcName + " cannot be created in the function " + m_functions.Get(m_functions.Count() - 1) + ".");
			System.exit(1);
		}

		m_funcStarted = true;
		m_functions.Add(new Function(funcName, returnType, args));
	}

	protected void EndFunction()
	{
		if (!m_funcStarted)
		{
			Console.PrintError("There is no function to be ended.");
			System.exit(1);
		}

		// The finished Function stays in m_functions; only the flag is cleared, so later
		// operations go back to the stage list.
		m_funcStarted = false;
	}

	protected abstract void VertexShader();

	protected abstract void FragmentShader();

	public void SetInternalShader(InternalShader internalShader)
	{
		m_internalShader = internalShader;
	}

	public void Bind()
	{
		m_internalShader.Bind();
	}

	public void UpdateUniforms(VariableCollection uniforms)
	{
		// Looks up each declared uniform by name in the given collection and sets it with its
		// declared type, vertex uniforms first and then fragment ones; a name declared in both
		// stages is set twice.
		for (String name : m_vertexUniforms.GetKeys())
			m_internalShader.SetUniform(name, m_vertexUniforms.Get(name), uniforms.GetVariable(name));

		for (String name : m_fragmentUniforms.GetKeys())
			m_internalShader.SetUniform(name, m_fragmentUniforms.Get(name), uniforms.GetVariable(name));
	}

	public ICollection<String> GetAttributeNames()
	{
		return m_attributes.GetKeys();
	}

	public Integer GetAttributeIndex(String name)
	{
		Pair<Integer, Integer> foundPair = m_attributes.Get(name);
		return foundPair == null ? null : foundPair.GetFirst();
	}

	public Integer GetAttributeSize(String name)
	{
		Pair<Integer, Integer> foundPair = m_attributes.Get(name);
		return foundPair == null ? null : foundPair.GetSecond();
	}

	public ICollection<String> GetVaryingNames()
	{
		return m_varying;
	}

	public ArrayList<Function> GetVertexFunctions()
	{
		return m_vertexFunctions;
	}

	public ArrayList<Function> GetFragmentFunctions()
	{
		return m_fragmentFunctions;
	}

	public ArrayList<FunctionSyntax> GetVertexFunctionSyntaxes()
	{
		return m_vertexFunctionList;
	}

	public ArrayList<FunctionSyntax> GetFragmentFunctionSyntaxes()
	{
		return m_fragmentFunctionList;
	}

	public ArrayList<Pair<Operation, Object[]>> GetVertexOperations()
	{
		return m_vertexOperations;
	}

	public ArrayList<Pair<Operation, Object[]>> GetFragmentOperations()
	{
		return m_fragmentOperations;
	}

	public Class<?> GetVariableType(String varName)
	{
		// Lookup order is attribute, then vertex uniform, then fragment uniform, then the first
		// top-level DECLARATION in the vertex and then the fragment operations; operations inside
		// functions are not searched.
		Integer attribSize = GetAttributeSize(varName);

		if (attribSize == null)
		{
			Class<?> uniformType = m_vertexUniforms.Get(varName);
			if (uniformType == null) uniformType = m_fragmentUniforms.Get(varName);
			if (uniformType != null) return uniformType;

			// A DECLARATION matches when its first argument equals the name and its second is a
			// Class, which is then returned as the type.
			for (int i = 0; i < m_vertexOperations.Count(); i++)
				if (m_vertexOperations.Get(i).GetFirst() == Operation.DECLARATION && m_vertexOperations.Get(i).GetSecond()[0].equals(varName) && m_vertexOperations.Get(i).GetSecond()[1] instanceof Class<?>)
					return (Class<?>) m_vertexOperations.Get(i).GetSecond()[1];

			for (int i = 0; i < m_fragmentOperations.Count(); i++)
				if (m_fragmentOperations.Get(i).GetFirst() == Operation.DECLARATION && m_fragmentOperations.Get(i).GetSecond()[0].equals(varName) && m_fragmentOperations.Get(i).GetSecond()[1] instanceof Class<?>)
					return (Class<?>) m_fragmentOperations.Get(i).GetSecond()[1];

			// An unresolved name prints an error and ends the process instead of returning.
			Console.PrintError("Variable " + varName + " not defined in " + this.getClass().getSimpleName() + " shader.");
			System.exit(1);
		}

		// The attribute size picks the type: 1 gives Float and 3 gives Vector3f, while a size
		// outside 1 to 4 falls through to null.
		switch (attribSize)
		{
			case 1:
				return Float.class;
			case 2:
				return Vector2f.class;
			case 3:
				return Vector3f.class;
			case 4:
				return Vector4f.class;
		}

		return null;
	}

	public ICollection<String> GetVertexUniformNames()
	{
		return m_vertexUniforms.GetKeys();
	}

	public ICollection<String> GetFragmentUniformNames()
	{
		return m_fragmentUniforms.GetKeys();
	}

	public Class<?> GetVertexUniform(String uniformName)
	{
		return m_vertexUniforms.Get(uniformName);
	}

	public Class<?> GetFragmentUniform(String uniformName)
	{
		return m_fragmentUniforms.Get(uniformName);
	}

	/**
	 * Tags stored with each recorded operation; the layout of the argument array depends on the
	 * tag, and GetVariableType expects a DECLARATION to carry the name first and the type second.
	 */
	public enum Operation
	{
		DECLARATION,
		ASSIGNMENT,
		FUNCTION_CALL,
		RETURN,
		ADDITION,
		SUBTRACTION,
		MULTIPLICATION,
		DIVISION,
		CROSS,
		DOT,
		POWER,
		MAX,
		MIN,
		LENGTH,
		SAMPLE,
		STEP,
		REFLECTION,
		NORMALIZATION,
		IF,
		END_IF
	}

	public enum Comparison
	{
		SMALLER,
		GREATER,
		SMALLER_OR_EQUAL,
		GREATER_OR_EQUAL,
		EQUAL
	}

	/**
	 * Function body built step by step: BeginFunction creates it, and Shader.Perform forwards
	 * operations to it while it is the open function.
	 */
	public static class Function
	{
		private final String m_name;
		private final Class<?> m_returnType;
		private final Argument[] m_arguments;
		private final ArrayList<Pair<Operation, Object[]>> m_operations;

		public Function(String name, Class<?> returnType, Argument... arguments)
		{
			m_name = name;
			m_returnType = returnType;
			m_arguments = arguments;
			m_operations = new ArrayList<>();
		}

		public String GetName()
		{
			return m_name;
		}

		public Class<?> GetReturnType()
		{
			return m_returnType;
		}

		public Argument[] GetArguments()
		{
			return m_arguments;
		}

		public ArrayList<Pair<Operation, Object[]>> GetOperations()
		{
			return m_operations;
		}

		public void Perform(Operation operation, Object... args)
		{
			m_operations.Add(new Pair<>(operation, args));
		}
	}

	public static class Argument
	{
		private final String m_name;
		private final Class<?> m_type;

		public Argument(Class<?> type, String name)
		{
			m_name = name;
			m_type = type;
		}

		public String GetName()
		{
			return m_name;
		}

		public Class<?> GetType()
		{
			return m_type;
		}
	}
}
