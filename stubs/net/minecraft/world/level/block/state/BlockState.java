// Stand-in for Minecraft: a block with its property values, such as facing=north.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public record BlockState(Block getBlock, Map<String, String> properties) {
    /** Water where the block is water or waterlogged, air otherwise. */
    public FluidState getFluidState() {
        Block water = BuiltInRegistries.BLOCK.get("minecraft:water");
        boolean wet = getBlock == water || "true".equals(properties.get("waterlogged"));
        return new FluidState((wet ? water : BuiltInRegistries.BLOCK.get("minecraft:air")).defaultBlockState());
    }
}
