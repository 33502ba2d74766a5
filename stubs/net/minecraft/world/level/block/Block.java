// Stand-in for Minecraft: a kind of block; its id is its key in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public static final int UPDATE_ALL = 3;

    public BlockState defaultBlockState() {
        return new BlockState(this, Map.of());
    }
}
