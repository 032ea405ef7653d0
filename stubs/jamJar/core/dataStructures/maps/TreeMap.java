// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.dataStructures.maps;

import jamJar.core.dataStructures.IComparator;
import jamJar.core.dataStructures.MapWrapper;

/** Sorted by the comparator; GetValues iterates in ascending key order. */
public class TreeMap<K, V> extends MapWrapper<K, V>
{
	public TreeMap(IComparator<K> p_comparator)
	{
		super(new java.util.TreeMap<>(p_comparator::Compare));
	}
}
