package engine.ecs;

import jamJar.core.dataStructures.maps.HashMap;

/**
 * Each component type id is a single bit, so an entity's type id is the OR of its components'
 * bits.
 */
public abstract class Component {
    private static final HashMap<Class<? extends Component>, Long> s_componentTypes = new HashMap<Class<? extends Component>, Long>();
    private static long s_lastID = 1;

    private final Class<? extends Component> m_type;
    private final long m_typeID;

    public Component() {
        // Walk up to the class that directly extends Component.
        Class<? extends Component> currentType = this.getClass();
        while (currentType.getSuperclass() != Component.class) {
            currentType = (Class<? extends Component>)currentType.getSuperclass();
        }

        // A subclass of a component resolves to that component's type, so both share one id and
        // one slot per entity.
        m_type = currentType;
        m_typeID = RegisterComponentType(m_type);
    }

    /**
     * Registers the type on first use, so querying an unknown type also assigns it a bit. A
     * subclass gives the id of the component type it extends, as its instances carry.
     */
    public static long GetComponentTypeID(Class<? extends Component> componentType) {
        while (componentType.getSuperclass() != Component.class)
            componentType = (Class<? extends Component>)componentType.getSuperclass();
        return RegisterComponentType(componentType);
    }

    private static long RegisterComponentType(Class<? extends Component> componentType) {
        Long foundTypeID = s_componentTypes.Get(componentType);
        if (foundTypeID != null)
            return foundTypeID;

        // Each component type gets its own bit.
        s_componentTypes.Place(componentType, s_lastID);
        long result = s_lastID;
        // Ids double per new type: 1, 2, 4, 8. A long holds 64 bits, and the shift after the 64th
        // type yields 0.
        s_lastID <<= 1;
        return result;
    }

    public Class<? extends Component> GetType() {
        return m_type;
    }

    public long GetTypeID() {
        return m_typeID;
    }

    protected abstract Component Clone();
}
