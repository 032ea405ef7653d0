package engine.physics;

import jamJar.core.dataStructures.sets.HashSet;
import jamJar.core.math.vectors.Vector3f;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class OctTreeTest {

    /** A unit box whose place can change after it is added. */
    static class Box extends SpatialObject {
        Vector3f m_min;
        Box(float x, float y, float z) { m_min = new Vector3f(x, y, z); }
        @Override public AABB GetBounds() { return new AABB(m_min, m_min.Add(1)); }
    }

    private static HashSet<Box> Query(OctTree<Box> tree, float x, float y, float z) {
        return (HashSet<Box>)tree.QueryRange(new HashSet<>(), new AABB(new Vector3f(x, y, z), new Vector3f(x + 1, y + 1, z + 1)));
    }

    @Test
    void FindsAddedObjectsByRangeAndFollowsMovedAndRemovedOnes() {
        // Capacity 1, so the second object already splits the root into octants.
        OctTree<Box> tree = new OctTree<>(new AABB(new Vector3f(0), new Vector3f(8)), 1);
        Box near = new Box(1, 1, 1), far = new Box(6, 6, 6), middle = new Box(5, 1, 1), outside = new Box(20, 1, 1);
        for (Box box : new Box[] { near, far, middle, outside })
            tree.Add(box);

        assertTrue(Query(tree, 1, 1, 1).Contains(near));
        assertEquals(1, Query(tree, 6, 6, 6).Count());
        assertTrue(Query(tree, 20, 1, 1).Contains(outside));
        assertEquals(0, Query(tree, 1, 6, 1).Count());

        // Moved from one octant to another, then re-inserted through Update: no copy stays in
        // the old octant, whether a query covers it whole or it is removed.
        near.m_min = new Vector3f(1, 6, 1);
        tree.Update(near);
        assertTrue(Query(tree, 1, 6, 1).Contains(near));
        assertFalse(Query(tree, 1, 1, 1).Contains(near));
        assertEquals(0, tree.QueryRange(new HashSet<>(), new AABB(new Vector3f(0), new Vector3f(4))).Count());
        assertEquals(4, tree.GetAllObjects(new HashSet<>()).Count());

        tree.Remove(far);
        tree.Remove(near);
        assertEquals(0, Query(tree, 6, 6, 6).Count());
        assertEquals(0, Query(tree, 1, 6, 1).Count());
        assertEquals(2, tree.GetAllObjects(new HashSet<>()).Count());
    }
}
