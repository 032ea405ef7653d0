/*
 * Loads a whole audio file into memory with Java Sound. The constructor opens the stream and wraps
 * format or read failures in a RuntimeException. Init then records the format and reads all frames
 * into one byte array, which callers receive directly.
 */
package engine.audio;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class WaveData
{
	private int m_totalBytes ;
	private AudioFormat m_format;
	private byte[] m_dataArray;

	public WaveData(String p_fileName )
	{
		AudioInputStream l_audioInputStream = null;

		try {
			l_audioInputStream = AudioSystem.getAudioInputStream(new File( p_fileName ));
		} catch (UnsupportedAudioFileException | IOException p_e)
		{
			throw new RuntimeException("Cannot read sound " + p_fileName, p_e);
		}

		assert ( l_audioInputStream != null );

		Init( l_audioInputStream );
	}

	private void Init(AudioInputStream p_audioInputStream)
	{
		m_format = p_audioInputStream.getFormat();
		int l_bytesPerFrame = m_format.getFrameSize();
		// Frame count times frame size, e.g. 1000 frames of 16-bit stereo (4 bytes) give 4000
		// bytes.
		m_totalBytes = (int)(p_audioInputStream.getFrameLength() * l_bytesPerFrame);

		m_dataArray = new byte[m_totalBytes];

		// Closes the stream after reading; a read error is printed, not thrown.
		try (p_audioInputStream)
		{
			p_audioInputStream.readNBytes(m_dataArray, 0, m_totalBytes);
		}
		catch (IOException p_e)
		{
			p_e.printStackTrace();
		}

	}

	public AudioFormat GetFormat()
	{
		return m_format;
	}

	public int GetTotalBytes()
	{
		return m_totalBytes;
	}

	public byte[] ToByteArray()
	{
		return m_dataArray;
	}
}
