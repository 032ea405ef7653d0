/*
 * Each update copies the position of every entity that has both a Transformation and an
 * AudioSource onto its audio source. The sound's position then follows the entity each frame. Only
 * position is copied; rotation is not passed on.
 */
package executing.systems.updaterSystems;

import engine.core.DisplayDevice;
import engine.core.InputDevice;
import engine.ecs.Entity;
import engine.ecs.EntityCollections;
import engine.ecs.UpdaterSystem;

import executing.components.AudioSource;
import executing.components.Transformation;

import jamJar.core.dataStructures.VariableCollection;

public class AudioManagerSystem extends UpdaterSystem {

	@Override
	protected void Setup() {
		AddEntityRequirement("Entity");
		AddComponentRequirement("Entity", Transformation.class);
		AddComponentRequirement("Entity", AudioSource.class);
	}

	@Override
	public void Update(EntityCollections entities, VariableCollection settings, DisplayDevice displayDevice, InputDevice inputDevice, float delta) {
		for (Entity entity : entities.GetEntityCollection("Entity")) {
			Transformation transformation = entity.GetComponent(Transformation.class);
			AudioSource audioComponent = entity.GetComponent(AudioSource.class);
			audioComponent.SetPosition(transformation.GetPosition());
		}
	}

}
