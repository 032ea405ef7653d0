// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.dataStructures;

import java.util.Collection;

/** Hands an ICollection's work to a java.util collection; base of this stand-in's lists and sets. */
public class CollectionWrapper<T> implements ICollection<T>
{
	protected final Collection<T> m_items;

	public CollectionWrapper(Collection<T> p_items)
	{
		m_items = p_items;
	}

	public boolean Add(T p_item)
	{
		return m_items.add(p_item);
	}

	public void AddRange(ICollection<? extends T> p_items)
	{
		for (T l_item : p_items)
			m_items.add(l_item);
	}

	public void Clear()
	{
		m_items.clear();
	}

	@Override
	public boolean Contains(Object p_item)
	{
		return m_items.contains(p_item);
	}

	@Override
	public int Count()
	{
		return m_items.size();
	}

	@SafeVarargs
	@SuppressWarnings("varargs")
	@Override
	public final T[] ToArray(T... p_type)
	{
		return m_items.toArray(p_type);
	}

	@Override
	public java.util.Iterator<T> iterator()
	{
		return m_items.iterator();
	}

	@Override
	public Iterator<T> GetIterator()
	{
		return new Iterator<T>()
		{
			private java.util.Iterator<T> m_iterator;

			@Override
			public void Begin()
			{
				m_iterator = CollectionWrapper.this.iterator();
			}

			@Override
			public T Next()
			{
				return m_iterator.next();
			}

			@Override
			public boolean IsEnd()
			{
				return !m_iterator.hasNext();
			}
		};
	}
}
