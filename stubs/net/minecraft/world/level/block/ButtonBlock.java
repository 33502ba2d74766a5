// Stand-in for Minecraft: a button.
package net.minecraft.world.level.block;

public class ButtonBlock extends Block {
}
