/*
 * Global registry of pairwise intersection tests, keyed by the exact runtime classes of two
 * colliders in order. Tests must be registered with AddIntersectionType before Intersecting is
 * called for that pair.
 */
package engine.physics;

import jamJar.core.Console;
import jamJar.core.dataStructures.Pair;
import jamJar.core.dataStructures.maps.HashMap;

public class Collisions {
    /**
     * The key pair is ordered, so (A, B) and (B, A) are separate entries, and subclasses do not
     * match an entry made for their parent class.
     */
    private static final HashMap<Pair<Class<? extends Collider>, Class<? extends Collider>>, IntersectionType<?, ?>> s_intersections = new HashMap<>();

    public static void AddIntersectionType(IntersectionType<?, ?> intersectionType) {
        s_intersections.Place(new Pair<>(intersectionType.GetFirstColliderType(),
                                         intersectionType.GetSecondColliderType()), intersectionType);
    }

    public static boolean Intersecting(Collider collider1, Collider collider2) {
        //noinspection unchecked
        IntersectionType<Collider, Collider> intersectionType = (IntersectionType<Collider, Collider>)s_intersections.Get(new Pair<>(collider1.getClass(), collider2.getClass()));

        // An unregistered pair, including a reversed order, prints an error and ends the whole
        // process with status 1.
        if (intersectionType == null) {
            Console.PrintError("No intersection has been specified for collider type" + collider1.getClass() + " and " + collider2.getClass() + ".");
            System.exit(1);
        }

        return intersectionType.Intersecting(collider1, collider2);
    }
}
