// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.dataStructures;

public interface ICollection<T> extends IIterable<T>
{
	boolean Contains(Object p_item);

	int Count();

	/** Call without arguments: javac then passes an empty array of T's type, which sets the result's type. */
	@SuppressWarnings("unchecked")
	T[] ToArray(T... p_type);
}
