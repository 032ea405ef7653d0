// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.dataStructures.maps;

import jamJar.core.dataStructures.MapWrapper;

/** Keys compare by equals and hashCode. */
public class HashMap<K, V> extends MapWrapper<K, V>
{
	public HashMap()
	{
		super(new java.util.HashMap<>());
	}
}
