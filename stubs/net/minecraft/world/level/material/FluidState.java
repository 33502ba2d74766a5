// Stand-in for Minecraft: the fluid in a block, which stays when the block goes.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public record FluidState(BlockState createLegacyBlock) {
}
