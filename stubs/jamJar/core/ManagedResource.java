// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core;

import java.util.HashMap;
import java.util.Map;

/**
 * A resource whose data is shared by every instance of the same class made with an equal key. A
 * null key is never shared.
 */
public class ManagedResource<T>
{
	private static final Map<Class<?>, Map<Object, Object>> s_registries = new HashMap<>();

	private final Object m_key;
	private T m_data;

	@SuppressWarnings("unchecked")
	public ManagedResource(Object p_key)
	{
		m_key = p_key;
		if (p_key != null)
			m_data = (T) Registry().get(p_key);
	}

	private Map<Object, Object> Registry()
	{
		return s_registries.computeIfAbsent(getClass(), l_class -> new HashMap<>());
	}

	/** True when data is already there for this key. */
	public boolean FoundResource()
	{
		return m_data != null;
	}

	/** Stores the data and shares it under this resource's key. */
	public void SetResource(T p_data)
	{
		m_data = p_data;
		if (m_key != null)
			Registry().put(m_key, p_data);
	}

	public T GetData()
	{
		return m_data;
	}
}
