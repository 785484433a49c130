// Stand-in for Minecraft's net.minecraft.client.data.models.BlockModelGenerators.
package net.minecraft.client.data.models;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.client.data.models.blockstates.MultiVariantGenerator;
import net.minecraft.client.data.models.blockstates.PropertyDispatch;
import net.minecraft.client.data.models.model.TexturedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Block-state and block-model output of a {@link ModelProvider}. */
public class BlockModelGenerators {
    public final Consumer<MultiVariantGenerator> blockStateOutput;
    public final BiConsumer<Identifier, Object> modelOutput;

    /**
     * Takes no item-model output, unlike the game's constructor, which takes one between these two
     * outputs.
     */
    public BlockModelGenerators(Consumer<MultiVariantGenerator> blockStateOutput, BiConsumer<Identifier, Object> modelOutput) {
        this.blockStateOutput = blockStateOutput;
        this.modelOutput = modelOutput;
    }

    /** Turns the model chosen so far to face the block's horizontal facing (north unturned). */
    public static final PropertyDispatch<?> ROTATION_HORIZONTAL_FACING = PropertyDispatch.initial(BlockStateProperties.HORIZONTAL_FACING)
            .put(Direction.NORTH, v -> v)
            .put(Direction.EAST, v -> new MultiVariant(v.model(), 90))
            .put(Direction.SOUTH, v -> new MultiVariant(v.model(), 180))
            .put(Direction.WEST, v -> new MultiVariant(v.model(), 270));

    public static MultiVariant plainVariant(Identifier model) { return new MultiVariant(model, 0); }

    public static PropertyDispatch<MultiVariant> createBooleanModelDispatch(BooleanProperty property, MultiVariant onTrue, MultiVariant onFalse) {
        return PropertyDispatch.initial(property).select(true, onTrue).select(false, onFalse);
    }

    public void createTrivialCube(Block block) {
        blockStateOutput.accept(MultiVariantGenerator.dispatch(block, plainVariant(TexturedModel.CUBE.create(block, modelOutput))));
    }
}
