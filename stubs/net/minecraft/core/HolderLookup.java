// Stand-in for Minecraft: looks registered values up by id.
package net.minecraft.core;

import java.util.Optional;

public interface HolderLookup<T> {
    Optional<T> get(String id);
}
