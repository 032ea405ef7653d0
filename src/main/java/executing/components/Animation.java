/*
 * Keeps keyframe animation state: frames are timed transformations appended in order, and
 * m_totalTime holds the sum of their frame times. A caller advances playback with Step, which
 * raises a lerp factor toward 1; once the factor reaches 1, NextFrame moves to the next frame and
 * returns to frame 0 after the last one. Play, Pause and Stop only change the playing flag and the
 * position, because nothing here advances time by itself.
 */
package executing.components;

import engine.ecs.Component;

import jamJar.core.dataStructures.Pair;
import jamJar.core.dataStructures.lists.ArrayList;

public class Animation extends Component {
	/**
	 * Each pair holds the frame's time first and its transformation second.
	 */
	private final ArrayList<Pair<Float, Transformation>> m_frames;

	private float m_totalTime, m_duration;

	private boolean m_isPlaying, m_isLooping;


	private int m_currFrameIndex;
	private float m_currLerpFactor;


	public Animation() {
		m_frames = new ArrayList<>();

		m_totalTime = 0.0f;
		m_duration = 1.0f;

		m_isPlaying = false;
		m_isLooping = false;

		m_currFrameIndex = 0;
		m_currLerpFactor = 0.0f;
	}
	/**
	 * Takes the other's frames, times and flags, but restarts at frame 0 with a zero lerp factor.
	 */
	public Animation(Animation other) {
		m_frames = new ArrayList<>(other.m_frames);

		m_totalTime = other.GetTotalTime();
		m_duration = other.GetDuration();

		m_isPlaying = other.IsPlaying();
		m_isLooping = other.IsLooping();

		m_currFrameIndex = 0;
		m_currLerpFactor = 0.0f;
	}


	public void Play() { m_isPlaying = true; }
	public void Pause() { m_isPlaying = false; }
	public void Stop() {
		Pause();
		Reset();
	}
	public void Reset() {
		m_currFrameIndex = 0;
		m_currLerpFactor = 0.0f;
	}


	public void AddFrame(float frameTime, Transformation frame) {
		m_frames.Add(new Pair<>(frameTime, frame));
		m_totalTime += frameTime;
	}
	public void RemoveFrame(int frameIndex) {
		// The time is read before RemoveAt, while the index still refers to the frame being
		// removed, so m_totalTime stays equal to the sum of the remaining frames.
		m_totalTime -= GetFrameTime(frameIndex);
		m_frames.RemoveAt(frameIndex);
	}


	//-- Getters
	public float GetFrameTime(int frameIndex) { return m_frames.Get(frameIndex).GetFirst(); }
	public Transformation GetFrame(int frameIndex) { return m_frames.Get(frameIndex).GetSecond(); }
	public int GetFrameCount() { return m_frames.Count(); }
	public float GetTotalTime() { return m_totalTime; }
	public float GetDuration() { return m_duration; }

	public boolean IsPlaying() { return m_isPlaying; }
	public boolean IsLooping() { return m_isLooping; }

	public int GetCurrentFrameIndex() { return m_currFrameIndex; }
	public float GetCurrentLerpFactor() { return m_currLerpFactor; }

	//-- Setters
	public void SetDuration(float duration) { m_duration = duration; }
	public void SetLooping(boolean looping) { m_isLooping = looping; }

	//-- Progression
	//Sets the next frame to be interpolated to.
	public void NextFrame(float initialLerpFactor) {
		m_currLerpFactor = initialLerpFactor;
		m_currFrameIndex++;

		// Wraps around. For example, with 3 frames index 2 becomes 3 and then 0; with no frames
		// the index is also set back to 0.
		if (m_currFrameIndex >= m_frames.Count())
			m_currFrameIndex = 0;
	}

	//Steps the lerping between the current frame and the next frame.
	//If the current lerp factor goes over 100%, the next frame becomes
	//  the current frame and the remainder of the last step is carried over.
	public void Step(float step) {
		m_currLerpFactor += step;
		// The overshoot carries over: at 0.8, a step of 0.5 gives 1.3, so NextFrame starts the
		// next frame at 0.3. Only one frame advances per call, so a step of 2.5 from 0 leaves a
		// factor of 1.5 on the next frame.
		if (m_currLerpFactor >= 1.0f) {
			float initialLerpFactor = m_currLerpFactor - 1.0f;
			NextFrame( initialLerpFactor );
		}
	}



	@Override
	protected Component Clone() { return new Animation(this); }
}
