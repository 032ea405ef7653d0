package engine.rendering.shaderManagement;

/**
 * Holds one function's name, return type, parameters and statements. The arrays are stored and
 * returned by reference, so changing them through a getter also changes this object.
 */
public class FunctionSyntax
{
	private final String m_name;
	private final Class<?> m_returnType;
	private final Parameter[] m_parameters;
	private final IStatement[] m_statements;

	/**
	 * Creates a new function syntax representation with the given information.
	 *
	 * @param name       name of the function
	 * @param returnType return type of the function
	 * @param parameters parameters of the function
	 * @param statements statements of the function
	 */
	public FunctionSyntax(String name, Class<?> returnType, Parameter[] parameters, IStatement[] statements)
	{
		// No argument is checked, so null values are kept as given.
		m_name = name;
		m_returnType = returnType;
		m_parameters = parameters;
		m_statements = statements;
	}

	/**
	 * Gets the name of the function.
	 *
	 * @return the name of the function
	 */
	public String GetName()
	{
		return m_name;
	}

	/**
	 * Gets the return type of the function.
	 *
	 * @return the return type of the function
	 */
	public Class<?> GetReturnType()
	{
		return m_returnType;
	}

	/**
	 * Gets the parameters of the function.
	 *
	 * @return the parameters of the function
	 */
	public Parameter[] GetParameters()
	{
		return m_parameters;
	}

	/**
	 * Gets the statements of the function.
	 *
	 * @return the statements of the function
	 */
	public IStatement[] GetStatements()
	{
		return m_statements;
	}
}
