// Stand-in for Minecraft's net.minecraft.world.level.block.BaseFireBlock.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Fire: stays on a sturdy floor or next to something flammable. */
public class BaseFireBlock extends Block {
    public static final MapCodec<BaseFireBlock> CODEC = simpleCodec(BaseFireBlock::new);

    public BaseFireBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected MapCodec<? extends BaseFireBlock> codec() { return CODEC; }

    /**
     * Always plain fire's default state, ignoring level and pos, whereas Minecraft gives soul fire
     * over soul-fire bases.
     */
    public static BlockState getState(BlockGetter level, BlockPos pos) { return Blocks.FIRE.defaultBlockState(); }

    public static boolean canBePlacedAt(Level level, BlockPos pos, Direction direction) {
        return level.getBlockState(pos).isAir() && getState(level, pos).canSurvive(level, pos);
    }

    @Override protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        if (level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) return true;
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            if (level.getBlockState(n).isFlammable(level, n, d.getOpposite())) return true;
        }
        return false;
    }
}
