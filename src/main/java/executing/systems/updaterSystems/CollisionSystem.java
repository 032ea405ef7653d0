/*
 * Finds collisions between interactor and interactee entities and raises an "OnCollision" event on
 * both entities of each intersecting pair. Setup registers intersection tests for box and sphere
 * pairs with Collisions. AddInteractionType adds one octree per interactee name. Each update first
 * refreshes every tree with the current interactors. It then queries each interactee's world-space
 * bounding box against the tree for its name, which acts as a broad phase. Each candidate found is
 * then checked with the exact collider test.
 */
package executing.systems.updaterSystems;

import engine.core.DisplayDevice;
import engine.core.InputDevice;
import engine.ecs.Entity;
import engine.ecs.EntityCollection;
import engine.ecs.EntityCollections;
import engine.ecs.UpdaterSystem;
import engine.physics.AABB;
import engine.physics.Collider;
import engine.physics.Collisions;
import engine.physics.ISpatialStructure;
import engine.physics.IntersectionType;
import engine.physics.OctTree;
import engine.physics.SpatialObject;
import engine.physics.colliders.AABBCollider;
import engine.physics.colliders.SphereCollider;

import executing.components.ColliderComponent;
import executing.components.InteracteeComponent;
import executing.components.InteractorComponent;
import executing.components.Transformation;

import jamJar.core.Console;
import jamJar.core.dataStructures.VariableCollection;
import jamJar.core.dataStructures.maps.HashMap;
import jamJar.core.dataStructures.sets.HashSet;
import jamJar.core.math.vectors.Vector3f;

public class CollisionSystem extends UpdaterSystem {

	/**
	 * Keyed by interactee name; the value holds the spatial tree of interactors that this
	 * interactee kind is tested against.
	 */
	private HashMap<String, InteractorTree> m_octTrees;

	@Override
	protected void Setup() {
		// The map is created here, so AddInteractionType only works after Setup has run.
		m_octTrees = new HashMap<>();
		Collisions.AddIntersectionType(new IntersectionType<AABBCollider, AABBCollider>(AABBCollider.class, AABBCollider.class) {
			@Override
			public boolean Intersecting(AABBCollider collider1, AABBCollider collider2) {
				// The boxes overlap when the largest separation along any axis is negative
				Vector3f distances1 = collider2.GetAABB().GetMinExtents().Subtract(collider1.GetAABB().GetMaxExtents());
				// Each component is a gap between the two boxes along one axis, and Max keeps the
				// larger gap from either side. For example, boxes spanning 0 to 2 and 1 to 3 on x
				// give gaps of -1 and -3, which yields -1.
				Vector3f distances2 = collider1.GetAABB().GetMinExtents().Subtract(collider2.GetAABB().GetMaxExtents());
				Vector3f distances = distances1.Max(distances2);
				float maxDistance = distances.MaxAxis(); 
				return maxDistance < 0;
			}
		});
		Collisions.AddIntersectionType(new IntersectionType<SphereCollider, SphereCollider>(SphereCollider.class, SphereCollider.class) {
			@Override
			public boolean Intersecting(SphereCollider collider1, SphereCollider collider2) {
				// Strict less-than means spheres that only touch at one point do not count as
				// intersecting.
				return collider1.GetCenter().Subtract(collider2.GetCenter()).Length() < collider1.GetRadius() + collider2.GetRadius();
			}
		});
		Collisions.AddIntersectionType(new IntersectionType<SphereCollider, AABBCollider>(SphereCollider.class, AABBCollider.class) {
			@Override
			public boolean Intersecting(SphereCollider sphere, AABBCollider box) {
				// The box's point nearest the centre is within the radius.
				Vector3f nearest = sphere.GetCenter().Max(box.GetAABB().GetMinExtents()).Invert().Max(box.GetAABB().GetMaxExtents().Invert()).Invert();
				return nearest.Subtract(sphere.GetCenter()).Length() < sphere.GetRadius();
			}
		});
		// Swapping the arguments reuses the sphere-box test, so both argument orders give the same
		// result.
		Collisions.AddIntersectionType(new IntersectionType<AABBCollider, SphereCollider>(AABBCollider.class, SphereCollider.class) {
			@Override
			public boolean Intersecting(AABBCollider box, SphereCollider sphere) {
				return Collisions.Intersecting(sphere, box);
			}
		});
		// Two entity groups are declared: interactors are stored in the trees, and interactees are
		// the ones that query them.
		AddEntityRequirement("Interactor");
		AddComponentRequirement("Interactor", Transformation.class);
		AddComponentRequirement("Interactor", ColliderComponent.class);
		AddComponentRequirement("Interactor", InteractorComponent.class);
		AddEntityRequirement("Interactee");
		AddComponentRequirement("Interactee", Transformation.class);
		AddComponentRequirement("Interactee", ColliderComponent.class);
		AddComponentRequirement("Interactee", InteracteeComponent.class);
	}

