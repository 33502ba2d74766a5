// Stand-in for Minecraft: a door.
package net.minecraft.world.level.block;

public class DoorBlock extends Block {
}
