// Stands in for the jamJar library; written from the engine's calls.
package jamJar.core.dataStructures;

/** Begin must be called before Next. Also a java.util.Iterator after Begin. */
public abstract class Iterator<T> implements java.util.Iterator<T>
{
	public abstract void Begin();

	/** Returns the current element and advances. */
	public abstract T Next();

	public abstract boolean IsEnd();

	@Override
	public final boolean hasNext()
	{
		return !IsEnd();
	}

	@Override
	public final T next()
	{
		return Next();
	}
}
