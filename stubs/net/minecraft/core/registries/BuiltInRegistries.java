// Stand-in for Minecraft: a few vanilla blocks by id, each of its stand-in Block class.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.TrapDoorBlock;

public final class BuiltInRegistries {
    public static final BlockRegistry BLOCK = new BlockRegistry();

    private BuiltInRegistries() {
    }

    public static final class BlockRegistry {
        private final Map<String, Block> byId = new HashMap<>();
        private final Map<Block, ResourceLocation> keys = new HashMap<>();

        private BlockRegistry() {
            // Only these twelve blocks exist here, so other vanilla ids such as sand fail to
            // parse.
            for (String id : new String[] {"air", "stone", "dirt", "water"}) register(id, new Block());
            register("chest", new ChestBlock());
            register("barrel", new BarrelBlock());
            register("shulker_box", new ShulkerBoxBlock());
            register("oak_door", new DoorBlock());
            register("oak_trapdoor", new TrapDoorBlock());
            register("oak_fence_gate", new FenceGateBlock());
            register("stone_button", new ButtonBlock());
            register("lever", new LeverBlock());
        }

        private void register(String path, Block block) {
            ResourceLocation key = new ResourceLocation("minecraft", path);
            byId.put(key.toString(), block);
            keys.put(block, key);
        }

        /**
         * An unknown id gives null here; Minecraft's block registry gives air.
         */
        public Block get(String id) {
            return byId.get(id);
        }

        public ResourceLocation getKey(Block block) {
            return keys.get(block);
        }

        public HolderLookup<Block> asLookup() {
            return id -> Optional.ofNullable(byId.get(id));
        }
    }
}
