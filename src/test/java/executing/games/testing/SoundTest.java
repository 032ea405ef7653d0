/*
 * Builds a short WAV tone in a temporary folder, then runs a four-frame game whose scene loads it
 * three ways, drives OpenAL sources through the AudioSource calls and appends what it reads back
 * from OpenAL to s_seen. The test compares that list, in order, with the expected readings, so the
 * scene's steps must stay in the order they are logged. By the second update the test expects the
 * source at the entity's position and the listener at the camera's.
 */
package executing.games.testing;

import engine.audio.Sound;
import engine.audio.WaveData;
import engine.core.InputDevice;
import engine.ecs.EmptyScene;

import executing.components.AudioSource;
import executing.components.Transformation;
import executing.systems.updaterSystems.AudioManagerSystem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;

import static org.junit.jupiter.api.Assertions.*;

class SoundTest {

    /**
     * Static because the game creates the scene from its class, so this is the only way for the
     * scene to reach the folder and the log.
     */
    static Path s_dir;
    static final java.util.List<String> s_seen = new java.util.ArrayList<>();

    static float[] SourcePosition(int id) {
        FloatBuffer b = BufferUtils.createFloatBuffer(3);
        AL10.alGetSource(id, AL10.AL_POSITION, b);
        return new float[] { b.get(0), b.get(1), b.get(2) };
    }

    public static class SoundScene extends EmptyScene {
        AudioSource m_stereo, m_mono, m_made;
        Transformation m_where = new Transformation();
        int m_frames;

        @Override
        protected void OnSceneStart() {
            UseSystem(AudioManagerSystem.class);
            SetFilePath(s_dir.toString());
            Sound stereo = LoadSound("tone.wav");
            Sound mono = LoadSound("tone.wav", true);
            Sound made = CreateSound(new WaveData(s_dir + "/sounds/tone.wav"));
            try {
                // A missing file must come back as a RuntimeException whose cause is an
                // IOException.
                LoadSound("missing.wav");
            } catch (RuntimeException e) {
                s_seen.add("missing " + (e.getCause() instanceof java.io.IOException));
            }
            m_stereo = CreateAudioSource(stereo);
            m_mono = CreateAudioSource(mono);
            m_made = CreateAudioSource(made);
            // Only the stereo source sits on an entity; the test expects its OpenAL position to
            // become 3,4,5 even though that position is set after the entity is created.
            CreateEntity(m_where, m_stereo);
            m_where.SetPosition(3, 4, 5);
            GetCamera().GetTransformation().SetPosition(7, 8, 9);

            m_stereo.SetVolume(0.5f);
            m_stereo.SetPitch(2f);
            m_stereo.SetVelocity(1, 2, 3);
            m_stereo.Loop();
            m_stereo.Play();
            m_mono.Play();
            m_made.PlaySound(mono);
            s_seen.add("playing " + m_stereo.IsPlaying() + " " + m_mono.IsPlaying() + " " + m_made.IsPlaying());
            s_seen.add("gain " + AL10.alGetSourcef(m_stereo.GetID(), AL10.AL_GAIN) + " pitch " + AL10.alGetSourcef(m_stereo.GetID(), AL10.AL_PITCH)
                    + " looping " + AL10.alGetSourcei(m_stereo.GetID(), AL10.AL_LOOPING));
            m_mono.Pause();
            s_seen.add("paused " + (AL10.alGetSourcei(m_mono.GetID(), AL10.AL_SOURCE_STATE) == AL10.AL_PAUSED));
            m_made.Stop();
            s_seen.add("stopped " + (AL10.alGetSourcei(m_made.GetID(), AL10.AL_SOURCE_STATE) == AL10.AL_STOPPED));
            m_stereo.StopLooping();
            s_seen.add("looping after " + AL10.alGetSourcei(m_stereo.GetID(), AL10.AL_LOOPING));
        }

        @Override
        protected void OnSceneUpdate(InputDevice input, float delta) {
            if (++m_frames == 2) {
                float[] p = SourcePosition(m_stereo.GetID());
                s_seen.add("source at " + p[0] + "," + p[1] + "," + p[2]);
                FloatBuffer l = BufferUtils.createFloatBuffer(3);
                AL10.alGetListener(AL10.AL_POSITION, l);
                s_seen.add("listener at " + l.get(0) + "," + l.get(1) + "," + l.get(2));
                // The ID is kept before ClearScene so OpenAL can be asked afterwards whether that
                // source still exists.
                int id = m_stereo.GetID();
                ClearScene();
                s_seen.add("cleared " + AL10.alIsSource(id));
            }
        }
    }

    @Test
    void PlaysSoundsFromTheirEntitiesAndClearSceneDeletesThem() throws Exception {
        s_dir = Files.createTempDirectory("sound");
        File sounds = new File(s_dir.toFile(), "sounds");
        sounds.mkdir();
        // A tenth of a second of a 16-bit stereo square wave at 8 kHz.
        byte[] data = new byte[800 * 4];
        // Little-endian 16-bit samples put the value in the odd byte, so each sample is 40 * 256
        // or its negative. The sign flips every 40 bytes, which is ten stereo frames, giving a 400
        // Hz square wave.
        for (int i = 0; i < data.length; i += 2)
            data[i + 1] = (byte)((i / 40) % 2 == 0 ? 40 : -40);
        AudioFormat format = new AudioFormat(8000, 16, 2, true, false);
        // The stream length of 800 counts frames of four bytes each, matching the 3200-byte array.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, 800), AudioFileFormat.Type.WAVE, new File(sounds, "tone.wav"));

        // Four frames let OnSceneUpdate reach its second call.
        new SceneRun(SoundScene.class, 4).Start();
        assertEquals(java.util.List.of("missing true", "playing true true true", "gain 0.5 pitch 2.0 looping 1", "paused true", "stopped true",
                "looping after 0", "source at 3.0,4.0,5.0", "listener at 7.0,8.0,9.0", "cleared false"), s_seen);
    }
}
