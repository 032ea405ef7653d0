/*
 * Each update spins every entity with a RotaterComponent around the component's axis. The angle is
 * the component's speed times the frame delta, so the rotation rate does not depend on frame rate.
 */
package executing.systems.updaterSystems;

import engine.core.DisplayDevice;
import engine.core.InputDevice;
import engine.ecs.Entity;
import engine.ecs.EntityCollections;
import engine.ecs.UpdaterSystem;

import executing.components.RotaterComponent;
import executing.components.Transformation;

import jamJar.core.dataStructures.VariableCollection;

public class RotaterSystem extends UpdaterSystem {

	@Override
	protected void Setup() {
		AddEntityRequirement("Entity");
		AddComponentRequirement("Entity", Transformation.class);
		AddComponentRequirement("Entity", RotaterComponent.class);
	}

	@Override
	public void Update(EntityCollections entities, VariableCollection settings, DisplayDevice displayDevice, InputDevice inputDevice, float delta) {
		for (Entity entity : entities.GetEntityCollection("Entity")) {
			Transformation transformation = entity.GetComponent(Transformation.class);
			RotaterComponent rotaterComponent = entity.GetComponent(RotaterComponent.class);
			// Speed is a rate per unit of time. For example, speed 90 with delta 0.5 turns by 45
			// in that update.
			transformation.Turn(rotaterComponent.GetAxis(), rotaterComponent.GetSpeed() * delta);
		}
	}

}
