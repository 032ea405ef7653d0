/*
 * Holds named entity collections, created up front from collectionNames, and attaches or detaches
 * per-type entity lists within a named collection. Each lookup stamps the collection with this
 * object's rendering flag, so its iterator skips hidden entities when built for rendering.
 */
package engine.ecs;

import jamJar.core.dataStructures.IList;
import jamJar.core.dataStructures.maps.HashMap;

public class EntityCollections {

    private final HashMap<String, EntityCollection> m_entityCollections;
    private final boolean m_isForRendering;

    public EntityCollections(boolean isForRendering, String[] collectionNames) {
        m_entityCollections = new HashMap<>();
        m_isForRendering = isForRendering;
        // A null array leaves no collections.
        if (collectionNames != null) {
            for (String collectionName : collectionNames) {
                m_entityCollections.Place(collectionName, new EntityCollection());
            }
        }
    }

    public int Count() {
        return m_entityCollections.Count();
    }

    /**
     * True when every collection is empty, including when there are none.
     */
    public boolean IsEmpty() {
        for (EntityCollection entityCollection : m_entityCollections.GetValues()) {
            if (entityCollection.Count() != 0) {
                return false;
            }
        }
        return true;
    }

    public void AddEntityCollection(String collectionName, long entityTypeID, IList<Entity> entities) {
        m_entityCollections.Get(collectionName).AddList(entities, entityTypeID);
    }

    public void RemoveEntityCollection(String collectionName, long entityTypeID) {
        m_entityCollections.Get(collectionName).RemoveList(entityTypeID);
    }

    /**
     * The flag is set on every lookup because the collection reads it only when its iterator is
     * built.
     */
    public EntityCollection GetEntityCollection(String collectionName) {
        EntityCollection result = m_entityCollections.Get(collectionName);
        result.SetForRendering(m_isForRendering);
        return result;
    }

}
