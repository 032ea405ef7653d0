/*
 * Octree of spatial objects indexed by their bounding boxes. Add puts an object in the deepest
 * node whose bounds fully contain it, splits a full leaf into eight equal children, and doubles
 * the root until an object outside it fits. Objects straddling a split stay in the higher node.
 * Remove searches by the object's current bounds, then by every node, and collapses children left
 * empty; Update re-adds an object whose bounds changed. QueryRange skips nodes outside the range
 * and takes whole subtrees inside it.
 */
package engine.physics;

import jamJar.core.dataStructures.ISet;
import jamJar.core.dataStructures.sets.HashSet;
import jamJar.core.math.vectors.Vector3f;

public class OctTree<T extends SpatialObject> implements ISpatialStructure<T> {
    /**
     * Null for a leaf; otherwise eight children in the slot order set by SubDivide.
     */
    private OctTree<T>[] m_nodes = null;
    private AABB m_bounds;
    /**
     * In a leaf, at most capacity objects; in an inner node, objects that no child fully contains,
     * with no limit.
     */
    private HashSet<T> m_objects;

    /**
     * Passed unchanged to every child and every expanded root.
     */
    private final int m_capacity;

    public OctTree(AABB bounds, int capacity) {
        m_bounds = bounds;
        m_objects = new HashSet<>();
        m_capacity = capacity;
    }

    /**
     * Shares the other node's children, object set and bounds by reference, so Expand can hand the
     * old root's whole contents to a child.
     */
    private OctTree(OctTree<T> other) {
        m_nodes = other.m_nodes;
        m_capacity = other.m_capacity;
        m_objects = other.m_objects;
        m_bounds = other.m_bounds;
    }

    /**
     * Returns false only when this node's bounds do not fully contain the object, which lets the
     * caller try the next sibling or expand the root.
     */
    private boolean AddInternal(T obj) {
        if (!m_bounds.Contains(obj.GetBounds())) {
            return false;
        }

        if (m_nodes == null) {
            if (m_objects.Count() < m_capacity) {
                m_objects.Add(obj);
                return true;
            } else {
                // A full leaf splits and pushes its objects down before the new object is placed.
                SubDivide();
            }
        }

        if (!AddToChildNode(obj)) {
            // No child fully contains the object, for example when it straddles a split plane, so
            // it stays here beyond capacity.
            m_objects.Add(obj);
        }

        return true;
    }

    /**
     * Doubles the extent along every axis, growing toward the sign of each direction component; a
     * zero component grows toward the minimum side. Example on x: bounds [0,4] become [0,8] when
     * dirX > 0 and [-4,4] otherwise. Each label below names the direction of growth; the old tree
     * becomes the child on the other side, in SubDivide's slot for that octant.
     */
    private void Expand(Vector3f direction) {
        // This copy must be taken before the fields below are reset, since it keeps the old
        // children and objects.
        OctTree<T> thisAsNode = new OctTree<>(this);

        Vector3f expansion = m_bounds.GetMaxExtents().Subtract(m_bounds.GetMinExtents());

        // Fresh fields make the new root's ReInsertObjects find nothing, so only the old tree
        // carries content.
        m_nodes = null;
        m_objects = new HashSet<>();

        float dirX = direction.GetX();
        float dirY = direction.GetY();
        float dirZ = direction.GetZ();

        float minX = m_bounds.GetMinExtents().GetX();
        float minY = m_bounds.GetMinExtents().GetY();
        float minZ = m_bounds.GetMinExtents().GetZ();
        float maxX = m_bounds.GetMaxExtents().GetX();
        float maxY = m_bounds.GetMaxExtents().GetY();
        float maxZ = m_bounds.GetMaxExtents().GetZ();

        if (dirX <= 0 && dirY <= 0 && dirZ <= 0) {
            // TOP_LEFT_FRONT

            m_bounds = new AABB(new Vector3f(minX - expansion.GetX(), minY - expansion.GetY(), minZ - expansion.GetZ()), new Vector3f(maxX, maxY, maxZ));

            // Replacing one of the new empty children with the old tree puts the old contents in
            // the octant that matches the old bounds.
            SubDivide();

            m_nodes[7] = thisAsNode;
        } else if (dirX > 0 && dirY <= 0 && dirZ <= 0) {
            // TOP_RIGHT_FRONT

            m_bounds = new AABB(new Vector3f(minX, minY - expansion.GetY(), minZ - expansion.GetZ()), new Vector3f(maxX + expansion.GetX(), maxY, maxZ));

            SubDivide();

            m_nodes[4] = thisAsNode;
        } else if (dirX <= 0 && dirY > 0 && dirZ <= 0) {
            // BOTTOM_LEFT_FRONT

            m_bounds = new AABB(new Vector3f(minX - expansion.GetX(), minY, minZ - expansion.GetZ()), new Vector3f(maxX, maxY + expansion.GetY(), maxZ));

            SubDivide();

            m_nodes[6] = thisAsNode;
        } else if (dirX > 0 && dirY > 0 && dirZ <= 0) {
            // BOTTOM_RIGHT_FRONT

            m_bounds = new AABB(new Vector3f(minX, minY, minZ - expansion.GetZ()), new Vector3f(maxX + expansion.GetX(), maxY + expansion.GetY(), maxZ));

            SubDivide();

            m_nodes[5] = thisAsNode;
        } else if (dirX <= 0 && dirY <= 0 && dirZ > 0) {
            // TOP_LEFT_BACK

            m_bounds = new AABB(new Vector3f(minX - expansion.GetX(), minY - expansion.GetY(), minZ), new Vector3f(maxX, maxY, maxZ + expansion.GetZ()));

            SubDivide();

            m_nodes[2] = thisAsNode;
        } else if (dirX > 0 && dirY <= 0 && dirZ > 0) {
            // TOP_RIGHT_BACK

            m_bounds = new AABB(new Vector3f(minX, minY - expansion.GetY(), minZ), new Vector3f(maxX + expansion.GetX(), maxY, maxZ + expansion.GetZ()));

            SubDivide();

            m_nodes[3] = thisAsNode;
        } else if (dirX <= 0 && dirY > 0 && dirZ > 0) {
            // BOTTOM_LEFT_BACK

            m_bounds = new AABB(new Vector3f(minX - expansion.GetX(), minY, minZ), new Vector3f(maxX, maxY + expansion.GetY(), maxZ + expansion.GetZ()));

            SubDivide();

            m_nodes[1] = thisAsNode;
        } else if (dirX > 0 && dirY > 0 && dirZ > 0) {
            // BOTTOM_RIGHT_BACK

            m_bounds = new AABB(new Vector3f(minX, minY, minZ), new Vector3f(maxX + expansion.GetX(), maxY + expansion.GetY(), maxZ + expansion.GetZ()));

            SubDivide();

            m_nodes[0] = thisAsNode;
        }
    }

