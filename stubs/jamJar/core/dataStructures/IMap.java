// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.dataStructures;

public interface IMap<K, V>
{
	/** Inserts or replaces; true when the key was already there. */
	boolean Place(K p_key, V p_value);

	/** Null when absent. */
	V Get(Object p_key);

	void Remove(Object p_key);

	ICollection<K> GetKeys();

	ICollection<V> GetValues();

	int Count();
}
