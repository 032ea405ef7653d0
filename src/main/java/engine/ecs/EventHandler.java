/*
 * Callback an entity invokes with itself and the event's arguments.
 */
package engine.ecs;

public abstract class EventHandler {

    public abstract void OnRaise(Entity entity, Object... args);

}
