// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.dataStructures;

/** Iterable through GetIterator, so for-each works on it. */
public interface IIterable<T> extends java.lang.Iterable<T>
{
	Iterator<T> GetIterator();

	@Override
	default java.util.Iterator<T> iterator()
	{
		Iterator<T> l_iterator = GetIterator();
		l_iterator.Begin();
		return l_iterator;
	}
}
