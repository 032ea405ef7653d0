/*
 * Abstract shape that can produce a transformed copy of itself and a bounding box.
 */
package engine.physics;

import executing.components.Transformation;

public abstract class Collider {
    public abstract Collider Transform(Transformation transform);

    public abstract AABB ToAABB();
}
