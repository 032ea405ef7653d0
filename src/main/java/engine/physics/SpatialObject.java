/*
 * Base for objects that supply a bounding box and report when that box has changed.
 */
package engine.physics;

public abstract class SpatialObject {
    private AABB m_oldBounds = null;

    public abstract AABB GetBounds();

    /**
     * The first call always returns true; returning the same AABB instance, even mutated, counts
     * as unchanged.
     */
    public boolean HasChanged() {
        AABB currBounds = GetBounds();

        if (!currBounds.Equals(m_oldBounds)) {
            m_oldBounds = currBounds;
            return true;
        } else {
            return false;
        }
    }
}
