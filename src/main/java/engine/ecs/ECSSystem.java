package engine.ecs;

import executing.components.Projection;
import executing.components.Transformation;

import jamJar.core.Console;
import jamJar.core.dataStructures.ICollection;
import jamJar.core.dataStructures.VariableCollection;
import jamJar.core.dataStructures.maps.HashMap;

/**
 * Ordering values are static per system class, so every instance and every ECS shares them.
 */
public abstract class ECSSystem {
	private static final HashMap<Class<? extends ECSSystem>, Float> s_ordering = new HashMap<Class<? extends ECSSystem>, Float>();
	private static int s_systemTypeCount = 0;

	private final HashMap<String, Long> m_entityRequirements;
	private final HashMap<String, VariableCollection> m_variableCollections;

	private Scene m_scene;

	/**
	 * Creates an ECS system.
	 */
	public ECSSystem() {
		// The first construction gives its class the next counter value. A class keeps a value it
		// already has, such as one RunAfter or RunBefore gave it before it was first used.
		if (s_ordering.Get(this.getClass()) == null)
			s_ordering.Place(this.getClass(), (float) s_systemTypeCount++);

		m_entityRequirements = new HashMap<String, Long>();
		m_variableCollections = new HashMap<String, VariableCollection>();
	}

	protected abstract void Setup();

	/**
	 * Adds an entity type name requirement for the system. Should be used in
	 * {@link #Setup()}.
	 * 
	 * @param entityTypeName the entity type name
	 */
	protected void AddEntityRequirement(String entityTypeName) {
		// A requirement starts at 0, which every entity type meets until component requirements
		// are added.
		m_entityRequirements.Place(entityTypeName, 0L);
	}

	/**
	 * Adds a component type requirement for an entity type name requirement. Should
	 * be used in {@link #Setup()}.
	 * 
	 * @param entityTypeName the entity type name
	 * @param componentType  the component type requirement
	 */
	protected void AddComponentRequirement(String entityTypeName, Class<? extends Component> componentType) {
		Long oldValue = m_entityRequirements.Get(entityTypeName);
		// The name must first be added with AddEntityRequirement.
		if (oldValue == null)
			throw new IllegalArgumentException();

		// Bits are summed, so each component type must be added once per name. A repeat carries
		// into another type's bit: 0b01 + 0b01 gives 0b10.
		m_entityRequirements.Place(entityTypeName, oldValue + Component.GetComponentTypeID(componentType));
	}

	/**
	 * Adds a collection of variables to interact with input and output values for
	 * rendering.
	 * 
	 * @param collectionName the name of the collection
	 */
	protected void AddVariableCollection(String collectionName) {
		m_variableCollections.Place(collectionName, new VariableCollection());
	}

	/**
	 * Adds the given variables data to the given collection.
	 * 
	 * @param collectionName the name of the collection
	 * @param collection     the variable collection
	 */
	protected void AddToCollection(String collectionName, VariableCollection collection) {
		VariableCollection foundCollection = m_variableCollections.Get(collectionName);
		if (foundCollection == null) {
			// A missing collection ends the process.
			Console.PrintError("The collection of name " + collectionName + " has not been found.");
			System.exit(1);
		}

		foundCollection.AddVariables(collection);
	}

	/**
	 * Sets the value of the variable for the given collection.
	 * 
	 * @param collectionName the name of the collection
	 * @param name           the name of the variable
	 * @param value          the value to set
	 */
	protected void SetVariable(String collectionName, String name, Object value) {
		VariableCollection foundCollection = m_variableCollections.Get(collectionName);
		if (foundCollection == null) {
			Console.PrintError("The collection of name " + collectionName + " has not been found.");
			System.exit(1);
		}

		foundCollection.SetVariable(name, value);
	}

	/**
	 * Clears the given collection.
	 * 
	 * @param collectionName the collection to clear data
	 */
	protected void ClearCollection(String collectionName) {
		VariableCollection foundCollection = m_variableCollections.Get(collectionName);
		if (foundCollection == null) {
			Console.PrintError("The collection of name " + collectionName + " has not been found.");
			System.exit(1);
		}

		foundCollection.ClearVariables();
	}

	/**
	 * Returns the collection with the given name.
	 * 
	 * @param collectionName the collection to find in the map
	 * @return the collection if found, null otherwise
	 */
	protected VariableCollection GetVariableCollection(String collectionName) {
		return m_variableCollections.Get(collectionName);
	}

