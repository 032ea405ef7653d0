/*
 * Each update turns every entity with a LookAtComponent to face the current position of its target
 * entity. The up direction comes from the target's orientation, and the component's rotation
 * offset is applied on top.
 */
package executing.systems.updaterSystems;

import engine.core.DisplayDevice;
import engine.core.InputDevice;
import engine.ecs.Entity;
import engine.ecs.EntityCollections;
import engine.ecs.UpdaterSystem;

import executing.components.LookAtComponent;
import executing.components.Transformation;

import jamJar.core.dataStructures.VariableCollection;

public class LookAtSystem extends UpdaterSystem {

	@Override
	protected void Setup() {
		AddEntityRequirement("Entity");
		AddComponentRequirement("Entity", Transformation.class);
		AddComponentRequirement("Entity", LookAtComponent.class);
	}

	@Override
	public void Update(EntityCollections entities, VariableCollection settings, DisplayDevice displayDevice, InputDevice inputDevice, float delta) {
		for (Entity entity : entities.GetEntityCollection("Entity")) {
			Transformation transformation = entity.GetComponent(Transformation.class);
			LookAtComponent lookAtComponent = entity.GetComponent(LookAtComponent.class);
			Entity target = lookAtComponent.GetTarget();
			Transformation targetTransformation = target.GetComponent(Transformation.class);
			// The target's top vector serves as the up direction, so rolling the target also
			// changes the looker's roll. The rotation offset is passed to LookAt along with it.
			transformation.LookAt(targetTransformation.GetPosition(), targetTransformation.GetRotation().GetTop(), lookAtComponent.GetRotationOffset());
		}
	}

}
