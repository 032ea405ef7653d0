/*
 * Plays engine sounds through OpenAL via LWJGL. The constructor opens the OpenAL context, and
 * CleanUp closes it. CreateSound uploads decoded wave samples into an OpenAL buffer and wraps its
 * ID in a SoundData. CreateSource allocates an OpenAL source for an AudioSource. The playback and
 * property methods pass the source's ID straight to AL10 calls. PlaySound attaches the sound's
 * buffer to the source just before playing, so a source is only tied to a buffer once it has been
 * played.
 */
package engine.apis.openGL;

import engine.audio.AudioDevice;
import engine.audio.Sound;
import engine.audio.WaveData;

import executing.components.AudioSource;

import jamJar.core.math.vectors.Vector3f;

import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;

public class OpenALAudioDevice extends AudioDevice {


    /**
     * If OpenAL cannot be opened, the exception is only printed and the object is still built.
     */
    public OpenALAudioDevice() {
        try {
            AL.create();
        } catch (LWJGLException e) {
            e.printStackTrace();
        }
    }

    /**
     * LWJGL's alBufferData takes a direct NIO buffer, so the sample bytes are copied into one
     * sized by GetTotalBytes. The flip sets the limit to the bytes written, so exactly those bytes
     * are uploaded.
     */
    private static ByteBuffer ConvertToByteBuffer(WaveData waveData) {
        ByteBuffer data = BufferUtils.createByteBuffer(waveData.GetTotalBytes());
        byte[] dataArray = waveData.ToByteArray();
        data.clear();
        data.put(dataArray);
        data.flip();

        return data;
    }

    /**
     * Any channel count other than 1 is treated as stereo, and any sample size other than 8 bits
     * as 16-bit. For example, (1, 8) gives MONO8 and (2, 24) gives STEREO16.
     */
    private static int GetFormat(int channels, int bitsPerSample) {
        if (channels == 1) {
            return bitsPerSample == 8 ? AL10.AL_FORMAT_MONO8 : AL10.AL_FORMAT_MONO16;
        }
        return bitsPerSample == 8 ? AL10.AL_FORMAT_STEREO8 : AL10.AL_FORMAT_STEREO16;
    }

    @Override
    public void SetListenerPosition(Vector3f position) {
        AL10.alListener3f(AL10.AL_POSITION, position.GetX(), position.GetY(), position.GetZ());
    }

    @Override
    public void SetListenerVelocity(Vector3f velocity) {
        AL10.alListener3f(AL10.AL_VELOCITY, velocity.GetX(), velocity.GetY(), velocity.GetZ());
    }

    @Override
    public SoundData CreateSound(WaveData waveData, boolean convertToMono) {
        int bufferID = AL10.alGenBuffers();

        int format;
        int samplerate;

        // Interleaved multi-channel data is declared as mono at rate times channels, so every
        // sample plays in turn and the duration is unchanged. For example, 44100 Hz stereo becomes
        // 88200 Hz mono. OpenAL only spatialises mono buffers.
        if (convertToMono) {
            format = GetFormat(1, waveData.GetFormat().getSampleSizeInBits());
            samplerate = (int)waveData.GetFormat().getSampleRate() * waveData.GetFormat().getChannels();
        } else {
            format = GetFormat(waveData.GetFormat().getChannels(), waveData.GetFormat().getSampleSizeInBits());
            samplerate = (int)waveData.GetFormat().getSampleRate();
        }
        AL10.alBufferData(bufferID, format, ConvertToByteBuffer(waveData), samplerate);

        return new SoundData(bufferID);
    }

    @Override
    public void DeleteSound(SoundData sound) {
        AL10.alDeleteBuffers(sound.GetBufferID());
    }

    @Override
    public AudioSource CreateSource(Sound sound) {
        // The new source has no buffer yet; PlaySound binds one.
        int sourceID = AL10.alGenSources();

        return new AudioSource(sourceID, sound);
    }

    @Override
    public void DeleteSource(AudioSource source) {
        AL10.alDeleteSources(source.GetID());
    }

    @Override
    public void PlaySound(AudioSource source) {
        // Rebinding the buffer on each play makes the source follow whatever SoundData its Sound
        // currently holds.
        AL10.alSourcei(source.GetID(), AL10.AL_BUFFER, source.GetSound().GetData().GetBufferID());
        AL10.alSourcePlay(source.GetID());
    }

    @Override
    public void PauseSound(AudioSource source) {
        AL10.alSourcePause(source.GetID());
    }

    @Override
    public void StopSound(AudioSource source) {
        AL10.alSourceStop(source.GetID());
    }

    @Override
    public boolean IsSourcePlaying(AudioSource source) {
        return AL10.alGetSourcei(source.GetID(), AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING;
    }

    @Override
    public void SetSourcePosition(AudioSource source, Vector3f position) {
        AL10.alSource3f(source.GetID(), AL10.AL_POSITION, position.GetX(), position.GetY(), position.GetZ());
    }

    @Override
    public void SetSourceVelocity(AudioSource source, Vector3f velocity) {
        AL10.alSource3f(source.GetID(), AL10.AL_VELOCITY, velocity.GetX(), velocity.GetY(), velocity.GetZ());
    }

    @Override
    public void SetSourcePitch(AudioSource source, float pitch) {
        AL10.alSourcef(source.GetID(), AL10.AL_PITCH, pitch);
    }

    @Override
    public void SetSourceVolume(AudioSource source, float volume) {
        AL10.alSourcef(source.GetID(), AL10.AL_GAIN, volume);
    }

    @Override
    public void SetSourceLooping(AudioSource source, boolean looping) {
        // OpenAL expects an integer flag here, so the boolean is mapped to AL_TRUE or AL_FALSE.
        AL10.alSourcei(source.GetID(), AL10.AL_LOOPING, looping ? AL10.AL_TRUE : AL10.AL_FALSE);
    }

    /**
     * Every AL10 call in this class needs the context that this call closes.
     */
    public void CleanUp() {
        AL.destroy();
    }
}
