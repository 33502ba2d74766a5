// Stand-in for Minecraft: a shulker box.
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends Block {
}
