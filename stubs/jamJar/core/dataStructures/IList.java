// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.dataStructures;

public interface IList<T> extends ICollection<T>
{
	T Get(int p_index);
}
