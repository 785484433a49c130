/*
 * Builds the mod's advancement tree as data. The outer provider hands one sub-provider to the
 * vanilla AdvancementProvider, and that sub-provider's generate method creates each holder and
 * passes it to the output consumer to be written. Each advancement is saved as soon as it is
 * built. The holder that save returns becomes the parent of later entries, so a parent must be
 * created before its children. The child helper fixes the shared display settings and the
 * impossible criterion, while title and description build translation keys from the id's path;
 * only the root and Space Rock are assembled by hand, because they carry real triggers.
 */
package com.torlaria.data;

import com.torlaria.registry.FrontItems;
import com.torlaria.util.FrontAdvancements;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.criterion.ImpossibleTrigger;
import net.minecraft.advancements.criterion.InventoryChangeTrigger;
import net.minecraft.advancements.criterion.PlayerTrigger;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.advancements.AdvancementProvider;
import net.minecraft.data.advancements.AdvancementSubProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * The advancement tree, built from the ids in {@link FrontAdvancements}: Read the Sky → Front Line →
 * Finger of God, branching outward through the disasters, and rising to a space rock and the final flight.
 *
 * Apart from the root and Space Rock, every advancement uses an impossible criterion and is granted
 * from code.
 */
public class FrontAdvancementProvider extends AdvancementProvider {

