/*
 * Managed resource handle whose payload is the device's mesh data.
 */
package engine.rendering;

import jamJar.core.ManagedResource;

public class Mesh extends ManagedResource<RenderDevice.MeshData> {

	public Mesh(Object key) {
		super(key);
	}

}
