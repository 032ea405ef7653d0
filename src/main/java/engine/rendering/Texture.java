/*
 * Managed resource handle whose payload is the device's texture data, and cube maps extend it.
 */
package engine.rendering;

import jamJar.core.ManagedResource;

public class Texture extends ManagedResource<RenderDevice.TextureData> {

	public Texture(Object key) {
		super(key);
	}

}
