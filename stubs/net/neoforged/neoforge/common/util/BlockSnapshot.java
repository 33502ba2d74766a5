// Stand-in for NeoForge: the state a position held before a block was placed there.
package net.neoforged.neoforge.common.util;

import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final BlockState state;

    public BlockSnapshot(BlockState state) {
        this.state = state;
    }

    public BlockState getState() {
        return state;
    }
}
