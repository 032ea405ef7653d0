/*
 * Sound resource keyed by an arbitrary object, typed over the device's SoundData.
 */
package engine.audio;

import jamJar.core.ManagedResource;

public class Sound extends ManagedResource<AudioDevice.SoundData>
{
	public Sound(Object p_key)
	{
		super(p_key);
	}
}
