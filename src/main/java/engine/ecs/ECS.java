package engine.ecs;

import engine.core.DisplayDevice;
import engine.core.InputDevice;
import engine.rendering.RenderDevice;

import jamJar.core.dataStructures.ICollection;
import jamJar.core.dataStructures.Pair;
import jamJar.core.dataStructures.VariableCollection;
import jamJar.core.dataStructures.comparators.FloatComparator;
import jamJar.core.dataStructures.lists.ArrayList;
import jamJar.core.dataStructures.maps.HashMap;
import jamJar.core.dataStructures.maps.TreeMap;

/**
 * Entities are grouped by type id, the OR of their component bits, into handle lists. Each active
 * system holds the lists whose type ids contain all bits of one of its requirements. Active
 * systems run by ordering value.
 */
public final class ECS {
	/**
	 * Maps a type id to the handles of that type. An entity's handle index is its position in this
	 * list.
	 */
	private final HashMap<Long, ArrayList<Entity>> m_handles;
	private final HashMap<Integer, EntityInternal> m_entities;
	
	/**
	 * Keyed by each system's ordering value. A system only appears here while at least one type
	 * list matches it.
	 */
	private final TreeMap<Float, Pair<UpdaterSystem, EntityCollections>> m_activeUpdaterSystems;
	private final TreeMap<Float, Pair<RendererSystem, EntityCollections>> m_activeRendererSystems;
	private final HashMap<Class<? extends UpdaterSystem>, UpdaterSystem> m_updaterSystems;
	private final HashMap<Class<? extends RendererSystem>, RendererSystem> m_rendererSystems;
	
	private int m_lastEntityID;

	/**
	 * Creates an empty entity component system object.
	 */
	public ECS() {
		m_handles = new HashMap<Long, ArrayList<Entity>>();
		m_entities = new HashMap<Integer, EntityInternal>();

		m_activeUpdaterSystems = new TreeMap<Float, Pair<UpdaterSystem, EntityCollections>>(new FloatComparator());
		m_activeRendererSystems = new TreeMap<Float, Pair<RendererSystem, EntityCollections>>(new FloatComparator());
		m_updaterSystems = new HashMap<Class<? extends UpdaterSystem>, UpdaterSystem>();
		m_rendererSystems = new HashMap<Class<? extends RendererSystem>, RendererSystem>();

		m_lastEntityID = 0;
	}

	/**
	 * Updates the ECS.
	 * 
	 * @param settings      the settings for the game engine
	 * @param displayDevice the display device used for rendering
	 * @param inputDevice   the input device for user input
	 * @param delta         the delta time
	 */
	public void Update(VariableCollection settings, DisplayDevice displayDevice, InputDevice inputDevice, float delta) {
		for (Pair<UpdaterSystem, EntityCollections> systemData : m_activeUpdaterSystems.GetValues()) {
			UpdaterSystem system = systemData.GetFirst();
			EntityCollections entities = systemData.GetSecond();

			system.Update(entities, settings, displayDevice, inputDevice, delta);
		}
	}

	/**
	 * Renders the entity scene.
	 * 
	 * @param settings      the settings for the game engine
	 * @param displayDevice the display device used for rendering
	 * @param renderDevice  the render device used for rendering
	 */
	public void Render(VariableCollection settings, DisplayDevice displayDevice, RenderDevice renderDevice) {
		for (Pair<RendererSystem, EntityCollections> systemData : m_activeRendererSystems.GetValues()) {
			RendererSystem system = systemData.GetFirst();
			EntityCollections entities = systemData.GetSecond();

			system.Render(entities, settings, displayDevice, renderDevice);
		}
	}

	/**
	 * Links a newly used system to every existing type list it matches.
	 */
	private void UpdateActiveSystems(ECSSystem system) {
		for (long entityTypeID : m_handles.GetKeys()) {
			String entityTypeName = FindSystemRequirement(system, entityTypeID);
			if (entityTypeName != null)
				ActivateSystemRequirement(system, entityTypeID, entityTypeName);
		}
	}

