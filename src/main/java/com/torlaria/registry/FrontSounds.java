/*
 * Registers the mod's sound events through one deferred register, one holder per field. Every
 * holder is built by the private register helper, so each register name doubles as the sound id.
 * Fields are grouped under the headings above them, and all() exposes every registered holder for
 * code that must walk the whole set.
 */
package com.torlaria.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Every Front sound event. Each DeferredHolder  id must match {@code
 * assets/{modid}/sounds.json}.
 */
public final class FrontSounds {

    /**
     * Never instantiated; the class exists only to hold its static holders.
     */
    private FrontSounds() {}

    /**
     * Must stay above every holder: static fields initialize top to bottom and register(name)
     * reads SOUNDS, so a later declaration would leave it null and fail class loading. New holders
     * have to be created before the sound registry event fires, because the register refuses
     * entries after that.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "torlaria");

    /**
     * The register name and the sound id are the same string, so every holder's id is
     * torlaria:<name>. That string is the key the sounds.json entry needs.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // createVariableRangeEvent gives no fixed range: the audible distance is 16 blocks, or 16
        // times the volume when the volume exceeds 1, so a sound played at volume 4 reaches 64
        // blocks. Reusing a name makes the register throw a duplicate-registration error while
        // this class initializes, so each string below must be unique.
        return SOUNDS.register(name,
                () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("torlaria", name)));
    }

    // -- General weather ------------------------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> PRESSURE_DROP = register("pressure_drop");
    // -- Thunderstorm ---------------------------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> DISTANT_THUNDER = register("distant_thunder");

    // -- Tornado --------------------------------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> TORNADO_ROAR = register("tornado_roar");

    // -- Hailstorm ------------------------------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> HAIL_IMPACT = register("hail_impact");

    // -- Dust storm -----------------------------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> DUST_HOWL = register("dust_howl");

    // -- Blizzard -------------------------------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> BLIZZARD_WIND = register("blizzard_wind");

    // -- Weather Radar --------------------------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> RADAR_SWEEP = register("radar_sweep");

    // -- Flash flood ----------------------------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> FLOOD_RISE = register("flood_rise");

    // -- Tsunami --------------------------------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> SEISMIC_RUMBLE = register("seismic_rumble");
    public static final DeferredHolder<SoundEvent, SoundEvent> SEA_WITHDRAW = register("sea_withdraw");
    public static final DeferredHolder<SoundEvent, SoundEvent> TSUNAMI_ROAR = register("tsunami_roar");
    public static final DeferredHolder<SoundEvent, SoundEvent> WAVE_CRASH = register("wave_crash");

    // -- Haboob / fire whirl / waterspout -------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> HABOOB_ROAR = register("haboob_roar");
    public static final DeferredHolder<SoundEvent, SoundEvent> FIRE_WHIRL_ROAR = register("fire_whirl_roar");
    public static final DeferredHolder<SoundEvent, SoundEvent> WATERSPOUT_HISS = register("waterspout_hiss");

    // -- Meteor shower --------------------------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> METEOR_ROAR = register("meteor_roar");
    public static final DeferredHolder<SoundEvent, SoundEvent> METEOR_IMPACT = register("meteor_impact");
    public static final DeferredHolder<SoundEvent, SoundEvent> METEORITE_SIZZLE = register("meteorite_sizzle");

    // -- Items ----------------------------------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> JETPACK_THRUST = register("jetpack_thrust");
    public static final DeferredHolder<SoundEvent, SoundEvent> JETPACK_CHARGE = register("jetpack_charge");


    // -- Earth Breaker: tectonic quake & volcanic events ----------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> EARTHQUAKE_RUMBLE = register("earthquake_rumble");
    public static final DeferredHolder<SoundEvent, SoundEvent> GROUND_CRACK = register("ground_crack");
    public static final DeferredHolder<SoundEvent, SoundEvent> VOLCANO_RUMBLE = register("volcano_rumble");

    // -- Typhoon / wildfire / avalanche -----------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> TYPHOON_WIND = register("typhoon_wind");
    public static final DeferredHolder<SoundEvent, SoundEvent> WILDFIRE_ROAR = register("wildfire_roar");
    public static final DeferredHolder<SoundEvent, SoundEvent> AVALANCHE_ROAR = register("avalanche_roar");

    /**
     * Field order and the group headings only affect the order of entries in SOUNDS; ids come from
     * the strings alone, so where a field sits does not change its id.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> VOLCANO_BLAST = register("volcano_blast");
    public static final DeferredHolder<SoundEvent, SoundEvent> LAVA_BOMB_IMPACT = register("lava_bomb_impact");

    /**
     * Calling this triggers class initialization first, which runs every register call above, so
     * the result includes each holder declared in this class.
     */
    public static Iterable<DeferredHolder<SoundEvent, ? extends SoundEvent>> all() {
        return SOUNDS.getEntries();
    }
}