    /**
     * The registry lookup future goes to the base class, which resolves it and passes the result
     * to Tree.generate. The list holds the single sub-provider whose output makes up the whole
     * tree.
     */
    public FrontAdvancementProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries, List.of(new Tree()));
    }

    private static final class Tree implements AdvancementSubProvider {

        /**
         * Five branches hang directly off the root: Read the Sky, Up There, Northern Lights,
         * Impact and Tremor. Every other entry nests under one of these, so the save order below
         * has to follow the depth of the tree.
         */
        @Override
        public void generate(HolderLookup.Provider registries, Consumer<AdvancementHolder> output) {
            // The root is the only entry with a background texture, which sets the tab's backdrop.
            // It passes false for toast, chat announcement and hidden. Its tick criterion is met
            // on a player's first tick, so every player gets it at once and the tab appears.
            AdvancementHolder root = Advancement.Builder.advancement()
                .display(FrontItems.HANDHELD_BAROMETER.get(), title(FrontAdvancements.ROOT),
                    description(FrontAdvancements.ROOT),
                    Identifier.withDefaultNamespace("gui/advancements/backgrounds/stone"),
                    AdvancementType.TASK, false, false, false)
                .addCriterion("tick", PlayerTrigger.TriggerInstance.tick())
                .save(output, FrontAdvancements.ROOT.toString());

            // --- The warnings: you read the sky ---
            AdvancementHolder readTheSky = child(output, root, FrontAdvancements.READ_THE_SKY,
                FrontItems.HANDHELD_THERMOMETER.get(), AdvancementType.TASK);
            // Front Line hangs under Read the Sky. Full Season, Storm Chaser, Spout, Wall of Dust
            // and Eye of the Storm all take frontLine as their parent, so it must be saved before
            // them.
            AdvancementHolder frontLine = child(output, readTheSky, FrontAdvancements.FRONT_LINE,
                FrontItems.STORM_GLASS.get(), AdvancementType.TASK);
            child(output, frontLine, FrontAdvancements.FULL_SEASON,
                FrontItems.ICE_CORE_SAMPLE.get(), AdvancementType.CHALLENGE);
            AdvancementHolder hailstorm = child(output, readTheSky, FrontAdvancements.HAILSTORM,
                FrontItems.RIME_DUST.get(), AdvancementType.TASK);
            child(output, hailstorm, FrontAdvancements.TAKE_COVER,
                FrontItems.STORM_SHUTTER.get(), AdvancementType.TASK);
            child(output, readTheSky, FrontAdvancements.GROUNDED,
                FrontItems.LIGHTNING_ROD_MAST.get(), AdvancementType.TASK);
            // Up There sits directly under the root, not under Read the Sky, as do Northern
            // Lights, Impact and Tremor.
            child(output, root, FrontAdvancements.UP_THERE, FrontItems.UPPER_AIR_KEY.get(), AdvancementType.GOAL);

            // --- The Front Line: the storm reveals itself ---
            AdvancementHolder chaser = child(output, frontLine, FrontAdvancements.STORM_CHASER,
                FrontItems.POCKET_ANEMOMETER.get(), AdvancementType.GOAL);
            child(output, chaser, FrontAdvancements.FINGER_OF_GOD,
                FrontItems.RADAR_MAP.get(), AdvancementType.CHALLENGE);
            child(output, frontLine, FrontAdvancements.SPOUT,
                Items.WATER_BUCKET, AdvancementType.TASK);
            child(output, frontLine, FrontAdvancements.WALL_OF_DUST,
                FrontItems.DUST_LAYER.get(), AdvancementType.TASK);
            child(output, readTheSky, FrontAdvancements.FIRE_WHIRL,
                Items.BLAZE_POWDER, AdvancementType.TASK);
            // High and Dry and Eye of the Storm share the heart of the sea icon, and Front Line
            // and Northern Lights share the storm glass, so icons do not need to be unique.
            child(output, readTheSky, FrontAdvancements.HIGH_AND_DRY,
                Items.HEART_OF_THE_SEA, AdvancementType.CHALLENGE);

            // --- Further horizons ---
            AdvancementHolder lights = child(output, root, FrontAdvancements.NORTHERN_LIGHTS,
                FrontItems.STORM_GLASS.get(), AdvancementType.TASK);
            child(output, lights, FrontAdvancements.SHOOTING_STARS,
                Items.FIREWORK_ROCKET, AdvancementType.TASK);

            // --- Earth: the front runs out of sky ---
            AdvancementHolder impact = child(output, root, FrontAdvancements.IMPACT,
                FrontItems.METEORITE.get(), AdvancementType.GOAL);
            AdvancementHolder tremor = child(output, root, FrontAdvancements.TREMOR,
                Items.CRACKED_STONE_BRICKS, AdvancementType.TASK);
            child(output, tremor, FrontAdvancements.THE_BIG_ONE,
                Items.MAGMA_BLOCK, AdvancementType.CHALLENGE);
            child(output, frontLine, FrontAdvancements.EYE_OF_THE_STORM,
                Items.HEART_OF_THE_SEA, AdvancementType.CHALLENGE);
            child(output, readTheSky, FrontAdvancements.FIRESTORM,
                Items.CHARCOAL, AdvancementType.TASK);
            AdvancementHolder avalanche = child(output, tremor, FrontAdvancements.AVALANCHE,
                Items.SNOW_BLOCK, AdvancementType.TASK);
            child(output, avalanche, FrontAdvancements.SNOWBOUND,
                Items.POWDER_SNOW_BUCKET, AdvancementType.CHALLENGE);
            AdvancementHolder eruption = child(output, tremor, FrontAdvancements.ERUPTION,
                Items.BASALT, AdvancementType.GOAL);
            child(output, eruption, FrontAdvancements.OFFERING,
                Items.LAVA_BUCKET, AdvancementType.CHALLENGE);

            // --- The Front reaches space ---
            AdvancementHolder spaceRock = Advancement.Builder.advancement()
                .parent(impact)
                .display(FrontItems.RAW_METEORIC_IRON.get(), title(FrontAdvancements.SPACE_ROCK),
                    description(FrontAdvancements.SPACE_ROCK), null, AdvancementType.TASK, true, true, false)
                .addCriterion("has_raw_meteoric_iron", InventoryChangeTrigger.TriggerInstance
                    .hasItems(FrontItems.RAW_METEORIC_IRON.get()))
                .save(output, FrontAdvancements.SPACE_ROCK.toString());
            // Space Rock is built by hand because it has a real trigger: InventoryChangeTrigger
            // completes it once raw meteoric iron is in the player's inventory. Liftoff, the last
            // step of the tree, hangs under it.
            child(output, spaceRock, FrontAdvancements.LIFTOFF,
                FrontItems.METEORIC_JETPACK.get(), AdvancementType.CHALLENGE);
        }

        /**
         * Every child shows a toast and a chat message and is not hidden. Its only criterion is
         * named code and uses the impossible trigger, which never fires by itself, so any code
         * that grants the advancement must award the criterion under that name. The id's string
         * form becomes the saved advancement id, and the same Identifier keys the translations
         * through title and description.
         */
        private static AdvancementHolder child(Consumer<AdvancementHolder> output, AdvancementHolder parent,
                Identifier id, ItemLike icon, AdvancementType type) {
            return Advancement.Builder.advancement()
                .parent(parent)
                .display(icon, title(id), description(id), null, type, true, true, false)
                .addCriterion("code", CriteriaTriggers.IMPOSSIBLE.createCriterion(new ImpossibleTrigger.TriggerInstance()))
                .save(output, id.toString());
        }

        /**
         * The key uses only the id's path, so two ids with the same path in different namespaces
         * would share it. For a path of front_line the key is
         * advancements.torlaria.front_line.title. The language provider must define the same
         * key.
         */
        private static Component title(Identifier id) {
            return Component.translatable("advancements."
                + "torlaria" + "." + id.getPath() + ".title");
        }

        /**
         * Built the same way as title but with a description suffix. For front_line the key is
         * advancements.torlaria.front_line.description, and if no translation exists the game
         * shows the raw key.
         */
        private static Component description(Identifier id) {
            return Component.translatable("advancements."
                + "torlaria" + "." + id.getPath() + ".description");
        }
    }
}
