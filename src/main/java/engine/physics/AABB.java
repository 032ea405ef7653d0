package engine.physics;

import jamJar.core.math.vectors.Vector3f;

import java.util.Objects;

/**
 * Class to represent an axis aligned bounding box (AABB).
 */
public class AABB {
    private Vector3f m_minExtents;
    private Vector3f m_maxExtents;


    /**
     * Default constructor.
     * <br><br>
     * Sets minimum extents to object with position coordinates (-1, -1, -1) and
     * sets the maximum extents to object with position coordinates (1, 1, 1).
     */
    public AABB() {
        // Stores a box two units wide on each axis, centred on the origin.
        this(new Vector3f(-1.0f), new Vector3f(1.0f));
    }

    /**
     * Creates an {@link AABB} spanning from the minimum to the maximum extents.
     *
     * @param minExtents Lowest point in the {@link AABB}.
     * @param maxExtents Highest point in the {@link AABB}.
     */
    public AABB(Vector3f minExtents, Vector3f maxExtents) {
        // The vectors are kept by reference, not copied.
        m_minExtents = minExtents;
        m_maxExtents = maxExtents;
    }

    /**
     * @return Getter method for minimum extents.
     */
    public Vector3f GetMinExtents() {
        return m_minExtents;
    }

    /**
     * @return Getter method for maximum extents.
     */
    public Vector3f GetMaxExtents() {
        return m_maxExtents;
    }

    public Vector3f GetCenter() {
        // Midpoint of the two corners, e.g. min (-1,-1,-1) and max (1,3,5) give (0,1,2).
        return m_minExtents.Add(m_maxExtents).Divide(2.0f);
    }

    /**
     * Setter method for minimum extents.
     *
     * @param minExtents New minimum extents.
     */
    public void SetMinExtents(Vector3f minExtents) {
        m_minExtents = minExtents;
    }

    /**
     * Setter method for maximum extents.
     *
     * @param maxExtents New maximum extents.
     */
    public void SetMaxExtents(Vector3f maxExtents) {
        m_maxExtents = maxExtents;
    }

    /**
     * Tests if this {@link AABB} fully encompasses another {@link AABB}.
     *
     * @param other {@link AABB} to be checked.
     * @return Result of the test.
     */
    public boolean Contains(AABB other) {
        // Bounds are inclusive on every axis, so a box contains itself and a box sharing its
        // faces.
        return m_minExtents.GetX() <= other.GetMinExtents().GetX()
                && other.GetMaxExtents().GetX() <= m_maxExtents.GetX()
                && m_minExtents.GetY() <= other.GetMinExtents().GetY()
                && other.GetMaxExtents().GetY() <= m_maxExtents.GetY()
                && m_minExtents.GetZ() <= other.GetMinExtents().GetZ()
                && other.GetMaxExtents().GetZ() <= m_maxExtents.GetZ();
    }

    /**
     * Tests if this {@link AABB} is intersecting (at any point) with another {@link AABB}.
     *
     * @param other {@link AABB} to be intersection checked.
     * @return Result of the test.
     */
    public boolean IsIntersecting(AABB other) {
        // Per axis, the larger of these two differences is the gap between the boxes, and it is
        // negative when they overlap on that axis.
        Vector3f distances1 = GetMinExtents().Subtract(other.GetMaxExtents());
        Vector3f distances2 = other.GetMinExtents().Subtract(GetMaxExtents());
        // Example on x: this [0,2] and other [3,5] give 0-5 = -5 and 3-2 = 1, so the gap is 1 and
        // the boxes are apart.
        Vector3f distances = distances1.Max(distances2);
        float maxDistance = distances.MaxAxis();

        // Every axis must overlap strictly, so boxes that only touch, with a gap of 0, do not
        // count as intersecting.
        return maxDistance < 0;
    }

    /**
     * Checks if this {@link AABB} exactly matches another {@code AABB}.
     *
     * @param other {@code AABB} to be compared.
     * @return Result of the test.
     * @see AABB#equals(Object)
     */
    public boolean Equals(AABB other) {
        // Passing null returns false.
        return equals(other);
    }

    /**
     * Standard equality test
     *
     * @param obj Object to be tested for equality.
     * @return Result of equality test.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }


        AABB other = (AABB) obj;
        // Extents are compared by value through Vector3f equality, and null extents are allowed.
        return Objects.equals(m_minExtents, other.m_minExtents) && Objects.equals(m_maxExtents, other.m_maxExtents);
    }

    /**
     * Hash-Code method.
     *
     * @return Hash-Code.
     */
    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal boxes hash alike.
        return Objects.hash(m_minExtents, m_maxExtents);
    }
}
