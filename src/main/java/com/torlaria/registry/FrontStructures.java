package com.torlaria.registry;

import com.torlaria.Front;
import com.torlaria.worldgen.StructureKind;
import com.torlaria.worldgen.VolcanoPiece;
import com.torlaria.worldgen.VolcanoStructure;
import com.torlaria.worldgen.WeatherStructure;
import com.torlaria.worldgen.WeatherStructurePiece;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Structure types, placed structures and template pieces.
 *
 * <p>The weather structure kinds share one {@link StructureType}
 * and one piece type, but each {@link StructureKind} has its own {@link Structure} + {@link StructureSet}
 * key. The volcano keeps its own type and piece type.
 */
public final class FrontStructures {
    /**
     * Holds only static registration fields and keys.
     */
    private FrontStructures() {}

    /**
     * The types and piece types below exist only after these registers fire.
     */
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "torlaria");

    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "torlaria");

    /**
     * The outer lambda is the register's supplier. The inner lambda is the StructureType itself,
     * which returns the codec used to read structure JSON.
     */
    public static final Supplier<StructureType<WeatherStructure>> WEATHER_STRUCTURE =
            STRUCTURE_TYPES.register("weather_structure", () -> () -> WeatherStructure.CODEC);

    /**
     * The ContextlessType cast picks the constructor that takes only the saved tag, so pieces
     * reload from chunk data without a context.
     */
    public static final Supplier<StructurePieceType> WEATHER_PIECE =
            STRUCTURE_PIECES.register("weather_piece", () -> (StructurePieceType.ContextlessType) WeatherStructurePiece::new);

    public static final Supplier<StructureType<VolcanoStructure>> VOLCANO =
            STRUCTURE_TYPES.register("volcano", () -> () -> VolcanoStructure.CODEC);

    public static final Supplier<StructurePieceType> VOLCANO_PIECE =
            STRUCTURE_PIECES.register("volcano_piece", () -> (StructurePieceType.ContextlessType) VolcanoPiece::new);

    /** The volcano's structure id. */
    public static final ResourceKey<Structure> VOLCANO_STRUCTURE =
            ResourceKey.create(Registries.STRUCTURE, Front.id("volcano"));

    /** The volcano's structure set id. */
    public static final ResourceKey<StructureSet> VOLCANO_SET =
            ResourceKey.create(Registries.STRUCTURE_SET, Front.id("volcano"));

    /**
     * Structures and sets share the id {@code torlaria:&lt;kind&gt;}.
     */
    public static final Map<StructureKind, ResourceKey<Structure>> STRUCTURES =
            new EnumMap<>(StructureKind.class);

    /**
     * Filled in the static block below with the same key set as STRUCTURES.
     */
    public static final Map<StructureKind, ResourceKey<StructureSet>> STRUCTURE_SETS =
            new EnumMap<>(StructureKind.class);

    static {
        // Every enum constant gets keys, so each kind needs a structure JSON and a structure set
        // JSON in the datapack.
        for (StructureKind kind : StructureKind.values()) {
            // Locale.ROOT keeps lowercasing the same under every default locale. For example, a
            // constant FOO_BAR becomes torlaria:foo_bar.
            Identifier id = Identifier.fromNamespaceAndPath("torlaria",
                    kind.name().toLowerCase(Locale.ROOT));
            // A ResourceKey only names an entry. Lookups with it find nothing unless the datapack
            // defines that id.
            STRUCTURES.put(kind, ResourceKey.create(Registries.STRUCTURE, id));
            STRUCTURE_SETS.put(kind, ResourceKey.create(Registries.STRUCTURE_SET, id));
        }
    }
}