	/**
	 * Sets this system to run before the given system.
	 * @param systemType the system type that this system should run before
	 */
	protected void RunBefore(Class<? extends ECSSystem> systemType) {
		// If the other class has no value yet, it takes the next counter value, placing it after
		// this one, and nothing else changes. Otherwise, if this one runs later, it moves to the
		// midpoint between the other and the closest lower value. With 0, 1, 2, moving 2 before 1
		// gives 0.5.
		Float thisOrder = s_ordering.Get(this.getClass());
		Float otherOrder = s_ordering.Get(systemType);

		if (otherOrder == null) {
			otherOrder = (float)s_systemTypeCount;
			s_ordering.Place(systemType, otherOrder);
			
			++s_systemTypeCount;
			return;
		}

		if (thisOrder > otherOrder) {
			float leastFarFromOther = otherOrder - 1;
			for (float f : s_ordering.GetValues()) {
				if (f > leastFarFromOther && f < otherOrder)
					leastFarFromOther = f;
			}

			s_ordering.Place(this.getClass(), (otherOrder + leastFarFromOther) * 0.5f);
		}
	}

	/**
	 * Sets this system to run after the given system.
	 * @param systemType the system type that this system should run after
	 */
	protected void RunAfter(Class<? extends ECSSystem> systemType) {
		// If the other class has no value yet, it takes this class's value and this class takes
		// the counter. Otherwise, if this one runs earlier, it moves to the midpoint between the
		// other and the closest higher value. With 0, 1, 2, moving 0 after 1 gives 1.5.
		Float thisOrder = s_ordering.Get(this.getClass());
		Float otherOrder = s_ordering.Get(systemType);

		if (otherOrder == null) {
			otherOrder = thisOrder;
			s_ordering.Place(this.getClass(), (float)s_systemTypeCount);
			s_ordering.Place(systemType, otherOrder);
			
			++s_systemTypeCount;
			return;
		}

		if (thisOrder < otherOrder) {
			float leastFarFromOther = Float.MAX_VALUE;
			for (float f : s_ordering.GetValues()) {
				if (f < leastFarFromOther && f > otherOrder)
					leastFarFromOther = f;
			}

			s_ordering.Place(this.getClass(), (otherOrder + leastFarFromOther) * 0.5f);
		}
	}

	/**
	 * Setup runs here, so requirements are declared only once a scene is set.
	 */
	protected void SetScene(Scene scene) {
		m_scene = scene;
		Setup();
	}

	/**
	 * Returns the ordering value for this system.
	 * @return the ordering value for this system
	 */
	public float GetOrderingValue() {
		return s_ordering.Get(this.getClass());
	}

	/**
	 * Returns a collection of all of the entity requirements for this system.
	 * 
	 * @return a collection of all of the entity requirements
	 */
	public ICollection<String> GetEntityTypeNames() {
		return m_entityRequirements.GetKeys();
	}

	/**
	 * Returns the ID of the entity type requirement of the given entity type name.
	 * 
	 * @param entityTypeName the entity type name
	 * @return the ID of the entity type requirement
	 */
	public long GetEntityRequirementID(String entityTypeName) {
		return m_entityRequirements.Get(entityTypeName);
	}

	/**
	 * Returns the graphics width.
	 * @return the graphics width
	 */
	public final int GraphicsWidth() {
		return m_scene.GraphicsWidth();
	}

	/**
	 * Returns the graphics height.
	 * @return the graphics height
	 */
	public final int GraphicsHeight() {
		return m_scene.GraphicsHeight();
	}

	/**
	 * Returns the graphics aspect ratio.
	 * @return the graphics aspect ratio
	 */
	public final float GraphicsAspectRatio() {
		return m_scene.GraphicsAspectRatio();
	}

	/**
	 * Creates a new camera.
	 * @param projection the projection to set
	 * @return the new camera
	 */
	public final Camera CreateCamera(Projection projection) {
		return m_scene.CreateCamera(projection);
	}

	/**
	 * Creates a new camera.
	 * @param transformation the transformation to set
	 * @param projection the projection to set
	 * @return the new camera
	 */
	public final Camera CreateCamera(Transformation transformation, Projection projection) {
		return m_scene.CreateCamera(transformation, projection);
	}

	/**
	 * Returns the active camera.
	 * @return the active camera
	 */
	public Camera GetCamera() {
		return m_scene.GetCamera();
	}

	/**
	 * Sets the active camera.
	 * @param camera the active camera
	 */
	public void SetCamera(Camera camera) {
		m_scene.SetCamera(camera);
	}
}
