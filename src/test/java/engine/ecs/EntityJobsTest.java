/*
 * Covers entity components, copies, events and freeing, then the systems of an ECS, all with no
 * window, display or input. Small component classes give each check something to add, find or
 * refuse. HealthSystem and its subclasses log their class names into one shared static list each
 * time they update. This lets the last test read back both which entities each system sees and the
 * order in which the ECS runs the systems.
 */
package engine.ecs;

import engine.core.DisplayDevice;
import engine.core.InputDevice;

import jamJar.core.dataStructures.VariableCollection;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Entity and system jobs on a scene that is never started, so no window is needed. */
class EntityJobsTest {

    /**
     * m_value lets the test tell a copy's component apart from the original. Clone must return a
     * new instance for the assertNotSame check.
     */
    static class Health extends Component {
        int m_value;
        Health(int value) { m_value = value; }
        @Override protected Component Clone() { return new Health(m_value); }
    }

    static class Armour extends Component {
        @Override protected Component Clone() { return new Armour(); }
    }

    /**
     * Used to check that a component is found both by its own class and by the class it extends.
     */
    static class HeavyArmour extends Armour {
        @Override protected Component Clone() { return new HeavyArmour(); }
    }

    static class Speed extends Component {
        @Override protected Component Clone() { return new Speed(); }
    }

    static class Unused extends Component {
        @Override protected Component Clone() { return new Unused(); }
    }

    static class Bare extends EmptyScene { }

    /** Records the entities it sees with Health on each update. */
    public static class HealthSystem extends UpdaterSystem {
        /**
         * Shared by every subclass and never cleared by the systems themselves, so the test clears
         * it before each order check. m_seen is per instance and is refilled on every Update.
         */
        static final List<String> s_log = new ArrayList<>();
        final List<Entity> m_seen = new ArrayList<>();

        @Override protected void Setup() {
            AddEntityRequirement("healthy");
            AddComponentRequirement("healthy", Health.class);
        }

        @Override public void Update(EntityCollections entities, VariableCollection data, DisplayDevice display, InputDevice input, float delta) {
            s_log.add(getClass().getSimpleName());
            m_seen.clear();
            for (Entity entity : entities.GetEntityCollection("healthy"))
                m_seen.add(entity);
        }
    }

    /**
     * The ordering systems differ only in their RunBefore and RunAfter requests. Each one still
     * logs its own simple name.
     */
    public static class Late extends HealthSystem {
        @Override protected void Setup() { super.Setup(); RunAfter(Early.class); }
    }

    public static class Early extends HealthSystem { }

    public static class First extends HealthSystem {
        @Override protected void Setup() { super.Setup(); RunBefore(HealthSystem.class); }
    }

    public static class Lead extends HealthSystem {
        @Override protected void Setup() { super.Setup(); RunBefore(Late.class); }
    }

    public static class Middle extends HealthSystem { }

    /** Records the entities it draws. */
    public static class Drawer extends RendererSystem {
        final List<Entity> m_drawn = new ArrayList<>();

        @Override protected void Setup() {
            AddEntityRequirement("healthy");
            AddComponentRequirement("healthy", Health.class);
        }

        @Override public void Render(EntityCollections entities, VariableCollection data, DisplayDevice display, engine.rendering.RenderDevice device) {
            m_drawn.clear();
            for (Entity entity : entities.GetEntityCollection("healthy"))
                m_drawn.add(entity);
        }
    }

    /**
     * Runs one update with no display or input and zero delta, then returns the list that this
     * system's Update refilled.
     */
    private static List<Entity> Seen(ECS ecs, HealthSystem system) {
        ecs.Update(null, null, null, 0);
        return system.m_seen;
    }

    @Test
    void CreatesCopiesChangesAndFreesEntities() {
        Scene scene = new Bare();
        Entity a = scene.CreateEntity(new Health(5));
        Entity b = scene.CopyEntity(a);

        // The copy has its own clone of each component.
        assertNotSame(a.GetComponent(Health.class), b.GetComponent(Health.class));
        assertEquals(5, b.GetComponent(Health.class).m_value);

        Armour armour = new Armour();
        // The two-argument form returns the given default when the component is missing, instead
        // of throwing.
        assertSame(armour, b.GetComponent(Armour.class, armour));
        assertThrows(Entity.ComponentNotFoundException.class, () -> b.GetComponent(Armour.class));
        // SetComponent only replaces a component the entity already has.
        assertThrows(Entity.ComponentNotFoundException.class, () -> b.SetComponent(armour));

        b.AddComponentRange(armour, new Speed());
        assertSame(armour, b.GetComponent(Armour.class));
        b.SetComponent(new Health(9));
        assertEquals(9, b.GetComponent(Health.class).m_value);

        assertTrue(b.RemoveComponent(Armour.class));
        assertFalse(b.ContainsComponent(Armour.class));
        // Removing an absent component returns false rather than throwing.
        assertFalse(b.RemoveComponent(Armour.class));

        // A subclass of a component is found by its own class and by the one it extends.
        Entity heavy = scene.CreateEntity(new HeavyArmour());
        assertTrue(heavy.ContainsComponent(HeavyArmour.class));
        assertTrue(heavy.ContainsComponent(Armour.class));
        assertFalse(heavy.ContainsComponent(Speed.class));

        a.Free();
        assertTrue(a.IsFreed());
        assertThrows(Entity.EntityFreedException.class, () -> a.GetComponent(Health.class));
        // A freed entity rejects both component access and a second Free.
        assertThrows(Entity.AlreadyFreedException.class, a::Free);
        scene.FreeEntity(b);
        assertTrue(b.IsFreed());
    }

