// Stand-in for NeoForge's net.neoforged.neoforge.common.data.SoundDefinition.
package net.neoforged.neoforge.common.data;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.data.DataProvider;
import net.minecraft.resources.Identifier;

/** One sound event's entry in sounds.json: its subtitle and the sounds one play picks from. */
public class SoundDefinition {
    private String subtitle;
    private final List<Sound> sounds = new ArrayList<>();

    public static SoundDefinition definition() { return new SoundDefinition(); }

    public SoundDefinition subtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public SoundDefinition with(Sound... sounds) {
        this.sounds.addAll(List.of(sounds));
        return this;
    }

    /**
     * Every field is written, including a null subtitle and the default volume, pitch and type,
     * unlike NeoForge's SoundDefinition, which leaves out a missing subtitle and any field left at
     * its default.
     */
    Object json() {
        return DataProvider.obj("subtitle", subtitle, "sounds", sounds.stream().map(s ->
                DataProvider.obj("name", s.name, "type", s.type, "volume", s.volume, "pitch", s.pitch)).toList());
    }

    /** SOUND names a sound file (no extension, under "sounds/"). */
    public enum SoundType { SOUND }

    public static final class Sound {
        private final Identifier name;
        private final SoundType type;
        private float volume = 1, pitch = 1;

        private Sound(Identifier name, SoundType type) {
            this.name = name;
            this.type = type;
        }

        public static Sound sound(Identifier name, SoundType type) { return new Sound(name, type); }

        public Sound volume(float volume) {
            this.volume = volume;
            return this;
        }

        public Sound pitch(float pitch) {
            this.pitch = pitch;
            return this;
        }
    }
}
