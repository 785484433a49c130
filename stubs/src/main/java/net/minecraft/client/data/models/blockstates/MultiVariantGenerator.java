// Stand-in for Minecraft's net.minecraft.client.data.models.blockstates.MultiVariantGenerator.
package net.minecraft.client.data.models.blockstates;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;
import net.minecraft.client.data.models.MultiVariant;
import net.minecraft.data.DataProvider;
import net.minecraft.world.level.block.Block;

/** A block-state file: every combination of the dispatched property values, with its model. */
public class MultiVariantGenerator {
    public final Block block;
    private Map<String, MultiVariant> variants = new LinkedHashMap<>();

    private MultiVariantGenerator(Block block, MultiVariant base) {
        this.block = block;
        variants.put("", base);
    }

    public static MultiVariantGenerator dispatch(Block block) { return new MultiVariantGenerator(block, null); }

    public static MultiVariantGenerator dispatch(Block block, MultiVariant model) { return new MultiVariantGenerator(block, model); }

    /**
     * Crosses each entry with every combination so far, without Minecraft's check that the
     * property was not already dispatched for this block.
     */
    public MultiVariantGenerator with(PropertyDispatch<?> dispatch) {
        Map<String, MultiVariant> next = new LinkedHashMap<>();
        variants.forEach((key, model) -> {
            for (Map.Entry<String, UnaryOperator<MultiVariant>> e : dispatch.entries.entrySet())
                next.put(key.isEmpty() ? e.getKey() : key + "," + e.getKey(), e.getValue().apply(model));
        });
        variants = next;
        return this;
    }

    public Object json() {
        Map<String, Object> out = new LinkedHashMap<>();
        variants.forEach((key, model) -> {
            if (model == null) throw new IllegalStateException("No model for state [" + key + "] of " + DataProvider.idOf(block));
            out.put(key, DataProvider.obj("model", model.model(), "y", model.y() == 0 ? null : model.y()));
        });
        return DataProvider.obj("variants", out);
    }
}
