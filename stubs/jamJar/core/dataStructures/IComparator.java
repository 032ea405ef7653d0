// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.dataStructures;

public interface IComparator<T>
{
	/** Below, at or above zero for less, equal, greater. */
	int Compare(T p_lhs, T p_rhs);
}
