// Stand-in for NeoForge: a block broken (posted before it goes) or placed (posted after it is set).
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.BlockSnapshot;

public class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    /** getState and getPlacedBlock read the new state from the level; the snapshot holds the one before. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final BlockSnapshot snapshot;
        private final Entity entity;

        /**
         * Takes the level and position directly and records no placed-against block, whereas
         * NeoForge's event reads the level and position from the snapshot and also offers
         * getPlacedAgainst.
         */
        public EntityPlaceEvent(Level level, BlockPos pos, BlockSnapshot snapshot, Entity entity) {
            super(level, pos, level.getBlockState(pos));
            this.snapshot = snapshot;
            this.entity = entity;
        }

        public BlockSnapshot getBlockSnapshot() {
            return snapshot;
        }

        public BlockState getPlacedBlock() {
            return getState();
        }

        public Entity getEntity() {
            return entity;
        }
    }
}