    /**
     * Children are tried in slot order, so an object lying exactly on a shared face goes to the
     * lower-numbered child.
     */
    private boolean AddToChildNode(T obj) {
        for (OctTree<T> node : m_nodes) {
            if (node.AddInternal(obj)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Halves each axis and steps the window through the eight octants. For bounds [0,8] on every
     * axis: slot 0 is [0,4]^3, slot 1 moves x to [4,8], slot 2 also moves y, and slot 7 is
     * [4,8]^3.
     */
    private void SubDivide() {
        float minX = m_bounds.GetMinExtents().GetX();
        float minY = m_bounds.GetMinExtents().GetY();
        float minZ = m_bounds.GetMinExtents().GetZ();
        float maxX = m_bounds.GetMaxExtents().GetX();
        float maxY = m_bounds.GetMaxExtents().GetY();
        float maxZ = m_bounds.GetMaxExtents().GetZ();

        float halfXLength = (maxX - minX) / 2.0f;
        float halfYLength = (maxY - minY) / 2.0f;
        float halfZLength = (maxZ - minZ) / 2.0f;

        //noinspection unchecked
        m_nodes = new OctTree[8];

        // TOP_LEFT_FRONT
        maxX -= halfXLength;
        maxY -= halfYLength;
        maxZ -= halfZLength;
        m_nodes[0] = new OctTree<>(new AABB(new Vector3f(minX, minY, minZ), new Vector3f(maxX, maxY, maxZ)), m_capacity);
        // TOP_RIGHT_FRONT
        minX += halfXLength;
        maxX += halfXLength;
        m_nodes[1] = new OctTree<>(new AABB(new Vector3f(minX, minY, minZ), new Vector3f(maxX, maxY, maxZ)), m_capacity);
        // BOTTOM_RIGHT_FRONT
        minY += halfYLength;
        maxY += halfYLength;
        m_nodes[2] = new OctTree<>(new AABB(new Vector3f(minX, minY, minZ), new Vector3f(maxX, maxY, maxZ)), m_capacity);
        // BOTTOM_LEFT_FRONT
        minX -= halfXLength;
        maxX -= halfXLength;
        m_nodes[3] = new OctTree<>(new AABB(new Vector3f(minX, minY, minZ), new Vector3f(maxX, maxY, maxZ)), m_capacity);
        // BOTTOM_LEFT_BACK
        minZ += halfZLength;
        maxZ += halfZLength;
        m_nodes[4] = new OctTree<>(new AABB(new Vector3f(minX, minY, minZ), new Vector3f(maxX, maxY, maxZ)), m_capacity);
        // TOP_LEFT_BACK
        minY -= halfYLength;
        maxY -= halfYLength;
        m_nodes[5] = new OctTree<>(new AABB(new Vector3f(minX, minY, minZ), new Vector3f(maxX, maxY, maxZ)), m_capacity);
        // TOP_RIGHT_BACK
        minX += halfXLength;
        maxX += halfXLength;
        m_nodes[6] = new OctTree<>(new AABB(new Vector3f(minX, minY, minZ), new Vector3f(maxX, maxY, maxZ)), m_capacity);
        // BOTTOM_RIGHT_BACK
        minY += halfYLength;
        maxY += halfYLength;
        m_nodes[7] = new OctTree<>(new AABB(new Vector3f(minX, minY, minZ), new Vector3f(maxX, maxY, maxZ)), m_capacity);

        // Existing objects are pushed down; those straddling a split remain in this node.
        ReInsertObjects();
    }

    /**
     * Moves each object that a child fully contains into that child.
     */
    private void ReInsertObjects() {
        for (T obj : m_objects) {
            if (AddToChildNode(obj)) {
                m_objects.Remove(obj);
            }
        }
    }

    /**
     * Depth-first, adds this node's objects and every descendant's objects to result without any
     * bounds test.
     */
    private ISet<T> AddRange(ISet<T> result) {
        result.AddRange(m_objects);

        if (m_nodes != null) {
            for (OctTree<T> node : m_nodes) {
                node.AddRange(result);
            }
        }

        return result;
    }

    /**
     * When steered, descends using the object's current bounds, so it only finds an object stored
     * along the path those bounds reach; otherwise it searches every node.
     */
    private boolean RemoveInternal(T obj, boolean steered) {
        if (steered && !m_bounds.Contains(obj.GetBounds())) {
            return false;
        }

        if (m_objects.Remove(obj)) {
            return true;
        }

        if (m_nodes == null) {
            return false;
        }

        for (OctTree<T> node : m_nodes) {
            if (node.RemoveInternal(obj, steered)) {
                // Runs at each ancestor of the node the object left, so a subtree that is now
                // empty collapses back into a leaf.
                Prune();
                return true;
            }
        }

        return false;
    }

    /**
     * With its children gone, this node stores up to capacity objects again before it splits.
     */
    private void Prune() {
        if (!IsNodesEmpty()) {
            return;
        }

        m_nodes = null;
    }

    private boolean IsNodesEmpty() {
        for (OctTree<T> node : m_nodes) {
            if (!node.IsEmpty()) {
                return false;
            }
        }

        return true;
    }

    private boolean IsEmpty() {
        if (m_objects.Count() > 0) {
            return false;
        }

        if (m_nodes == null) {
            return true;
        }

        return IsNodesEmpty();
    }

    @Override
    public void Add(T obj) {
        // An object outside the root fails at once; otherwise it is always placed somewhere in the
        // tree.
        if (AddInternal(obj)) {
            return;
        }

        // Grows toward the object's center; for example, root x [0,4] and object center x 10 give
        // [0,8], then [0,16] on the recursive retries.
        Vector3f direction = obj.GetBounds().GetCenter().Subtract(m_bounds.GetCenter());
        Expand(direction);
        Add(obj);
    }

    @Override
    public void Remove(T obj) {
        // The steered pass visits only nodes whose bounds contain the object, so it is tried
        // first.
        if (!RemoveInternal(obj, true)) {
            // Fallback for an object that is no longer found by its current bounds: it moved
            // since it was stored, so every node is searched.
            RemoveInternal(obj, false);
        }
    }

    @Override
    public void Clear() {
        // The root keeps its bounds, including any past expansion.
        m_objects.Clear();

        if (m_nodes != null) {
            for (OctTree<T> node : m_nodes) {
                node.Clear();
            }
        }

        m_nodes = null;
    }

    @Override
    public void Update(T obj) {
        // HasChanged records the new bounds when it returns true, so another HasChanged call
        // between a move and Update makes Update skip the object.
        if (obj.HasChanged()) {
            // Removal steers with the new bounds, which can miss the old node and so fall back to
            // the full search.
            Remove(obj);
            Add(obj);
        }
    }

    @Override
    public ISet<T> GetAllObjects(ISet<T> dest) {
        return AddRange(dest);
    }

    @Override
    public ISet<T> QueryRange(ISet<T> dest, AABB range) {
        // IsIntersecting requires overlap on every axis, so boxes that only touch are excluded; x
        // [0,1] and [1,2] give a largest gap of 0, which is not below 0.
        if (!m_bounds.IsIntersecting(range)) {
            return dest;
        }

        // A node fully inside the range contributes its whole subtree without testing each object.
        if (range.Contains(m_bounds)) {
            return AddRange(dest);
        }

        if (m_nodes != null) {
            for (OctTree<T> node : m_nodes) {
                dest = node.QueryRange(dest, range);
            }
        }

        // Objects held here may straddle children, so each one is tested against the range.
        for (T current : m_objects) {
            if (current.GetBounds().IsIntersecting(range)) {
                dest.Add(current);
            }
        }

        return dest;
    }
}