	@Override
	public void Update(EntityCollections entities, VariableCollection settings, DisplayDevice displayDevice, InputDevice inputDevice, float delta) {
		EntityCollection interactors = entities.GetEntityCollection("Interactor");
		EntityCollection interactees = entities.GetEntityCollection("Interactee");
		// The trees are refreshed before any query, so the broad phase sees this frame's
		// interactor positions.
		for (InteractorTree interactorTree : m_octTrees.GetValues()) {
			interactorTree.Update(interactors);
		}
		for (Entity interactee : interactees) {
			String interacteeType = interactee.GetComponent(InteracteeComponent.class).GetName();
			// The collider is transformed into world space by the entity's Transformation before
			// any test.
			Collider interacteeCollider = interactee.GetComponent(ColliderComponent.class).GetCollider().Transform(interactee.GetComponent(Transformation.class));
			InteractorTree interactorTree = m_octTrees.Get(interacteeType);
			// Interactees whose name has no interaction type registered are skipped entirely.
			if (interactorTree == null)
				continue;
			// A fresh set is used for each interactee, so candidates from one query never carry
			// over to the next.
			HashSet<SpatialEntity> collidingEntities = new HashSet<>();
			interactorTree.GetSpatialTree().QueryRange(collidingEntities, interacteeCollider.ToAABB());
			for (SpatialEntity collidingEntity : collidingEntities) {
				// The query matched only the bounding boxes; this exact test rejects candidates
				// whose boxes overlap but whose shapes do not.
				if (Collisions.Intersecting(collidingEntity.GetCollider(), interacteeCollider)) {
					Entity interactor = collidingEntity.GetEntity();
					// Both entities get the event once for each intersecting pair in each update.
					interactor.RaiseEvent("OnCollision");
					interactee.RaiseEvent("OnCollision");
					Console.PrintLine("Colliding!");
				}
			}
		}
	}

	public void AddInteractionType(String interactorType, String interacteeType) {
		// The tree covers a cube from -100 to 100 on each axis. Its count starts at 0, so the
		// first Update with any interactors fills it.
		m_octTrees.Place(interacteeType, new InteractorTree(new OctTree<>(new AABB(new Vector3f(-100), new Vector3f(100)), 4), interactorType, 0));
	}
	
	/**
	 * Pairs a spatial tree with the interactor name and the number of entities last inserted.
	 */
	private static class InteractorTree {
		private final ISpatialStructure<SpatialEntity> m_spatialTree;
		private final String m_interactorType;
		/**
		 * The size of the collection when the tree was last rebuilt; Update compares against it to
		 * choose between rebuilding and re-inserting.
		 */
		private int m_count;
		public InteractorTree(ISpatialStructure<SpatialEntity> spatialTree, String interactorType, int count) {
			m_spatialTree = spatialTree;
			m_interactorType = interactorType;
			m_count = count;
		}

		public ISpatialStructure<SpatialEntity> GetSpatialTree() { return m_spatialTree; }
		public String GetInteractorType() { return m_interactorType; }
		public int Count() { return m_count; }

		public void Update(EntityCollection entities) {
			// The tree is rebuilt only when the interactor count changes, and otherwise moved
			// interactors are re-inserted. Entities swapped without a change in count are not
			// picked up.
			if (entities.Count() != Count()) {
				m_spatialTree.Clear();
				for (Entity entity : entities) {
					m_spatialTree.Add(new SpatialEntity(entity));
				}
				m_count = entities.Count();
			} else {
				// The objects are gathered into a new set first, and each one is then updated so
				// that its changed bounds are taken into account.
				for (SpatialEntity spatialEntity : m_spatialTree.GetAllObjects(new HashSet<>())) {
					m_spatialTree.Update(spatialEntity);
				}
			}
		}

	}

	/**
	 * Bounds and collider are read from the entity on each call rather than stored, placed by its
	 * Transformation.
	 */
	private static class SpatialEntity extends SpatialObject {
		private final Entity m_entity;

		public SpatialEntity(Entity entity) {
			m_entity = entity;
		}

		public Entity GetEntity() { return m_entity; }
		/**
		 * The collider is built fresh on each call from the entity's current components, so it is
		 * always up to date.
		 */
		public Collider GetCollider() { return m_entity.GetComponent(ColliderComponent.class).GetCollider().Transform(m_entity.GetComponent(Transformation.class)); }

		@Override
		public AABB GetBounds() {
			return GetCollider().ToAABB();
		}
	}

}