	private int AddHandle(Entity handle) {
		return AddHandle(handle, handle.GetTypeID());
	}

	/**
	 * Returns the index the handle takes in its list, which is the list's count before adding.
	 */
	private int AddHandle(Entity handle, long entityTypeID) {
		ArrayList<Entity> handleList = RegisterEntityType(entityTypeID);
		int result = handleList.Count();
		handleList.Add(handle);

		return result;
	}

	private ArrayList<Entity> RegisterEntityType(long entityTypeID) {
		ArrayList<Entity> result = m_handles.Get(entityTypeID);

		// A new type list is matched against every registered system when it is created. So
		// systems also see types that appear after they were first used.
		if (result == null) {
			result = new ArrayList<Entity>();
			m_handles.Place(entityTypeID, result);

			for (UpdaterSystem system : m_updaterSystems.GetValues()) {
				String entityTypeName = FindSystemRequirement(system, entityTypeID);
				if (entityTypeName != null)
					ActivateSystemRequirement(system, entityTypeID, entityTypeName);
			}

			for (RendererSystem system : m_rendererSystems.GetValues()) {
				String entityTypeName = FindSystemRequirement(system, entityTypeID);
				if (entityTypeName != null)
					ActivateSystemRequirement(system, entityTypeID, entityTypeName);
			}
		}

		return result;
	}

	private void UnregisterEntityType(long entityTypeID, ArrayList<Entity> handleList) {
		// The type stays registered while any handle of it remains.
		if (handleList.Count() > 0)
			return;

		m_handles.Remove(entityTypeID);

		for (UpdaterSystem system : m_updaterSystems.GetValues()) {
			String entityTypeName = FindSystemRequirement(system, entityTypeID);
			if (entityTypeName != null)
				DeactivateSystemRequirement(system, entityTypeID, entityTypeName);
		}

		for (RendererSystem system : m_rendererSystems.GetValues()) {
			String entityTypeName = FindSystemRequirement(system, entityTypeID);
			if (entityTypeName != null)
				DeactivateSystemRequirement(system, entityTypeID, entityTypeName);
		}
	}

	// Returns the first requirement name whose component bits are all present in the type ID.
	private String FindSystemRequirement(ECSSystem system, long entityTypeID) {
		for (String entityTypeName : system.GetEntityTypeNames()) {
			long entityTypeRequiredID = system.GetEntityRequirementID(entityTypeName);
			// This is a subset test on bits: type 0b101 meets requirement 0b100 but not 0b110, and
			// a requirement of 0 meets every type. Only one name is returned, so a type is listed
			// under a single requirement per system.
			if ((entityTypeID & entityTypeRequiredID) == entityTypeRequiredID)
				return entityTypeName;
		}

		return null;
	}

	/**
	 * Creates the system's active entry on its first matching type, then adds the type list under
	 * the requirement name.
	 */
	private void ActivateSystemRequirement(ECSSystem system, long entityTypeID, String entityTypeName) {
		if (system instanceof UpdaterSystem) {
			Pair<UpdaterSystem, EntityCollections> foundPair = m_activeUpdaterSystems.Get(system.GetOrderingValue());
			if (foundPair == null) {
				foundPair = new Pair<>((UpdaterSystem) system,
						new EntityCollections(false, system.GetEntityTypeNames().ToArray()));
				m_activeUpdaterSystems.Place(system.GetOrderingValue(), foundPair);
			}

			EntityCollections entityCollections = foundPair.GetSecond();
			entityCollections.AddEntityCollection(entityTypeName, entityTypeID, m_handles.Get(entityTypeID));
		} else if (system instanceof RendererSystem) {
			Pair<RendererSystem, EntityCollections> foundPair = m_activeRendererSystems.Get(system.GetOrderingValue());
			if (foundPair == null) {
				foundPair = new Pair<>((RendererSystem) system,
						new EntityCollections(true, system.GetEntityTypeNames().ToArray()));
				m_activeRendererSystems.Place(system.GetOrderingValue(), foundPair);
			}

			EntityCollections entityCollections = foundPair.GetSecond();
			entityCollections.AddEntityCollection(entityTypeName, entityTypeID, m_handles.Get(entityTypeID));
		}
	}

