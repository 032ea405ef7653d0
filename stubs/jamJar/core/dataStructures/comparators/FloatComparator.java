// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.dataStructures.comparators;

import jamJar.core.dataStructures.IComparator;

/** Ascending order. */
public class FloatComparator implements IComparator<Float>
{
	@Override
	public int Compare(Float p_lhs, Float p_rhs)
	{
		return Float.compare(p_lhs, p_rhs);
	}
}
