/*
 * Moves entities while their bound keys are held. Each held key adds its configured direction,
 * scaled by the frame delta. Unless that key is set to ignore rotation, the direction is first
 * rotated by the entity's orientation.
 */
package executing.systems.updaterSystems;

import engine.core.DisplayDevice;
import engine.core.InputDevice;
import engine.ecs.Entity;
import engine.ecs.EntityCollections;
import engine.ecs.UpdaterSystem;

import executing.components.KeyboardControl;
import executing.components.Transformation;

import jamJar.core.dataStructures.VariableCollection;
import jamJar.core.math.vectors.Vector3f;

public class KeyboardControlSystem extends UpdaterSystem {

	@Override
	protected void Setup() {
		AddEntityRequirement("Entity");
		AddComponentRequirement("Entity", Transformation.class);
		AddComponentRequirement("Entity", KeyboardControl.class);
	}

	@Override
	public void Update(EntityCollections entities, VariableCollection settings, DisplayDevice displayDevice, InputDevice inputDevice, float delta) {
		for (Entity entity : entities.GetEntityCollection("Entity")) {
			Transformation transformation = entity.GetComponent(Transformation.class);
			KeyboardControl keyboardControl = entity.GetComponent(KeyboardControl.class);
			// Every held key contributes, so holding two keys moves the entity by the sum of their
			// directions.
			for (InputDevice.Key key : keyboardControl.GetKeys()) {
				if (inputDevice.IsKeyDown(key)) {
					Vector3f movement = keyboardControl.GetControlDirection(key);
					// With rotation applied, a direction is relative to where the entity faces;
					// otherwise it stays in world axes.
					if (!keyboardControl.IsIgnoringRotation(key))
						movement = movement.Rotate(transformation.GetRotation());
					// Scaling by delta makes the direction a rate per unit of time. For example,
					// (0, 0, -5) with delta 0.02 moves by (0, 0, -0.1).
					transformation.Move(movement.Multiply(delta));
				}
			}
		}
	}

}
