/*
 * Records player block breaks, block placements and right-clicks on containers, doors and redstone
 * controls into a shared log. It also turns right-clicks into log lookups for players in inspector
 * mode. The mod constructor loads the config, builds the logger from it and registers this
 * instance on the NeoForge event bus so the annotated handlers receive events. Each handler checks
 * ready(), the config switches and the creative-mode setting, then passes level, player name,
 * position, an action word and before/after block states to the logger. Config and logger are
 * static and shared with the command classes.
 */
package fr.garrirel.evoprotect;

import fr.garrirel.evoprotect.command.EvoCommands;
import fr.garrirel.evoprotect.config.EvoConfig;
import fr.garrirel.evoprotect.log.EvoLogEntry;
import fr.garrirel.evoprotect.log.EvoLogger;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

@Mod(EvoProtect.MOD_ID)
public final class EvoProtect {
    public static final String MOD_ID = "evoprotect";
    public static final String VERSION = "1.0.5";

    /**
     * UUIDs of players currently in inspector mode, toggled by /evo inspect and read on every
     * right-click; held only in memory, so it starts empty on each server start.
     */
    public static final Set<UUID> INSPECTORS = ConcurrentHashMap.newKeySet();

    private static EvoConfig config;
    private static EvoLogger logger;

    public EvoProtect() {
        config = EvoConfig.loadOrCreate();
        logger = new EvoLogger(config);

        NeoForge.EVENT_BUS.register(this);

        System.out.println("[EvoProtect] Loaded version " + VERSION);
    }

    public static EvoConfig config() {
        return config;
    }

    public static EvoLogger logger() {
        return logger;
    }

    /**
     * Replaces the config and hands it to the existing logger instead of building a new one, so
     * the logger instance survives a reload.
     */
    public static void reload() {
        config = EvoConfig.loadOrCreate();
        logger().reloadConfig(config);
    }

    @SubscribeEvent
    public void registerCommands(RegisterCommandsEvent event) {
        EvoCommands.register(event.getDispatcher());

        System.out.println("[EvoProtect] Commands registered");
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        // Guards against either static being null before logging anything.
        if (!ready()) return;
        if (!config.enabled() || !config.logBlockBreaks()) return;

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        // Creative-mode players are skipped unless the config asks for creative actions to be
        // logged.
        if (player.isCreative() && !config.logCreative()) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState before = event.getState();
        // After breaking, only the fluid (if any) remains at the position
        BlockState after = level.getBlockState(pos).getFluidState().createLegacyBlock();

        logger.log(
                level,
                player.getGameProfile().getName(),
                pos,
                "break",
                before,
                after
        );
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!ready()) return;
        if (!config.enabled() || !config.logBlockPlaces()) return;

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (player.isCreative() && !config.logCreative()) {
            return;
        }

        // Same before/after argument order as the break log. The event fires after the block is
        // set, so the replaced state comes from the snapshot.
        logger.log(
                level,
                player.getGameProfile().getName(),
                event.getPos(),
                "place",
                event.getBlockSnapshot().getState(),
                event.getPlacedBlock()
        );
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!ready()) return;

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // The position comes from the hit result, so the state read is the clicked block itself,
        // not the neighbour on the clicked face.
        BlockPos pos = event.getHitVec().getBlockPos();
        BlockState state = level.getBlockState(pos);

        // Inspector mode is checked before the enabled and logInteractions switches, so inspecting
        // still works when logging is off.
        if (INSPECTORS.contains(player.getUUID())) {
            // Fixed query for the clicked block: its dimension id and position, radius 0, no user,
            // time or action filter, and at most 8 entries, unlike /evo lookup whose radius is
            // clamped to at least 1.
            List<EvoLogEntry> entries = logger.lookup(
                    level.dimension().location().toString(),
                    pos,
                    0,
                    null,
                    0L,
                    null,
                    8
            );

            player.sendSystemMessage(Component.literal("----- EvoProtect -----").withStyle(ChatFormatting.AQUA));
            player.sendSystemMessage(Component.literal("(" + pos.getX() + "/" + pos.getY() + "/" + pos.getZ() + ")")
                    .withStyle(ChatFormatting.GRAY));

            if (entries.isEmpty()) {
                player.sendSystemMessage(Component.literal("No block data found.").withStyle(ChatFormatting.GRAY));
            } else {
                for (EvoLogEntry entry : entries) {
                    player.sendSystemMessage(Component.literal(entry.toCoreStyleLine()).withStyle(ChatFormatting.YELLOW));
                }
            }

            // Cancelling with SUCCESS stops the click from using the block or the held item, so
            // inspecting leaves the world unchanged.
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        if (!config.enabled() || !config.logInteractions()) return;

        if (player.isCreative() && !config.logCreative()) {
            return;
        }

        // Only recognised block types produce an action word; any other block returns null and
        // nothing is logged.
        String action = interactionAction(state);

        if (action != null) {
            // The same state goes in as before and after because this event fires before the block
            // reacts, so a change such as a door opening is not yet visible.
            logger.log(
                    level,
                    player.getGameProfile().getName(),
                    pos,
                    action,
                    state,
                    state
            );
        }
    }

    /**
     * Maps chests, barrels and shulker boxes to "container", doors, trapdoors and fence gates to
     * "door", and buttons and levers to "click"; instanceof means subclasses match too. These
     * words are the ones the a: filter of the commands parses to.
     */
    private static String interactionAction(BlockState state) {
        Block block = state.getBlock();

        if (block instanceof ChestBlock
                || block instanceof BarrelBlock
                || block instanceof ShulkerBoxBlock) {
            return "container";
        }

        if (block instanceof DoorBlock
                || block instanceof TrapDoorBlock
                || block instanceof FenceGateBlock) {
            return "door";
        }

        if (block instanceof ButtonBlock
                || block instanceof LeverBlock) {
            return "click";
        }

        return null;
    }

    private static boolean ready() {
        return config != null && logger != null;
    }
}
