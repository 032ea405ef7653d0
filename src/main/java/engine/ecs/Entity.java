/*
 * Represents an entity whose components are held by the ECS that created it, with a cached bitmask
 * of its component types in m_typeID that is replaced by the value the ECS returns after each add
 * or remove. Named events fire before and after component changes and on freeing, and each
 * registered handler receives the entity and the event arguments. After Free the entity drops its
 * ECS reference, and the component methods, Hide and Show throw EntityFreedException.
 */
package engine.ecs;

import jamJar.core.dataStructures.ICollection;
import jamJar.core.dataStructures.lists.ArrayList;
import jamJar.core.dataStructures.maps.HashMap;

//An entity in the ECS, its components are stored and managed by the ECS
public class Entity {

    //Variable to store the ID of the entity added
    private final int m_ID;
    /**
     * Bitmask of component type IDs that ContainsComponent tests against, so it must always match
     * what the ECS holds for this entity.
     */
    private long m_typeID;
    protected ECS m_ecs;
    private boolean m_isVisible;
    private boolean m_isFreed;
    /**
     * Handlers per event name; AddHandler keeps each handler at most once per name.
     */
    private final HashMap<String, ArrayList<EventHandler>> m_eventHandlers;

    //Creates an entity and assigns it an ID
    protected Entity(int ID, long typeID, ECS ecs) {
        m_ID = ID;
        m_typeID = typeID;
        m_ecs = ecs;
        m_isVisible = true;
        m_isFreed = false;
        m_eventHandlers = new HashMap<>();
    }

    /**
     * Shared guard called first by the component, Hide and Show methods so a freed entity fails
     * before touching the nulled ECS reference.
     */
    private void CheckIsFreed(String action) {
        if (m_isFreed) {
            throw new EntityFreedException(action + " while entity is freed.");
        }
    }

    //Gets the ID of the entity
    protected int GetID() {
        return m_ID;
    }

    //Gets the type of the entity
    protected long GetTypeID() {
        return m_typeID;
    }

    /**
     * The list for an event is created on first use, and adding the same handler again is ignored,
     * so it runs once per raise.
     */
    public void AddHandler(String eventName, EventHandler handler) {
        ArrayList<EventHandler> handlers = m_eventHandlers.Get(eventName);
        if (handlers == null) {
            handlers = new ArrayList<>();
            m_eventHandlers.Place(eventName, handlers);
        }
        if (!handlers.Contains(handler)) {
            handlers.Add(handler);
        }
    }

    /**
     * An event name with no handlers does nothing; otherwise each handler gets this entity first,
     * then the arguments.
     */
    public void RaiseEvent(String eventName, Object... args) {
        ArrayList<EventHandler> handlers = m_eventHandlers.Get(eventName);
        if (handlers == null) {
            return;
        }
        for (EventHandler handler : m_eventHandlers.Get(eventName)) {
            handler.OnRaise(this, args);
        }
    }

    //Function used to add a component to the entity
    public <T extends Component> T AddComponent(T component) {
        AddComponentRange(component);
        return component;
    }

    /**
     * An empty call returns before any event fires. The array is cast to Object so handlers
     * receive it as one argument instead of having it spread across args. A -1 from the ECS means
     * a duplicate; by then the Before event has already fired and m_typeID is left unchanged.
     */
    public void AddComponentRange(Component... components) {
        CheckIsFreed("Adding components");
        if (components.length == 0) {
            return;
        }
        RaiseEvent("BeforeAddingComponents", ((Object) components));
        long typeID = m_ecs.AddComponentRange(this, components);
        if (typeID == -1) {
            throw new DuplicateComponentException();
        }
        m_typeID = typeID;
        RaiseEvent("AfterAddingComponents", ((Object) components));
    }

    //Generic method to get a component from its type
    public <T extends Component> T GetComponent(Class<T> componentType) {
        CheckIsFreed("Getting a component");
        T result = m_ecs.GetComponent(this, componentType);
        // A null from the ECS means the type is absent and becomes ComponentNotFoundException.
        if (result == null) {
            throw new ComponentNotFoundException();
        }
        return result;
    }

    /**
     * Checks presence first so an absent type yields defaultValue instead of throwing.
     */
    public <T extends Component> T GetComponent(Class<T> componentType, T defaultValue) {
        if (ContainsComponent(componentType)) {
            return GetComponent(componentType);
        }
        return defaultValue;
    }

    public <T extends Component> T SetComponent(T component) {
        CheckIsFreed("Setting a component");
        // Only replaces a component whose type is already present; it cannot add a new type.
        if (!ContainsComponent(component.GetType())) {
            throw new ComponentNotFoundException();
        }
        m_ecs.SetComponent(this, component);
        return component;
    }

    public ICollection<Component> GetComponents() {
        CheckIsFreed("Getting all components");
        return m_ecs.GetComponents(this);
    }

    public <T extends Component> boolean RemoveComponent(Class<T> componentType) {
        CheckIsFreed("Removing a component");
        // An absent type returns false without raising either removal event.
        if (!ContainsComponent(componentType)) {
            return false;
        }
        this.RaiseEvent("BeforeRemovingComponent", componentType);
        m_typeID = m_ecs.RemoveComponent(this, componentType);
        this.RaiseEvent("AfterRemovingComponent", componentType);
        return true;
    }

    public <T extends Component> boolean ContainsComponent(Class<T> componentType) {
        CheckIsFreed("Checking if a component exists");
        // Tests the type's bit against the mask: type ID 4 with m_typeID 5 (binary 101) gives 4,
        // so true; with m_typeID 3 it gives 0, so false.
        return (Component.GetComponentTypeID(componentType) & m_typeID) > 0;
    }

    public boolean IsVisible() {
        return m_isVisible;
    }

    public boolean IsFreed() {
        return m_isFreed;
    }

    public void Hide() {
        CheckIsFreed("Hiding");
        m_isVisible = false;
    }

    public void Show() {
        CheckIsFreed("Showing");
        m_isVisible = true;
    }

    /**
     * OnFree runs before the freed flag is set, so handlers can still read components; a second
     * Free throws AlreadyFreedException.
     */
    public void Free() {
        if (m_isFreed) {
            throw new AlreadyFreedException();
        }
        this.RaiseEvent("OnFree");
        m_isFreed = true;
        m_ecs.FreeEntity(this);
        m_ecs = null;
    }

    public static class DuplicateComponentException extends RuntimeException {

        public DuplicateComponentException() {
        }

        public DuplicateComponentException(String message) {
            super(message);
        }
    }

    public static class ComponentNotFoundException extends RuntimeException {

        public ComponentNotFoundException() {
        }

        public ComponentNotFoundException(String message) {
            super(message);
        }
    }

    public static class AlreadyFreedException extends RuntimeException {

        public AlreadyFreedException() {
        }

        public AlreadyFreedException(String message) {
            super(message);
        }
    }

    public static class EntityFreedException extends RuntimeException {

        public EntityFreedException() {
        }

        public EntityFreedException(String message) {
            super(message);
        }
    }

}
