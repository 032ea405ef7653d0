package engine.rendering.shaderManagement;

/**
 * A typed, named parameter used by FunctionSyntax. Both values are fixed at construction and are
 * never checked for null.
 */
public class Parameter
{
	private final Class<?> m_type;
	private final String m_name;

	/**
	 * Creates a new parameter with a type and a name.
	 *
	 * @param type the type of the parameter
	 * @param name the name of the parameter
	 */
	public Parameter(Class<?> type, String name)
	{
		m_type = type;
		m_name = name;
	}

	/**
	 * Gets the type of the parameter.
	 *
	 * @return the type of the parameter
	 */
	public Class<?> GetType()
	{
		return m_type;
	}

	/**
	 * Gets the name of the parameter.
	 *
	 * @return the name of the parameter
	 */
	public String GetName()
	{
		return m_name;
	}
}
