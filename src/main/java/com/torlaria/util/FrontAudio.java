package com.torlaria.util;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Sounds for one player only. Callers compute the volume per player (distance to the event), so
 * each one hears its own loudness. Where everyone nearby should hear the same sound, the code
 * calls level.playSound instead.
 */
public final class FrontAudio {
    private FrontAudio() {}

    /** Plays the sound at the player, to that player alone; a player with no connection is skipped. */
    public static void play(ServerPlayer player, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        if (player.connection == null) return;
        player.playNotifySound(sound.value(), source, volume, pitch);
    }
}
