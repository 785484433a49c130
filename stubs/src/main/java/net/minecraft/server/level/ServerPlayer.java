// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.TeleportTransition;

/** A player on the server. Its chat and overlay lines go to the message sink (the host prints them). */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private final MinecraftServer server;
    private final String name;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private GameType gameType = GameType.SURVIVAL;
    private BiConsumer<Component, Boolean> messageSink = (m, overlay) -> {};
    private MenuSink menuSink = (id, menu, title, data) -> {};
    private int containerCounter;

    /** Receives each menu this player opens, with the extra data its client side reads. */
    public interface MenuSink {
        void opened(int containerId, AbstractContainerMenu menu, Component title, RegistryFriendlyByteBuf data);
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level);
        this.server = server;
        this.name = name;
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public MinecraftServer getServer() { return server; }

    public String getScoreboardName() { return name; }

    public PlayerAdvancements getAdvancements() { return advancements; }

    public boolean setGameMode(GameType mode) {
        if (mode == gameType) return false;
        gameType = mode;
        return true;
    }

    @Override
    public boolean isCreative() { return gameType == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameType == GameType.SPECTATOR; }

    public void setMenuSink(MenuSink sink) { menuSink = sink; }

    /** Opens the provider's menu as this player's container menu; the extra data goes to the client side. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        int id = containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf();
        extraData.accept(data);
        menuSink.opened(id, menu, provider.getDisplayName(), data);
        return OptionalInt.of(id);
    }

    /** Sounds are heard on the client; the server half of this host plays none. */
    public void playNotifySound(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {}

    /** Where chat (false) and overlay (true) lines for this player go. */
    public void setMessageSink(BiConsumer<Component, Boolean> sink) { messageSink = sink; }

    @Override
    public void sendSystemMessage(Component message) { messageSink.accept(message, false); }

    @Override
    public void sendOverlayMessage(Component message) { messageSink.accept(message, true); }

    /** Moves to another level's player list as well when the transition changes level. */
    @Override
    public Entity teleport(TeleportTransition t) {
        ServerLevel from = level();
        Entity result = super.teleport(t);
        if (t.newLevel() != from) {
            from.players().remove(this);
            t.newLevel().players().add(this);
        }
        t.postTeleportTransition().onTransition(this);
        return result;
    }
}
