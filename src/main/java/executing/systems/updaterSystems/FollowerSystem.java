package executing.systems.updaterSystems;

import engine.core.DisplayDevice;
import engine.core.InputDevice;
import engine.ecs.Entity;
import engine.ecs.EntityCollections;
import engine.ecs.UpdaterSystem;

import executing.components.FollowerComponent;
import executing.components.Transformation;

import jamJar.core.dataStructures.VariableCollection;
import jamJar.core.math.vectors.Vector3f;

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
			// The entity holding the component leads and its follower is moved. Only the position
			// on the followed axes is taken from the leader; the other axes are left untouched, and
			// the follower's rotation too unless rotation following is enabled.
			Transformation followerTransformation = follower.GetComponent(Transformation.class);
			Vector3f followAxis = followerComponent.GetFollowAxis();
			followerTransformation.SetPosition(transformation.GetPosition().Multiply(followAxis).Add(followerTransformation.GetPosition().Multiply(new Vector3f(1.0f).Subtract(followAxis))));
			if (followerComponent.CanFollowRotation())
				followerTransformation.SetRotation(transformation.GetRotation());
		}
	}

}
