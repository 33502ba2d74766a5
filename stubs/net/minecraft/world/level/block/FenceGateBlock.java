// Stand-in for Minecraft: a fence gate.
package net.minecraft.world.level.block;

public class FenceGateBlock extends Block {
}
