/*
 * Blends each animated entity's Transformation between the current keyframe and the next one, then
 * advances the Animation by the elapsed time scaled to the current frame's share of the whole
 * animation. A stopped or empty animation is left alone, and a single-frame animation just copies
 * that frame onto the entity.
 */
package executing.systems.updaterSystems;

import engine.core.DisplayDevice;
import engine.core.InputDevice;
import engine.ecs.Entity;
import engine.ecs.EntityCollections;
import engine.ecs.UpdaterSystem;

import executing.components.Animation;
import executing.components.Transformation;

import jamJar.core.dataStructures.VariableCollection;

public class AnimationSystem extends UpdaterSystem {

	@Override
	protected void Setup() {
		AddEntityRequirement("AnimatedEntity");
		AddComponentRequirement("AnimatedEntity", Transformation.class);
		AddComponentRequirement("AnimatedEntity", Animation.class);
	}

	@Override
	public void Update(EntityCollections entities, VariableCollection settings, DisplayDevice displayDevice, InputDevice inputDevice, float delta) {
		for (Entity entity : entities.GetEntityCollection("AnimatedEntity")) {
			Transformation transformation = entity.GetComponent(Transformation.class);
			Animation animation = entity.GetComponent(Animation.class);
			if (!animation.IsPlaying() || animation.GetFrameCount() == 0)
				continue;
			if (animation.GetFrameCount() == 1) {
				transformation.Set(animation.GetFrame(0));
				continue;
			}
			int currFrameIndex = animation.GetCurrentFrameIndex();
			// The modulo wraps the last frame back to the first: with 3 frames, frame 2 gives next
			// index 0.
			int nextFrameIndex = (currFrameIndex + 1) % animation.GetFrameCount();
			// Without looping, reaching the wrap point raises the event and skips both the blend
			// and the step, so the animation is not advanced.
			if (nextFrameIndex == 0 && !animation.IsLooping()) {
				entity.RaiseEvent("OnAnimationFinish");
				continue;
			}
			Transformation currFrame = animation.GetFrame(currFrameIndex);
			Transformation nextFrame = animation.GetFrame(nextFrameIndex);
			transformation.Set(currFrame.Lerp(nextFrame, animation.GetCurrentLerpFactor()));
			// The frame's fraction of the total time, times the duration, is the frame's length.
			// Example: frame time 1 of total 4 with duration 2 gives a 0.5 span, so delta 0.1
			// steps by 0.2.
			float frameTime = animation.GetFrameTime(currFrameIndex) / animation.GetTotalTime();
			animation.Step(delta / (frameTime * animation.GetDuration()));
		}
	}

}
