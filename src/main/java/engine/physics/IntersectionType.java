/*
 * Base class for an intersection test between two collider types. It stores the two classes it
 * handles so Collisions can key the test by them.
 */
package engine.physics;

public abstract class IntersectionType<T1 extends Collider, T2 extends Collider> {
    private final Class<T1> m_firstColliderType;
    private final Class<T2> m_secondColliderType;

    public IntersectionType(Class<T1> firstColliderType, Class<T2> secondColliderType) {
        m_firstColliderType = firstColliderType;
        m_secondColliderType = secondColliderType;
    }

    public Class<T1> GetFirstColliderType() {
        return m_firstColliderType;
    }

    public Class<T2> GetSecondColliderType() {
        return m_secondColliderType;
    }

    public abstract boolean Intersecting(T1 collider1, T2 collider2);
}
