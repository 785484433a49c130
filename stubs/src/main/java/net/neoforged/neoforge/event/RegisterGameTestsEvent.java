// Stand-in for NeoForge's net.neoforged.neoforge.event.RegisterGameTestsEvent.
package net.neoforged.neoforge.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

/** Mod-bus event: collects the game tests (in order) and their named environments for the launcher. */
public class RegisterGameTestsEvent extends Event {
    private static final ResourceKey<Registry<TestEnvironmentDefinition<?>>> ENVIRONMENTS =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("test_environment"));

    private final Registry<TestEnvironmentDefinition<?>> environments = new Registry<>(ENVIRONMENTS);
    private final Map<Identifier, GameTestInstance> tests = new LinkedHashMap<>();

    /** A new environment that changes nothing, named {@code name}. */
    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier name) {
        return environments.registerForHolder(ResourceKey.create(ENVIRONMENTS, name), new TestEnvironmentDefinition<Void>() {});
    }

    public void registerTest(Identifier name, GameTestInstance test) {
        if (tests.putIfAbsent(name, test) != null) throw new IllegalStateException("Duplicate game test " + name);
    }

    public Map<Identifier, GameTestInstance> getTests() {
        return tests;
    }
}
