package engine.core;

import java.util.Arrays;

/**
 * String helpers for the text file loaders.
 */
public class StringUtils
{
	/**
	 * Drops the empty strings that split leaves between runs of separators, keeping the order.
	 */
	public static String[] RemoveEmptyStrings( String[] p_strings )
	{
		return Arrays.stream( p_strings ).filter( l_string -> !l_string.isEmpty() ).toArray( String[]::new );
	}
}
