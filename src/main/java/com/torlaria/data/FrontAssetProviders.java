/*
 * Generates three kinds of client asset data. Sounds writes the sound definitions for the torlaria
 * namespace, building each entry from one or more vanilla sound files, each with its own volume
 * and pitch, so every event is a retuned vanilla clip. Particles maps each particle type to a
 * sprite texture. Equipment gives each armor asset the texture layers drawn on the wearer. The
 * data generation entry point creates each provider with the pack output; each fills its file from
 * one override, and the providers share no state.
 */
package com.torlaria.data;

import com.torlaria.Front;
import com.torlaria.item.FrontArmorMaterials;
import com.torlaria.registry.FrontParticles;
import com.torlaria.registry.FrontSounds;

import java.util.function.BiConsumer;

import net.minecraft.client.data.models.EquipmentAssetProvider;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.neoforged.neoforge.client.data.ParticleDescriptionProvider;
import net.neoforged.neoforge.common.data.SoundDefinition;
import net.neoforged.neoforge.common.data.SoundDefinitionsProvider;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Sound, particle and equipment asset providers. */
public final class FrontAssetProviders {

    /**
     * Only holds the nested providers, so no instance of the outer class is ever made.
     */
    private FrontAssetProviders() {}

    /**
     * Definitions go into the torlaria namespace, so each FrontSounds event needs a define()
     * call here.
     */
    public static class Sounds extends SoundDefinitionsProvider {

        /**
         * The second argument is the namespace the sound definitions file is written under.
         */
        public Sounds(PackOutput output) {
            super(output, "torlaria");
        }

        /**
         * The path names a file under the minecraft namespace's sounds folder, so
         * block/beacon/deactivate refers to that vanilla clip. SOUND marks it as a file rather
         * than a reference to another sound event. Pitch scales playback speed, so 0.5 plays an
         * octave lower and twice as long, and volume multiplies the event's loudness.
         */
        private static SoundDefinition.Sound vanilla(String path, float volume, float pitch) {
            // Reuse vanilla sound files so no audio assets need to be authored.
            return SoundDefinition.Sound.sound(
                Identifier.withDefaultNamespace(path), SoundDefinition.SoundType.SOUND)
                .volume(volume).pitch(pitch);
        }

        /**
         * The subtitle key comes from the event's path. For a path of pressure_drop it is
         * subtitles.torlaria.pressure_drop. When several sounds are given, each play picks one
         * of them at random.
         */
        private void define(DeferredHolder<SoundEvent, SoundEvent> event,
                SoundDefinition.Sound... sounds) {
            // The varargs array is passed whole to with, and no weights are set, so every listed
            // clip has the same chance of being chosen. The subtitle key needs a translation, or
            // the raw key is shown as the subtitle.
            add(event, SoundDefinition.definition()
                .subtitle("subtitles." + "torlaria" + "." + event.getId().getPath())
                .with(sounds));
        }

