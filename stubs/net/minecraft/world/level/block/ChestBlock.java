// Stand-in for Minecraft: a chest.
package net.minecraft.world.level.block;

public class ChestBlock extends Block {
}