	private void DeactivateSystemRequirement(ECSSystem system, long entityTypeID, String entityTypeName) {
		if (system instanceof UpdaterSystem) {
			Pair<UpdaterSystem, EntityCollections> foundPair = m_activeUpdaterSystems.Get(system.GetOrderingValue());

			if (foundPair == null)
				return;

			EntityCollections entityCollections = foundPair.GetSecond();
			entityCollections.RemoveEntityCollection(entityTypeName, entityTypeID);

			if (entityCollections.IsEmpty())
				m_activeUpdaterSystems.Remove(system.GetOrderingValue());
		} else if (system instanceof RendererSystem) {
			Pair<RendererSystem, EntityCollections> foundPair = m_activeRendererSystems.Get(system.GetOrderingValue());

			if (foundPair == null)
				return;

			EntityCollections entityCollections = foundPair.GetSecond();
			entityCollections.RemoveEntityCollection(entityTypeName, entityTypeID);

			if (entityCollections.IsEmpty())
				m_activeRendererSystems.Remove(system.GetOrderingValue());
		}
	}

	/**
	 * Does nothing if the entity's type has no list.
	 */
	private void RemoveHandle(Entity handle, int handleIndex) {
		ArrayList<Entity> handleList = m_handles.Get(handle.GetTypeID());
		if (handleList == null)
			return;

		SwapRemoveHandle(handleList, handleIndex);
		UnregisterEntityType(handle.GetTypeID(), handleList);
	}

	/**
	 * Swap-remove: the last handle fills the removed slot, so no other index shifts, but list
	 * order is not kept. For example, [a, b, c] with index 0 removed gives [c, b], and c's index
	 * becomes 0.
	 */
	private void SwapRemoveHandle(ArrayList<Entity> handleList, int index) {
		Entity lastEntity = handleList.Get(handleList.Count() - 1);
		if (handleList.Count() == 1) {
			handleList.Clear();
			return;
		}

		// Swap the handle to another index.
		handleList.Set(index, lastEntity);
		handleList.RemoveAt(handleList.Count() - 1);
		// The moved entity must learn its new slot, or its next removal would take out a different
		// handle.
		m_entities.Get(lastEntity.GetID()).SetHandleIndex(index);
	}

	/**
	 * There is one instance per system class, made by reflection, which needs an accessible
	 * no-argument constructor. If creation fails, the stack trace is printed and null is returned.
	 */
	private <T extends ECSSystem> T UseUpdaterSystem(Scene scene, Class<T> systemType) {
		UpdaterSystem result = m_updaterSystems.Get(systemType);
		if (result == null) {
			try {
				result = (UpdaterSystem) systemType.newInstance();
				result.SetScene(scene);
				// SetScene runs Setup, which declares the requirements, so it must come before
				// matching.
				UpdateActiveSystems(result);

				m_updaterSystems.Place((Class<? extends UpdaterSystem>) systemType, result);
			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
			}

			return systemType.cast(result);
		} else {
			return systemType.cast(result);
		}
	}

	private <T extends ECSSystem> T UseRendererSystem(Scene scene, Class<T> systemType) {
		RendererSystem result = m_rendererSystems.Get(systemType);
		if (result == null) {
			try {
				result = (RendererSystem) systemType.newInstance();
				result.SetScene(scene);
				UpdateActiveSystems(result);

				m_rendererSystems.Place((Class<? extends RendererSystem>) systemType, result);
			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
			}

			return systemType.cast(result);
		} else {
			return systemType.cast(result);
		}
	}