        @Override
        public void registerSounds() {
            // Low pitches recur throughout. Here 0.6 slows the beacon clip into a falling tone,
            // and the values near 0.3 further down give the quake and volcano sounds their depth.
            define(FrontSounds.PRESSURE_DROP, vanilla("block/beacon/deactivate", 0.5f, 0.6f));
            // Three thunder clips at slightly falling pitches, from 0.6 down to 0.5, so repeated
            // plays do not sound identical.
            define(FrontSounds.DISTANT_THUNDER,
                vanilla("ambient/weather/thunder1", 0.6f, 0.6f),
                vanilla("ambient/weather/thunder2", 0.6f, 0.55f),
                vanilla("ambient/weather/thunder3", 0.6f, 0.5f));
            // The elytra loop is reused for several wind sounds below. Only volume and pitch tell
            // them apart, ranging from 0.45 for the typhoon to 1.2 for the blizzard.
            define(FrontSounds.TORNADO_ROAR, vanilla("item/elytra/elytra_loop", 1.0f, 0.5f));
            define(FrontSounds.HAIL_IMPACT,
                vanilla("block/pointed_dripstone/drip_water1", 0.8f, 1.6f),
                vanilla("random/glass1", 0.3f, 1.8f));
            define(FrontSounds.DUST_HOWL, vanilla("item/elytra/elytra_loop", 0.6f, 0.8f));
            define(FrontSounds.BLIZZARD_WIND, vanilla("item/elytra/elytra_loop", 0.7f, 1.2f));
            define(FrontSounds.RADAR_SWEEP, vanilla("note/pling", 0.4f, 1.5f));
            define(FrontSounds.FLOOD_RISE, vanilla("ambient/weather/rain1", 0.8f, 0.7f));
            define(FrontSounds.SEISMIC_RUMBLE,
                vanilla("ambient/weather/thunder2", 1.0f, 0.5f),
                vanilla("random/explode1", 0.7f, 0.5f));
            define(FrontSounds.SEA_WITHDRAW,
                vanilla("ambient/underwater/underwater_ambience", 1.0f, 0.6f),
                vanilla("liquid/water", 0.8f, 0.5f));
            define(FrontSounds.TSUNAMI_ROAR,
                vanilla("liquid/water", 1.0f, 0.5f),
                vanilla("ambient/weather/rain1", 1.0f, 0.5f));
            define(FrontSounds.WAVE_CRASH,
                vanilla("liquid/heavy_splash", 1.0f, 0.5f),
                vanilla("liquid/splash", 1.0f, 0.6f));
            define(FrontSounds.HABOOB_ROAR, vanilla("item/elytra/elytra_loop", 1.0f, 0.55f));
            define(FrontSounds.FIRE_WHIRL_ROAR,
                vanilla("fire/fire", 1.0f, 0.6f), vanilla("mob/ghast/fireball4", 0.5f, 0.5f));
            define(FrontSounds.WATERSPOUT_HISS,
                vanilla("liquid/water", 1.0f, 1.2f), vanilla("item/elytra/elytra_loop", 0.6f, 0.9f));
            define(FrontSounds.METEOR_ROAR,
                vanilla("mob/ghast/fireball4", 1.0f, 0.4f), vanilla("item/elytra/elytra_loop", 1.0f, 0.4f));
            define(FrontSounds.METEOR_IMPACT,
                vanilla("random/explode2", 1.0f, 0.5f), vanilla("random/explode3", 1.0f, 0.45f),
                vanilla("random/explode4", 1.0f, 0.5f));
            define(FrontSounds.METEORITE_SIZZLE, vanilla("random/fizz", 0.8f, 0.8f));
            define(FrontSounds.JETPACK_THRUST,
                vanilla("mob/blaze/breathe1", 0.8f, 1.6f), vanilla("mob/blaze/breathe2", 0.8f, 1.5f));

            define(FrontSounds.EARTHQUAKE_RUMBLE,
                vanilla("ambient/weather/thunder1", 1.0f, 0.3f),
                vanilla("ambient/weather/thunder3", 1.0f, 0.3f),
                vanilla("random/explode1", 0.6f, 0.3f));
            // Four break and dig clips, with one picked per play, so a run of cracks sounds
            // varied.
            define(FrontSounds.GROUND_CRACK,
                vanilla("block/deepslate/break1", 1.0f, 0.5f),
                vanilla("dig/stone1", 1.0f, 0.4f),
                vanilla("block/basalt/break1", 1.0f, 0.5f),
                vanilla("dig/gravel1", 1.0f, 0.5f));
            define(FrontSounds.TYPHOON_WIND,
                vanilla("item/elytra/elytra_loop", 1.0f, 0.45f),
                vanilla("ambient/weather/rain1", 1.0f, 0.6f));
            define(FrontSounds.WILDFIRE_ROAR,
                vanilla("fire/fire", 1.0f, 0.5f),
                vanilla("block/furnace/fire_crackle1", 1.0f, 0.6f));
            define(FrontSounds.AVALANCHE_ROAR,
                vanilla("ambient/weather/thunder1", 1.0f, 0.35f),
                vanilla("item/elytra/elytra_loop", 1.0f, 0.6f));
            define(FrontSounds.VOLCANO_RUMBLE,
                vanilla("ambient/weather/thunder2", 1.0f, 0.25f),
                vanilla("liquid/lava", 1.0f, 0.4f));
            define(FrontSounds.VOLCANO_BLAST,
                vanilla("random/explode4", 1.0f, 0.35f),
                vanilla("random/explode2", 1.0f, 0.3f),
                vanilla("mob/ghast/fireball4", 1.0f, 0.3f));
            define(FrontSounds.LAVA_BOMB_IMPACT,
                vanilla("liquid/lavapop", 1.0f, 0.6f), vanilla("random/fizz", 0.7f, 0.6f));
            define(FrontSounds.JETPACK_CHARGE,
                vanilla("block/amethyst/shimmer", 1.0f, 1.0f), vanilla("fire/ignite", 0.6f, 1.4f));
        }
    }

