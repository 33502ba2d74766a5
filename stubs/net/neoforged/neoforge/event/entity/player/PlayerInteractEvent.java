// Stand-in for NeoForge: a player's right-click on a block, posted before the block reacts.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class PlayerInteractEvent extends Event {
    private final Player player;
    private final Level level;

    /**
     * Unlike NeoForge, which reads the level from the player, this stub takes it as an argument
     * and keeps no hand, position or face.
     */
    public PlayerInteractEvent(Player player, Level level) {
        this.player = player;
        this.level = level;
    }

    public Player getEntity() {
        return player;
    }

    public Level getLevel() {
        return level;
    }

    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private final BlockHitResult hitVec;
        private InteractionResult cancellationResult;

        public RightClickBlock(Player player, Level level, BlockHitResult hitVec) {
            super(player, level);
            this.hitVec = hitVec;
        }

        public BlockHitResult getHitVec() {
            return hitVec;
        }

        public InteractionResult getCancellationResult() {
            return cancellationResult;
        }

        public void setCancellationResult(InteractionResult result) {
            cancellationResult = result;
        }
    }
}