	/**
	 * Attempts to "construct" the given entity system and returns it, if possible.
	 * 
	 * @param             <T> the type of the entity system
	 * @param scene       the scene the system belongs to
	 * @param systemType  the type of the system
	 * @return the entity system if it could be "used", null otherwise
	 */
	public <T extends ECSSystem> T UseSystem(Scene scene, Class<T> systemType) {
		if (UpdaterSystem.class.isAssignableFrom(systemType)) {
			return UseUpdaterSystem(scene, systemType);
		} else if (RendererSystem.class.isAssignableFrom(systemType)) {
			return UseRendererSystem(scene, systemType);
		}

		// Types that are neither updater nor renderer systems give null.
		return null;
	}

	/**
	 * Attempts to disable the given entity system, if it is in use.
	 * 
	 * @param systemType  the type of the system
	 */
	public void DisableSystem(Class<?> systemType) {
		ECSSystem system = null;

		if (UpdaterSystem.class.isAssignableFrom(systemType)) {
			system = m_updaterSystems.Get(systemType);
			if (system == null)
				return;

			m_activeUpdaterSystems.Remove(system.GetOrderingValue());
			m_updaterSystems.Remove(systemType);
		} else if (RendererSystem.class.isAssignableFrom(systemType)) {
			system = m_rendererSystems.Get(systemType);
			if (system == null)
				return;

			m_activeRendererSystems.Remove(system.GetOrderingValue());
			m_rendererSystems.Remove(systemType);
		}
	}

	/**
	 * Adds the components to the entity.
	 * @param handle the entity
	 * @param components the components to add
	 * @return if possible, the new type ID of the entity
	 */
	public long AddComponentRange(Entity handle, Component[] components) {
		EntityInternal entity = m_entities.Get(handle.GetID());
		long added = entity.AddComponentRange(components);
		if (added == -1)
			return -1;
		// The new type id keeps the old bits and adds the new ones.
		long result = added | handle.GetTypeID();

		// The handle still carries the old type id, which RemoveHandle uses to find the old list.
		// The entity then moves to the list of the new id.
		RemoveHandle(handle, entity.GetHandleIndex());
		entity.SetHandleIndex(AddHandle(handle, result));

		return result;
	}

	/**
	 * Sets the component for the given entity.
	 * @param handle the entity
	 * @param component the component to set
	 */
	public void SetComponent(Entity handle, Component component) {
		EntityInternal entity = m_entities.Get(handle.GetID());
		entity.SetComponent(component);
	}

	/**
	 * Returns the component of the given type for the given entity
	 * @param handle the entity
	 * @param componentType the type of the component
	 * @return the component if found, null otherwise
	 */
	public <T extends Component> T GetComponent(Entity handle, Class<T> componentType) {
		EntityInternal entity = m_entities.Get(handle.GetID());
		return entity.GetComponent(componentType);
	}

	/**
	 * Returns a collection of all of the components for the given entity.
	 * @param handle the entity
	 * @return a collection of all of the components for the given entity
	 */
	public ICollection<Component> GetComponents(Entity handle) {
		EntityInternal entity = m_entities.Get(handle.GetID());
		return entity.GetComponents();
	}

	/**
	 * Removes the component of the given type from the entity.
	 * @param <T> the type of the component
	 * @param handle the entity
	 * @param componentType the type of the component
	 * @return the new type ID of the entity
	 */
	public <T extends Component> long RemoveComponent(Entity handle, Class<T> componentType) {
		EntityInternal entity = m_entities.Get(handle.GetID());
		long typeIDRemoved = entity.RemoveComponent(componentType);
		// Clears the removed type's bit: 0b111 without 0b010 gives 0b101. Removing a type the
		// entity lacks leaves the bits unchanged.
		long result = handle.GetTypeID() & ~typeIDRemoved;

		RemoveHandle(handle, entity.GetHandleIndex());
		entity.SetHandleIndex(AddHandle(handle, result));

		return result;
	}