    @Test
    void RaisesTheEngineEventsToHandlers() {
        Scene scene = new Bare();
        Entity entity = scene.CreateEntity(new Health(1));
        List<String> events = new ArrayList<>();
        EventHandler handler = new EventHandler() {
            @Override public void OnRaise(Entity raiser, Object... args) {
                assertSame(entity, raiser);
                // Component arrays are recorded by their length, classes by their simple name, and
                // calls with no arguments as an empty string.
                events.add(args.length == 0 ? "" : args[0] instanceof Component[] ? "[" + ((Component[])args[0]).length + "]" : ((Class<?>)args[0]).getSimpleName());
            }
        };
        for (String name : new String[] { "BeforeAddingComponents", "AfterAddingComponents", "BeforeRemovingComponent",
                "AfterRemovingComponent", "OnFree", "OnCollision" })
            entity.AddHandler(name, handler);
        // The expected list has one entry from Free, so adding the same handler to OnFree twice
        // still calls it only once.
        entity.AddHandler("OnFree", handler);

        entity.AddComponent(new Armour());
        entity.RemoveComponent(Armour.class);
        entity.RaiseEvent("OnCollision");
        // Raising an event with no handlers adds nothing and does not throw.
        entity.RaiseEvent("NoHandlers");
        entity.Free();
        assertEquals(List.of("[1]", "[1]", "Armour", "Armour", "", ""), events);
    }

    /** The only test that uses systems, so HealthSystem takes the first ordering value. */
    @Test
    void SystemsSeeEntitiesAsTheirComponentsChangeAndRunInOrder() {
        ECS ecs = new ECS();
        // Made before the system is used, yet it is still matched once it gains Health.
        Entity plain = ecs.CreateEntity(new Component[] { new Armour() });
        HealthSystem system = ecs.UseSystem(null, HealthSystem.class);
        Entity healthy = ecs.CreateEntity(new Component[] { new Health(1) });
        // Only healthy has Health, so plain is left out.
        assertEquals(List.of(healthy), Seen(ecs, system));

        plain.AddComponent(new Health(2));
        assertEquals(2, Seen(ecs, system).size());

        healthy.RemoveComponent(Health.class);
        assertEquals(List.of(plain), Seen(ecs, system));

        // With no entity left the system stops, and a new entity starts it again.
        plain.Free();
        Entity again = ecs.CreateEntity(new Component[] { new Health(3), new Speed() });
        assertEquals(List.of(again), Seen(ecs, system));

        // A refused add leaves the entity as it was: its own Speed, nothing from the range, and
        // seen once by the system, also after a later change.
        Speed speed = again.GetComponent(Speed.class);
        assertThrows(Entity.DuplicateComponentException.class, () -> again.AddComponentRange(new Unused(), new Speed()));
        assertSame(speed, again.GetComponent(Speed.class));
        assertFalse(again.ContainsComponent(Unused.class));
        again.RemoveComponent(Speed.class);
        assertEquals(List.of(again), Seen(ecs, system));

        // Hidden entities are updated but not drawn.
        Drawer drawer = ecs.UseSystem(null, Drawer.class);
        again.Hide();
        ecs.Render(null, null, null);
        assertEquals(List.of(), drawer.m_drawn);
        assertEquals(List.of(again), Seen(ecs, system));
        again.Show();
        ecs.Render(null, null, null);
        assertEquals(List.of(again), drawer.m_drawn);

        // Lead places Late before Late is used, and Middle is used after that. Late then asks to
        // run after Early before Early is used; First asks to run before the earliest system.
        ecs.UseSystem(null, Lead.class);
        ecs.UseSystem(null, Middle.class);
        ecs.UseSystem(null, Late.class);
        ecs.UseSystem(null, Early.class);
        ecs.UseSystem(null, First.class);
        HealthSystem.s_log.clear();
        ecs.Update(null, null, null, 0);
        // HealthSystem, used first, runs right after First. Late runs last, behind both Early and
        // Middle, even though those two were used after Lead had placed Late.
        assertEquals(List.of("First", "HealthSystem", "Lead", "Early", "Middle", "Late"), HealthSystem.s_log);

        // Disabling by class stops only HealthSystem itself. Its subclasses keep running in the
        // same order.
        ecs.DisableSystem(HealthSystem.class);
        HealthSystem.s_log.clear();
        ecs.Update(null, null, null, 0);
        assertEquals(List.of("First", "Lead", "Early", "Middle", "Late"), HealthSystem.s_log);
    }
}
