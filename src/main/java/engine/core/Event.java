/*
 * Base type for events raised with any number of untyped arguments.
 */
package engine.core;

public abstract class Event
{
	public abstract void Raise( Object ... p_args);
}
