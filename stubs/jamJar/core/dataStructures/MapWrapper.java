// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.dataStructures;

import java.util.Map;

/** Hands an IMap's work to a java.util map; base of this stand-in's maps. */
public class MapWrapper<K, V> implements IMap<K, V>
{
	private final Map<K, V> m_map;

	public MapWrapper(Map<K, V> p_map)
	{
		m_map = p_map;
	}

	@Override
	public boolean Place(K p_key, V p_value)
	{
		boolean l_found = m_map.containsKey(p_key);
		m_map.put(p_key, p_value);
		return l_found;
	}

	public void PlaceRange(IMap<? extends K, ? extends V> p_other)
	{
		for (K l_key : p_other.GetKeys())
			m_map.put(l_key, p_other.Get(l_key));
	}

	@Override
	public V Get(Object p_key)
	{
		return m_map.get(p_key);
	}

	public boolean ContainsKey(Object p_key)
	{
		return m_map.containsKey(p_key);
	}

	@Override
	public void Remove(Object p_key)
	{
		m_map.remove(p_key);
	}

	/** Live view of the keys. */
	@Override
	public ICollection<K> GetKeys()
	{
		return new CollectionWrapper<>(m_map.keySet());
	}

	/** Live view of the values, in the map's key order. */
	@Override
	public ICollection<V> GetValues()
	{
		return new CollectionWrapper<>(m_map.values());
	}

	@Override
	public int Count()
	{
		return m_map.size();
	}

	public void Clear()
	{
		m_map.clear();
	}
}
