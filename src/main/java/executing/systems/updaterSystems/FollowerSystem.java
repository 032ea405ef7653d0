package executing.systems.updaterSystems;

import engine.core.DisplayDevice;
import engine.core.InputDevice;
import engine.ecs.Entity;
import engine.ecs.EntityCollections;
import engine.ecs.UpdaterSystem;

import executing.components.FollowerComponent;
import executing.components.Transformation;

import jamJar.core.dataStructures.VariableCollection;

public class FollowerSystem extends UpdaterSystem {

	@Override
	protected void Setup() {
		AddEntityRequirement("Entity");
		AddComponentRequirement("Entity", Transformation.class);
		AddComponentRequirement("Entity", FollowerComponent.class);
	}

	@Override
	public void Update(EntityCollections entities, VariableCollection settings, DisplayDevice displayDevice, InputDevice inputDevice, float delta) {
		for (Entity entity : entities.GetEntityCollection("Entity")) {
			Transformation transformation = entity.GetComponent(Transformation.class);
			FollowerComponent followerComponent = entity.GetComponent(FollowerComponent.class);
			Entity follower = followerComponent.GetFollower();
			// The entity holding the component leads and its follower is moved. Only the position,
			// scaled by the follow axis, is written; the follower's rotation is left untouched.
			follower.GetComponent(Transformation.class).SetPosition(transformation.GetPosition().Multiply(followerComponent.GetFollowAxis()));
		}
	}

}
