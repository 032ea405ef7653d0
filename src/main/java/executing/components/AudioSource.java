/*
 * Acts as a component for a positioned sound source. It keeps an ID and the current Sound, and
 * forwards every playback and spatial call to AudioDevice.CurrentDevice(), passing itself so the
 * device can act on this source. Position, velocity, pitch, volume and looping are not stored in
 * fields here; they are only handed to the device.
 */
package executing.components;

import engine.audio.AudioDevice;
import engine.audio.Sound;
import engine.ecs.Component;

import jamJar.core.math.vectors.Vector3f;

//This component is for playing sounds from a point in 3D Space.
public class AudioSource extends Component {
	private final int m_ID;
	private Sound m_sound;


	public AudioSource(int ID, Sound sound) {
		m_ID = ID;
		m_sound = sound;
	}
	/**
	 * Asks the current device to create a new source for the other's sound and takes that source's
	 * ID, so the copy does not reuse the original's ID.
	 */
	public AudioSource(AudioSource other) {
		m_ID = AudioDevice.CurrentDevice().CreateSource(other.GetSound()).GetID();
		m_sound = other.GetSound();
	}


	public int GetID() { return m_ID; }
	public Sound GetSound() { return m_sound; }

	public void SetSound(Sound sound) { m_sound = sound; }


	//-- Playing/Stopping sound
	//Note: Sounds are played through the current AudioDevice on this source.
	public void Play() {
		AudioDevice.CurrentDevice().PlaySound(this);
	}
	public void Pause() {
		AudioDevice.CurrentDevice().PauseSound(this);
	}
	public void Stop() {
		AudioDevice.CurrentDevice().StopSound(this);
	}

	public void PlaySound(Sound sound) {
		// The sound is stored first, so Play hands the device a source that already holds the new
		// sound.
		m_sound = sound;
		Play();
	}

	public boolean IsPlaying() {
		return AudioDevice.CurrentDevice().IsSourcePlaying(this);
	}

	public void SetPosition(Vector3f position) {
		AudioDevice.CurrentDevice().SetSourcePosition(this, position);
	}
	public void SetVelocity(Vector3f velocity) {
		AudioDevice.CurrentDevice().SetSourceVelocity(this, velocity);
	}
	public void SetPosition(float x, float y, float z) {
		SetPosition(new Vector3f(x, y, z));
	}
	public void SetVelocity(float x, float y, float z) {
		SetVelocity(new Vector3f(x, y, z));
	}

	public void SetPitch(float pitch) {
		AudioDevice.CurrentDevice().SetSourcePitch(this, pitch);
	}
	public void SetVolume(float volume) {
		AudioDevice.CurrentDevice().SetSourceVolume(this, volume);
	}

	public void Loop() {
		AudioDevice.CurrentDevice().SetSourceLooping(this, true);
	}
	public void StopLooping() {
		AudioDevice.CurrentDevice().SetSourceLooping(this, false);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		// The source is deleted from the current device only when it isn't playing.
		if (!IsPlaying())
			AudioDevice.CurrentDevice().DeleteSource(this);
	}

	@Override
	protected Component Clone() { return new AudioSource(this); }
}