	/**
	 * Creates a new entity with the given components.
	 * @param components the components to be added to the entity
	 * @return the new entity
	 */
	public Entity CreateEntity(Component[] components) {
		// Ids start at 0 and are never reused after an entity is freed.
		int ID = m_lastEntityID++;
		long typeID = 0;
		HashMap<Long, Component> entityComponents = new HashMap<Long, Component>();
		
		for (Component component : components) {
			// Components are keyed by type id, so of two components of one type only the later one
			// stays.
			entityComponents.Place(component.GetTypeID(), component);
			typeID |= component.GetTypeID();
		}
		
		Entity result = new Entity(ID, typeID, this);
		// The handle index is taken before the entity's record exists, then stored in that record.
		int handleIndex = AddHandle(result);
		m_entities.Place(ID, new EntityInternal(handleIndex, entityComponents));

		return result;
	}
	
	/**
	 * Copies the given entity and returns it.
	 * @param other the entity to be copied
	 * @return the copy of the entity
	 */
	public Entity CopyEntity(Entity other) {
		EntityInternal entity = m_entities.Get(other.GetID());

		int entityID = m_lastEntityID++;
		
		Entity result = new Entity(entityID, other.GetTypeID(), this);
		int handleIndex = AddHandle(result);
		
		// Each component is cloned. The copy gets a fresh id and joins the same type list as the
		// original.
		EntityInternal copiedEntity = new EntityInternal(handleIndex, entity);
		m_entities.Place(entityID, copiedEntity);
		
		return result;
	}

	/**
	 * Frees the given entity from the scene.
	 * @param entity the entity to be freed
	 */
	public void FreeEntity(Entity entity) {
		// An entity not yet marked freed goes through its own Free instead. Handles are removed
		// only for an entity that reports IsFreed.
		if (entity.IsFreed() == false) {
			entity.Free();
			return;
		}
		
		RemoveHandle(entity, m_entities.Get(entity.GetID()).GetHandleIndex());
		m_entities.Remove(entity.GetID());
	}

	public void ClearAllEntities(Camera camera) {
		ArrayList<Entity> entitiesToBeFreed = new ArrayList<>();
		
		// Handles are collected first so no list is walked while entities are being freed.
		for (ArrayList<Entity> handleList : m_handles.GetValues()) {
			for (Entity handle : handleList) {
				// The given camera is kept, matched by id.
				if (handle.GetID() == camera.GetID())
					continue;

				entitiesToBeFreed.Add(handle);
			}
		}
		
		for (Entity handle : entitiesToBeFreed)
			handle.Free();
	}

	/**
	 * Per-entity record holding components keyed by type id, one per type, and the entity's index
	 * in its type list.
	 */
	private static class EntityInternal {
		private final HashMap<Long, Component> m_components;
		private int m_handleIndex;
		
		public EntityInternal(int handleIndex, HashMap<Long, Component> components) {
			m_handleIndex = handleIndex;
			m_components = components;
		}
		
		public EntityInternal(int handleIndex, EntityInternal other) {
			m_handleIndex = handleIndex;
			m_components = new HashMap<Long, Component>();
			
			for (Component component : other.m_components.GetValues()) {
				m_components.Place(component.GetTypeID(), component.Clone());
			}
		}
		
		public int GetHandleIndex() {
			return m_handleIndex;
		}
		
		public void SetHandleIndex(int index) {
			m_handleIndex = index;
		}
		
		public long AddComponentRange(Component[] components) {
			long typeID = 0;
			for (Component component : components) {
				if (m_components.ContainsKey(component.GetTypeID()))
					return -1;
			}
			for (Component component : components) {
				m_components.Place(component.GetTypeID(), component);
				typeID |= component.GetTypeID();
			}
			
			return typeID;
		}
		
		public <T extends Component> T GetComponent(Class<T> componentType) {
			// Looking up by class registers that type if it was never seen.
			return componentType.cast(m_components.Get(Component.GetComponentTypeID(componentType)));
		}
		
		public ICollection<Component> GetComponents() {
			return m_components.GetValues();
		}
		
		public void SetComponent(Component component) {
			m_components.Place(component.GetTypeID(), component);
		}
		
		public long RemoveComponent(Class<? extends Component> componentType) {
			// Returns the type's bit even when the entity had no component of that type.
			long result = Component.GetComponentTypeID(componentType);
			m_components.Remove(result);

			return result;
		}
	}
}
