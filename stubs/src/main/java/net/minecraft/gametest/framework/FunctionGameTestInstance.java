// Stand-in for Minecraft's net.minecraft.gametest.framework.FunctionGameTestInstance.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/** A test whose body is a registered test function. */
public class FunctionGameTestInstance extends GameTestInstance {
    private final ResourceKey<Consumer<GameTestHelper>> function;

    public FunctionGameTestInstance(ResourceKey<Consumer<GameTestHelper>> function,
            TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        super(info);
        this.function = function;
    }

    @Override
    public void run(GameTestHelper helper) {
        Consumer<GameTestHelper> body = helper.getLevel().registryAccess().lookup(Registries.TEST_FUNCTION)
                .orElseThrow().getValue(function);
        if (body == null) throw new IllegalStateException("No test function " + function);
        helper.start(body);
    }
}
