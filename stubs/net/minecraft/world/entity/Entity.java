// Stand-in for Minecraft: anything that can place a block.
package net.minecraft.world.entity;

public abstract class Entity {
}
