// Stand-in for Minecraft: a trapdoor.
package net.minecraft.world.level.block;

public class TrapDoorBlock extends Block {
}
