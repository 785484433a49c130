/*
 * Names the mod's advancements as identifiers built through Front.id, and grants any one of them
 * to a server player in a single call by awarding every criterion that player still lacks. The
 * advancement is looked up in the server's advancement list by identifier, so an id with no loaded
 * advancement is silently ignored.
 */
package com.torlaria.util;

import com.torlaria.Front;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class FrontAdvancements {
    public static final Identifier ROOT = Front.id("root");
    public static final Identifier READ_THE_SKY = Front.id("read_the_sky");
    public static final Identifier FRONT_LINE = Front.id("front_line");
    public static final Identifier TAKE_COVER = Front.id("take_cover");
    public static final Identifier HAILSTORM = Front.id("hailstorm");
    public static final Identifier HIGH_AND_DRY = Front.id("high_and_dry");
    public static final Identifier GROUNDED = Front.id("grounded");
    public static final Identifier UP_THERE = Front.id("up_there");
    public static final Identifier FULL_SEASON = Front.id("full_season");
    public static final Identifier STORM_CHASER = Front.id("storm_chaser");

    /**
     * Constant names and path strings differ from here on, e.g. FINGER_OF_GOD uses the path "ef5";
     * only the path matters to the lookup in award.
     */
    public static final Identifier FINGER_OF_GOD = Front.id("ef5");
    public static final Identifier SPOUT = Front.id("waterspout");
    public static final Identifier WALL_OF_DUST = Front.id("wall_of_dust");
    public static final Identifier FIRE_WHIRL = Front.id("fire_whirl");
    public static final Identifier NORTHERN_LIGHTS = Front.id("northern_lights");
    public static final Identifier IMPACT = Front.id("impact");
    public static final Identifier SPACE_ROCK = Front.id("space_rock");

    public static final Identifier LIFTOFF = Front.id("liftoff");
    public static final Identifier SHOOTING_STARS = Front.id("shooting_stars");

    public static final Identifier TREMOR = Front.id("tremor");
    public static final Identifier THE_BIG_ONE = Front.id("the_big_one");
    public static final Identifier ERUPTION = Front.id("eruption");
    public static final Identifier OFFERING = Front.id("offering");

    public static final Identifier EYE_OF_THE_STORM = Front.id("eye_of_the_storm");
    public static final Identifier FIRESTORM = Front.id("firestorm");

    public static final Identifier AVALANCHE = Front.id("avalanche");
    public static final Identifier SNOWBOUND = Front.id("snowbound");

    private FrontAdvancements() {
    }

    /**
     * Returns early when the server holds no advancement under id or the player has already
     * completed it; otherwise awards each open criterion, so the advancement completes however
     * many criteria its definition has.
     */
    public static void award(ServerPlayer player, Identifier id) {
        AdvancementHolder holder = player.level().getServer().getAdvancements().get(id);
        if (holder == null) {
            return;
        }
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
        if (progress.isDone()) {
            return;
        }
        // The open criteria are copied into a list first so the loop does not read the progress's
        // remaining criteria while the award calls below update that same progress.
        List<String> remaining = new ArrayList<>();
        progress.getRemainingCriteria().forEach(remaining::add);
        for (String criterion : remaining) {
            player.getAdvancements().award(holder, criterion);
        }
    }
}
