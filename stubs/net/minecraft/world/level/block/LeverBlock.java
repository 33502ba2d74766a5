// Stand-in for Minecraft: a lever.
package net.minecraft.world.level.block;

public class LeverBlock extends Block {
}
