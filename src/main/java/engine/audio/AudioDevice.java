/*
 * Defines an abstract audio backend whose most recently constructed instance serves as the shared
 * current device, through which sound buffers and sources are created, played, positioned and
 * deleted. SoundData wraps an int buffer id. When SoundData is finalized, it hands itself back to
 * the current device for deletion, so a device must exist whenever such objects are collected.
 */
package engine.audio;

import executing.components.AudioSource;

import jamJar.core.math.vectors.Vector3f;

public abstract class AudioDevice
{
	private static AudioDevice s_instance = null;

	public static AudioDevice CurrentDevice()
	{
		return s_instance;
	}

	public AudioDevice()
	{
		// Each constructor call overwrites the shared instance, so the last device constructed
		// wins.
		s_instance = this;
	}

	public abstract void SetListenerPosition( final Vector3f p_position );
	public abstract void SetListenerVelocity( final Vector3f p_velocity );

	public abstract SoundData CreateSound( final WaveData p_waveData , boolean p_convertToMono );
	public abstract void DeleteSound( final SoundData p_soundData );
	public abstract AudioSource CreateSource( final Sound p_sound );
	public abstract void DeleteSource( final AudioSource p_source );

	public abstract void PlaySound( final AudioSource p_source );
	public abstract void PauseSound( final AudioSource p_source );
	public abstract void StopSound( final AudioSource p_source );

	public abstract boolean IsSourcePlaying( final AudioSource p_source );
	public abstract void SetSourcePosition( final AudioSource p_source , final Vector3f p_position );
	public abstract void SetSourceVelocity( final AudioSource p_source , final Vector3f p_velocity );
	public abstract void SetSourcePitch( final AudioSource p_source , float p_pitch );
	public abstract void SetSourceVolume( final AudioSource p_source , float p_volume );
	public abstract void SetSourceLooping( final AudioSource p_source , boolean p_loop );

	protected static class SoundData
	{
		private final int m_bufferID;

		public SoundData(int p_bufferID)
		{
			m_bufferID = p_bufferID;
		}

		public int GetBufferID()
		{
			return m_bufferID;
		}

		@Override
		protected void finalize() throws Throwable
		{
			super.finalize();
			// Deletion goes to whichever device is current at finalization, not necessarily the
			// one that made the buffer; with no current device this call throws on null.
			AudioDevice.CurrentDevice().DeleteSound( this );
		}
	}
}
