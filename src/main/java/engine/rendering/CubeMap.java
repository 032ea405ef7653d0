/*
 * Texture handle subtype that adds nothing beyond key-based construction.
 */
package engine.rendering;

public class CubeMap extends Texture {

	public CubeMap(Object key) {
		super(key);
	}

}
