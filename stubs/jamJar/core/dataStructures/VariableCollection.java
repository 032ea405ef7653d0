// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.dataStructures;

import java.util.HashMap;

/** Named values: settings, materials, uniforms. */
public class VariableCollection
{
	private final HashMap<String, Object> m_variables;

	public VariableCollection()
	{
		m_variables = new HashMap<>();
	}

	/** A copy that shares the values. */
	public VariableCollection(VariableCollection p_other)
	{
		m_variables = new HashMap<>(p_other.m_variables);
	}

	public void SetVariable(String p_name, Object p_value)
	{
		m_variables.put(p_name, p_value);
	}

	/** Null when absent. */
	public Object GetVariable(String p_name)
	{
		return m_variables.get(p_name);
	}

	/** The stored value, or the default (not stored) when absent. */
	@SuppressWarnings("unchecked")
	public <T> T GetVariable(String p_name, T p_default)
	{
		return m_variables.containsKey(p_name) ? (T) m_variables.get(p_name) : p_default;
	}

	public void AddVariables(VariableCollection p_other)
	{
		m_variables.putAll(p_other.m_variables);
	}

	public void ClearVariables()
	{
		m_variables.clear();
	}
}