    public static class Particles extends ParticleDescriptionProvider {

        public Particles(PackOutput output) {
            super(output);
        }

        @Override
        protected void addDescriptions() {
            // Each call names a single texture, so each particle type gets a one-sprite set. The
            // id must match a texture under the particle textures folder.
            spriteSet(FrontParticles.RAIN_STREAK.get(), Front.id("rain_streak"));
            spriteSet(FrontParticles.SNOW_FLAKE.get(), Front.id("snow_flake"));
            spriteSet(FrontParticles.HAIL_STONE.get(), Front.id("hail_stone"));
            spriteSet(FrontParticles.DUST_MOTE.get(), Front.id("dust_mote"));
            spriteSet(FrontParticles.CLOUD_WISP.get(), Front.id("cloud_wisp"));
            spriteSet(FrontParticles.DEBRIS_CHIP.get(), Front.id("debris_chip"));
            spriteSet(FrontParticles.SEA_SPRAY.get(), Front.id("sea_spray"));
            spriteSet(FrontParticles.EMBER.get(), Front.id("ember"));
            spriteSet(FrontParticles.SAND_BILLOW.get(), Front.id("sand_billow"));
        }
    }

    public static class Equipment extends EquipmentAssetProvider {

        public Equipment(PackOutput output) {
            super(output);
        }

        @Override
        protected void registerModels(BiConsumer<ResourceKey<EquipmentAsset>,
                EquipmentClientInfo> output) {
            // Each asset key gets a model with one HUMANOID layer, whose texture id points at the
            // equipment texture drawn over the body.
            output.accept(FrontArmorMaterials.RAIN_CLOAK_ASSET, EquipmentClientInfo.builder()
                .addLayers(EquipmentClientInfo.LayerType.HUMANOID,
                    new EquipmentClientInfo.Layer(Front.id("rain_cloak")))
                .build());
            output.accept(FrontArmorMaterials.JETPACK_ASSET, EquipmentClientInfo.builder()
                .addLayers(EquipmentClientInfo.LayerType.HUMANOID,
                    new EquipmentClientInfo.Layer(Front.id("meteoric_jetpack")))
                .build());
            // Insulated also adds a HUMANOID_LEGGINGS layer, because leggings are drawn from that
            // layer type. Both layers reuse the insulated texture id, and each is looked up in its
            // own layer folder.
            output.accept(FrontArmorMaterials.INSULATED_ASSET, EquipmentClientInfo.builder()
                .addLayers(EquipmentClientInfo.LayerType.HUMANOID,
                    new EquipmentClientInfo.Layer(Front.id("insulated")))
                .addLayers(EquipmentClientInfo.LayerType.HUMANOID_LEGGINGS,
                    new EquipmentClientInfo.Layer(Front.id("insulated")))
                .build());
        }
    }
}
