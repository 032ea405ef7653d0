// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.dataStructures.sets;

import jamJar.core.dataStructures.CollectionWrapper;
import jamJar.core.dataStructures.IComparator;

/** Sorted by the comparator; an item comparing equal to one already there is not added. */
public class TreeSet<T> extends CollectionWrapper<T>
{
	public TreeSet(IComparator<T> p_comparator)
	{
		super(new java.util.TreeSet<>(p_comparator::Compare));
	}
}
