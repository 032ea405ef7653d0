/*
 * Groups entity lists keyed by entity type ID and iterates them as one sequence, list by list.
 * Lists are stored by reference, so Count and iteration reflect their contents at the time of the
 * call. The rendering flag chooses which iterator GetIterator builds: one that yields every
 * entity, or one that skips hidden ones.
 */
package engine.ecs;

import jamJar.core.dataStructures.IIterable;
import jamJar.core.dataStructures.IList;
import jamJar.core.dataStructures.IMap;
import jamJar.core.dataStructures.Iterator;
import jamJar.core.dataStructures.lists.ArrayList;
import jamJar.core.dataStructures.maps.HashMap;

//A class that stores entity lists keyed by entity type ID and iterates over all their entities
public class EntityCollection implements IIterable<Entity> {

    private final IMap<Long, IList<Entity>> m_lists;
    /**
     * Read only when GetIterator builds an iterator; EntityCollections sets it on each lookup.
     */
    private boolean m_forRendering;

    public EntityCollection() {
        m_lists = new HashMap<>();
        m_forRendering = false;
    }

    //Specifies whether or not the iterator should exclude invisible entities
    public void SetForRendering(boolean forRendering) {
        m_forRendering = forRendering;
    }

    //Add an entity list
    public void AddList(IList<Entity> list, long entityTypeID) {
        m_lists.Place(entityTypeID, list);
    }

    //Remove an entity list
    public void RemoveList(long entityTypeID) {
        m_lists.Remove(entityTypeID);
    }

    //This returns the total number of entities for the collection
    public int Count() {
        // Sums the current sizes of all lists, hidden entities included even when set for
        // rendering.
        int result = 0;
        for (IList<Entity> entityList : m_lists.GetValues()) {
            result += entityList.Count();
        }
        return result;
    }

    @Override
    public Iterator<Entity> GetIterator() {
        if (!m_forRendering) {
            return new UpdatingIterator();
        } else {
            return new RenderingIterator();
        }
    }

    //An iterator for the class
    private abstract class EntityIterator extends Iterator<Entity> {

        /**
         * Key order fixed when the iterator is created; m_listIndex indexes into it.
         */
        protected final ArrayList<Long> m_entityTypeIDs;
        protected int m_listIndex;
        protected int m_currIndex;
        protected Entity m_next;

        public EntityIterator() {
            m_entityTypeIDs = new ArrayList<>(m_lists.GetKeys());
        }

        protected IList<Entity> GetCurrentList() {
            return m_lists.Get(m_entityTypeIDs.Get(m_listIndex));
        }

        protected abstract void FindNext();

        @Override
        public void Begin() {
            // Begin must run before Next; it rewinds and places m_next on the first entity.
            m_listIndex = 0;
            m_currIndex = 0;
            m_next = null;
            FindNext();
        }

        @Override
        public Entity Next() {
            // Returns the entity found earlier, then advances so IsEnd is correct before the next
            // call.
            Entity result = m_next;
            ++m_currIndex;
            FindNext();
            return result;
        }

        @Override
        public boolean IsEnd() {
            // True once the list index passes the last list; m_next is not cleared at that point.
            return (m_listIndex >= m_lists.Count());
        }

    }

    private class UpdatingIterator extends EntityIterator {

        @Override
        protected void FindNext() {
            if (IsEnd()) {
                return;
            }
            if (m_lists.Count() == 0) {
                return;
            }
            // Skips finished or empty lists. With list sizes [2,0,1], after the second entity the
            // index hits 2, moves to empty list 1, then list 2 index 0; after that entity the list
            // index reaches 3 and iteration ends.
            while (m_currIndex >= GetCurrentList().Count()) {
                m_currIndex = 0;
                ++m_listIndex;

                if (m_listIndex >= m_lists.Count()) {
                    return;
                }
            }
            m_next = GetCurrentList().Get(m_currIndex);
        }
    }

    private class RenderingIterator extends EntityIterator {

        @Override
        protected void FindNext() {
            if (IsEnd()) {
                return;
            }
            if (m_lists.Count() == 0) {
                return;
            }
            while (m_currIndex >= GetCurrentList().Count()) {
                m_currIndex = 0;
                ++m_listIndex;

                if (m_listIndex >= m_lists.Count()) {
                    return;
                }
            }
            m_next = GetCurrentList().Get(m_currIndex);
            // Each hidden entity is skipped by a recursive call, one call per consecutive hidden
            // entity.
            if (!m_next.IsVisible()) {
                ++m_currIndex;
                FindNext();
            }
        }
    }

}
