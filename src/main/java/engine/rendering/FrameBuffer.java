/*
 * Managed resource handle whose payload is the device's frame buffer data.
 */
package engine.rendering;

import jamJar.core.ManagedResource;

public class FrameBuffer extends ManagedResource<RenderDevice.FrameBufferData> {

	public FrameBuffer(Object key) {
		super(key);
	}

}
