// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.dataStructures;

import java.util.Objects;

/** Immutable pair with value equality. */
public class Pair<A, B>
{
	private final A m_first;
	private final B m_second;

	public Pair(A p_first, B p_second)
	{
		m_first = p_first;
		m_second = p_second;
	}

	public A GetFirst()
	{
		return m_first;
	}

	public B GetSecond()
	{
		return m_second;
	}

	@Override
	public boolean equals(Object p_other)
	{
		return p_other instanceof Pair<?, ?> l_pair && Objects.equals(m_first, l_pair.m_first) && Objects.equals(m_second, l_pair.m_second);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(m_first, m_second);
	}
}
