// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.dataStructures;

public interface ISet<T> extends ICollection<T>
{
	boolean Add(T p_item);

	void AddRange(ICollection<? extends T> p_items);
}
