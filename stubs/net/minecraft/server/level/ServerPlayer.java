// Stand-in for Minecraft: a player on the server; its messages are printed with its name.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final ServerLevel level;
    private final GameProfile profile;
    public BlockPos position = new BlockPos(0, 64, 0);
    public boolean creative;

    public ServerPlayer(ServerLevel level, String name) {
        this.level = level;
        this.profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public UUID getUUID() {
        return profile.id();
    }

    public boolean isCreative() {
        return creative;
    }

    public ServerLevel serverLevel() {
        return level;
    }

    public BlockPos blockPosition() {
        return position;
    }

    /**
     * Prints the message to standard output with the player's name, unlike Minecraft, which sends
     * it to that player's client.
     */
    public void sendSystemMessage(Component message) {
        System.out.println("[" + profile.getName() + "] " + message.getString());
    }
}
