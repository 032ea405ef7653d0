// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.dataStructures.lists;

import jamJar.core.dataStructures.CollectionWrapper;
import jamJar.core.dataStructures.ICollection;
import jamJar.core.dataStructures.IList;

import java.util.Arrays;
import java.util.List;

/** Iterates in index order. */
public class ArrayList<T> extends CollectionWrapper<T> implements IList<T>
{
	public ArrayList()
	{
		super(new java.util.ArrayList<>());
	}

	public ArrayList(T[] p_items)
	{
		super(new java.util.ArrayList<>(Arrays.asList(p_items)));
	}

	public ArrayList(ICollection<? extends T> p_items)
	{
		this();
		AddRange(p_items);
	}

	private List<T> List()
	{
		return (List<T>) m_items;
	}

	public void AddRange(T[] p_items)
	{
		m_items.addAll(Arrays.asList(p_items));
	}

	public void Insert(int p_index, T p_item)
	{
		List().add(p_index, p_item);
	}

	public void InsertRange(int p_index, T[] p_items)
	{
		List().addAll(p_index, Arrays.asList(p_items));
	}

	/** Later items shift left. */
	public void RemoveAt(int p_index)
	{
		List().remove(p_index);
	}

	public void RemoveRange(int p_index, int p_count)
	{
		List().subList(p_index, p_index + p_count).clear();
	}

	@Override
	public T Get(int p_index)
	{
		return List().get(p_index);
	}

	public void Set(int p_index, T p_item)
	{
		List().set(p_index, p_item);
	}
}
