// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.SetItemCountFunction.
package net.minecraft.world.level.storage.loot.functions;

import java.util.Map;
import net.minecraft.data.DataProvider;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public final class SetItemCountFunction {
    private SetItemCountFunction() {}

    /** A loot function (JSON) setting the stack's count. */
    public static Map<String, Object> setCount(NumberProvider count) { return DataProvider.obj("function", "minecraft:set_count", "count", count); }
}
