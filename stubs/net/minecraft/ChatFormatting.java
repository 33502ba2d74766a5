// Stand-in for Minecraft: the chat colours that the mod uses.
package net.minecraft;

public enum ChatFormatting {
    AQUA, DARK_GRAY, GRAY, GREEN, RED, YELLOW
}
