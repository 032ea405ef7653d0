// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.dataStructures.sets;

import jamJar.core.dataStructures.CollectionWrapper;
import jamJar.core.dataStructures.ISet;

/** Iteration runs over a snapshot, so the set may be changed while it is iterated. */
public class HashSet<T> extends CollectionWrapper<T> implements ISet<T>
{
	public HashSet()
	{
		super(new java.util.HashSet<>());
	}

	/** True when the item was there. */
	public boolean Remove(T p_item)
	{
		return m_items.remove(p_item);
	}

	@Override
	public java.util.Iterator<T> iterator()
	{
		return new java.util.ArrayList<>(m_items).iterator();
	}
}
