/*
 * Generates the mod's PNG textures in code during data generation. The constructor records, for
 * each texture id, a canvas size and a painting lambda, and keeps them in registration order.
 * `run` then gives each id a fresh `Canvas`, seeded from the id's `hashCode`, and lets the lambda
 * paint it through chained `Canvas` calls. It encodes the result as PNG and hands the bytes to the
 * cache writer on an async task. Every `Canvas` call changes one shared ARGB array in place and
 * returns the canvas, so call order inside a lambda is layer order. Seeded `Random` streams and
 * hash-based fBm make the pixels depend only on the id, the salts and the canvas size.
 */
package com.torlaria.data;

import com.google.common.hash.Hashing;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

/**
 * Paints the mod's pixel art — blocks, items, particles, entity and
 * environment sprites such as the tornado and the aurora curtain — entirely
 * in code.
 */
public class FrontTextureProvider implements DataProvider {

    /** Canvas size and painting routine of one texture. */
    private record Painter(int width, int height, Consumer<Canvas> paint) {}

    /**
     * Read only in `run`, to find the resource-pack output folder.
     */
    private final PackOutput output;
    /**
     * A `LinkedHashMap`, so `names()` and `run` follow registration order. Re-adding an existing
     * id replaces its painter but keeps its original position.
     */
    private final Map<String, Painter> textures = new LinkedHashMap<>();

    // Instrument blocks and items.
    static final int INSTRUMENT = 0xFFD4D8DC;
    static final int INSTRUMENT_DARK = 0xFF9AA1A8;
    static final int DIAL_FACE = 0xFFF6F4EC;
    static final int STEEL = 0xFF8C939A;
    static final int STEEL_DARK = 0xFF5E656C;
    // Frost, cloud, crystal and dust.
    static final int ICE = 0xFFBFEFF5;
    static final int CLOUD = 0xFFF1F0EA;
    static final int CRYSTAL = 0xFF1B2F8C;
    static final int CRYSTAL_LIGHT = 0xFF5C8CFF;
    static final int DUST = 0xFFCDB186;
    // Hazard stripes and copper.
    static final int HAZARD_YELLOW = 0xFFF2C413;
    static final int HAZARD_BLACK = 0xFF1E1E1E;
    static final int COPPER = 0xFFC0703F;
    // Instrument screens.
    static final int SCREEN = 0xFF0F3A1A;
    static final int SCREEN_GLOW = 0xFF5CFF7A;
    static final int WATER = 0xFF3C6FD0;
    // Insulated parka, trousers and boots.
    static final int PARKA = 0xFF2E5E8C;
    static final int PARKA_DARK = 0xFF21476B;
    static final int PARKA_LIGHT = 0xFF4379AE;
    /**
     * `FUR` and `FUR_SHADE` alternate in `fur()` for the equipment layers and are also palette
     * entries of the coat, hood and boots sprites, so a change here shows up in both.
     */
    static final int FUR = 0xFFEDE3CF;
    static final int FUR_SHADE = 0xFFD1C3A6;
    static final int ZIP = 0xFFB9C0C7;
    static final int PANTS = 0xFF3C4351;
    static final int PANTS_DARK = 0xFF2B313C;
    static final int BOOT = 0xFF4E3727;
    static final int BOOT_DARK = 0xFF34241A;
    // Rain cloak.
    static final int RAIN = 0xFFF2C413;
    static final int RAIN_SHADE = 0xFFCF9F0C;
    static final int RAIN_BUTTON = 0xFF6A5208;
    static final int REFLECTIVE = 0xFFDDE1E6;
    // Meteoric jetpack.
    static final int JET_METAL = 0xFF4E5461;
    static final int JET_LIGHT = 0xFF8E97A8;
    static final int JET_DARK = 0xFF2C3037;
    /**
     * Shared by the jetpack body layer (`jetpackBody`) and the jetpack item sprite palette.
     */
    static final int STRAP = 0xFF4A3526;
    /**
     * Used only for the checkered panel on the back face in `jetpackBody`.
     */
    static final int CRYSTAL_GLOW = 0xFF6E9CFF;
    /**
     * Used for the indicator light and the lit nozzle row in `jetpackBody`, and as the last
     * palette entry (`f`) of the jetpack sprite.
     */
    static final int THRUST = 0xFFFF8A20;

    /**
     * Registration happens eagerly here, but no pixels are painted until `run` creates the
     * canvases.
     */
    public FrontTextureProvider(PackOutput output) {
        this.output = output;
        registerAll();
    }

    /** Every texture id this provider generates. */
    public List<String> names() {
        // Returns a new list, so callers cannot change the registered set through it; the order is
        // registration order.
        return new ArrayList<>(textures.keySet());
    }

    /**
     * Overload for the common 16x16 block, item and particle canvas.
     */
    private void add(String name, Consumer<Canvas> paint) {
        textures.put(name, new Painter(16, 16, paint));
    }

    /**
     * Explicit canvas size, used for the larger sprites, the 8x8 particles and the 64x32 equipment
     * layers.
     */
    private void add(String name, int w, int h, Consumer<Canvas> paint) {
        textures.put(name, new Painter(w, h, paint));
    }

    // -------------------------------------------------------------------
    // Face painters for the 64x32 equipment layers.
    // -------------------------------------------------------------------

    /** A two-tone checker that reads as fur. */
    private static int fur(int fx, int fy) {
        // Checker on the parity of `fx+fy`: (0,0) gives `FUR` and (1,0) gives `FUR_SHADE`.
        // Coordinates are face-local, so the pattern restarts at each face's origin.
        return (fx + fy) % 2 == 0 ? FUR : FUR_SHADE;
    }

    /** Parka quilting: horizontal steps with a dimmer seam every third row. */
    private static int quilted(int fy, int main, int seam) {
        // With `fy` counted from 0, rows 2, 5, 8 and 11 get the seam colour and every other row
        // the main colour.
        return fy % 3 == 2 ? seam : main;
    }

    /** The parka hood on the head cube. */
    static int parkaHood(Canvas.Face face, int fx, int fy, int fw, int fh) {
        // Used on the 8x8x8 head box, so every face is 8x8. Returning 0 writes a fully transparent
        // pixel and overwrites anything painted there earlier.
        return switch (face) {
            // A centre seam on the crown.
            case TOP -> (fx == 3 || fx == 4) ? PARKA_DARK : PARKA;
            // No underside.
            case BOTTOM -> 0;
            // The face opening stays clear; fur frames it below the top row.
            case FRONT -> (fy >= 2 && fx >= 1 && fx <= fw - 2) ? 0 : // face opening
                    // On the front, row 0 is shell and row 1 is fur across the whole width.
                    // Columns 0 and 7 carry fur from row 2 down, and columns 1–6 of rows 2–7 stay
                    // transparent as the opening.
                    fy == 0 ? PARKA : fur(fx, fy);
            // In the unwrapped layout, the right face's last column meets the front's first
            // column. The fur therefore continues around the edge of the face opening. The left
            // face does the same with its column 0.
            case RIGHT -> fx == fw - 1 && fy >= 1 ? fur(fx, fy) : quilted(fy, PARKA, PARKA_DARK);
            case LEFT -> fx == 0 && fy >= 1 ? fur(fx, fy) : quilted(fy, PARKA, PARKA_DARK);
            case BACK -> quilted(fy, PARKA, PARKA_DARK);
        };
    }

    /** The parka body: fur collar, front placket with zip, dark hem. */
    static int parkaBody(Canvas.Face face, int fx, int fy, int fw, int fh) {
        // Used on the 8x12x4 body box: front and back are 8x12, the sides 4x12, and top and bottom
        // 8x4.
        return switch (face) {
            // Columns 3 and 4 on the top line up with the placket and zip columns of the front
            // face.
            case TOP -> (fx == 3 || fx == 4) ? fur(fx, fy) : PARKA;
            case BOTTOM -> PARKA_DARK;
            // On the 12-row side faces, row 11 is the hem and the rest is quilted.
            case RIGHT, LEFT -> fy == fh - 1 ? PARKA_DARK : quilted(fy, PARKA, PARKA_DARK);
            // Tests run in order, so the fur collar on row 0 wins over the placket. The placket
            // and zip columns run through the hem row because they are tested before it. Row 8 is
            // also a seam row (8 % 3 == 2), so the highlights at columns 1 and 6 replace the seam
            // there.
            case FRONT -> fy == 0 ? fur(fx, fy)
                    : fx == 3 ? PARKA_DARK                         // placket
                    : fx == 4 ? ZIP                                 // zip teeth
                    : fy == fh - 1 ? PARKA_DARK                     // hem
                    : (fy == 8 && (fx == 1 || fx == 6)) ? PARKA_LIGHT // highlights
                    : quilted(fy, PARKA, PARKA_DARK);               // quilting
            // The back matches the front without the placket, zip and highlights.
            case BACK -> fy == 0 ? fur(fx, fy)
                    : fy == fh - 1 ? PARKA_DARK
                    : quilted(fy, PARKA, PARKA_DARK);
        };
    }

    /** The sleeves: light shoulder cap and a fur cuff. */
    static int parkaArm(Canvas.Face face, int fx, int fy, int fw, int fh) {
        // Used on the 4x12x4 arm box. On the four side faces, the fur cuff on rows 10–11 is tested
        // first, then the light shoulder row 0, then quilting.
        return switch (face) {
            case TOP -> PARKA_LIGHT;  // shoulder
            case BOTTOM -> fur(fx, fy);
            default -> fy >= fh - 2 ? fur(fx, fy) : fy == 0 ? PARKA_LIGHT : quilted(fy, PARKA, PARKA_DARK);
        };
    }

    /**
     * The parka's boots on the leg box: the upper rows stay clear, rows 6-7
     * hold fur trim on every side face, then the boot with a dark sole row
     * and a dark toe stripe on the front.
     */
    static int boot(Canvas.Face face, int fx, int fy, int fw, int fh) {
        // Used on the 4x12x4 leg box. The top face is transparent.
        if (face == Canvas.Face.TOP) return 0;
        // This return must come before the row tests. The bottom face is only 4 rows deep, so `fy
        // < 6` would otherwise make it fully transparent.
        if (face == Canvas.Face.BOTTOM) return BOOT_DARK;
        if (fy < 6) return 0;
        if (fy < 8) return fur(fx, fy);                      // trim, front/sides/back alike
        // With fh = 12, boot rows are 8–11. Row 11 is the dark sole on every side face, and the
        // front also darkens row 9 as the toe stripe.
        return (fy == fh - 1 || face == Canvas.Face.FRONT && fy == 9) ? BOOT_DARK : BOOT;
    }

    /** Trouser waistband: a dark band with the fly on the front. */
    static int trouserWaist(Canvas.Face face, int fx, int fy, int fw, int fh) {
        // Used on the 8x12x4 body box. Only rows 8–11 of the four side faces are painted: row 8 is
        // the band and rows 9–11 are trouser cloth.
        if (face == Canvas.Face.TOP) return 0;
        // Returned before the row tests, because the bottom face is 4 rows deep and `fy < 8` would
        // clear it entirely.
        if (face == Canvas.Face.BOTTOM) return PANTS;
        if (fy < 8) return 0; // left clear
        if (fy == 8) {
            if (face == Canvas.Face.FRONT && (fx == 3 || fx == 4)) return ZIP; // fly
            return PANTS_DARK;                                                  // waistband
        }
        return PANTS;
    }

    /** Trouser legs: a knee seam, pocket flaps on the thighs. */
    static int trouserLeg(Canvas.Face face, int fx, int fy, int fw, int fh) {
        // Used on the 4x12x4 leg box. The top face is cloth and the bottom face is transparent.
        if (face == Canvas.Face.TOP) return PANTS;
        if (face == Canvas.Face.BOTTOM) return 0;
        // With fh = 12, only row 11 is left transparent here; row 10 is the dark seam.
        if (fy > 10) return 0; // left clear
        if (fy == 10) return PANTS_DARK; // knee seam
        // The front pocket flap is a 2x2 block at columns 1–2, rows 5–6.
        if (face == Canvas.Face.FRONT && (fy == 5 || fy == 6) && (fx == 1 || fx == 2)) return PANTS_DARK; // pockets
        // The side faces are 4 wide (the box depth), and column 1 of each gets the seam line.
        if ((face == Canvas.Face.LEFT || face == Canvas.Face.RIGHT) && fx == 1) return PANTS_DARK; // leg seam
        return PANTS;
    }

    /** Raincoat body: rain shell with a reflective tape stripe and placket buttons. */
    static int raincoatBody(Canvas.Face face, int fx, int fy, int fw, int fh) {
        // Used on the 8x12x4 body box.
        return switch (face) {
            case TOP -> RAIN; // shoulders
            case BOTTOM -> RAIN_SHADE;
            case FRONT -> {
                // Collar rows 0–1 and hem row 11 are tested first, so nothing else shows on them.
                if (fy <= 1 || fy == fh - 1) yield RAIN_SHADE; // collar + hem go dim
                // The tape on row 7 is tested before the placket column, so it crosses the placket
                // unbroken.
                if (fy == 7) yield REFLECTIVE;                 // reflective tape
                if (fx == 3) yield RAIN_SHADE;                 // placket
                // `fy % 3 == 1` matches rows 1, 4, 7 and 10. Rows 1 and 7 are already taken above,
                // so buttons appear only on rows 4 and 10 of column 4.
                if (fx == 4 && fy % 3 == 1) yield RAIN_BUTTON; // buttons
                yield RAIN;
            }
            // Right, left and back faces: tape on row 7, with shade on the first row and on the
            // hem row (11).
            default -> fy == 7 ? REFLECTIVE : (fy == 0 || fy == fh - 1 ? RAIN_SHADE : RAIN);
        };
    }

    /** Raincoat sleeves: reflective tape and a dim cuff. */
    static int raincoatArm(Canvas.Face face, int fx, int fy, int fw, int fh) {
        // Used on the 4x12x4 arm box.
        return switch (face) {
            case TOP -> RAIN;
            case BOTTOM -> RAIN_SHADE;
            // On the side faces, row 7 carries the tape and rows 10–11 form the shaded cuff.
            default -> fy == 7 ? REFLECTIVE : (fy >= fh - 2 ? RAIN_SHADE : RAIN);
        };
    }

    /** Jetpack on the body box: straps in front, twin tanks and a glowing crystal panel on the back. */
    static int jetpackBody(Canvas.Face face, int fx, int fy, int fw, int fh) {
        // Only the back face reads this. With fw = 8, the tank columns are 0–2 and 5–7, leaving
        // columns 3–4 between the tanks.
        boolean tank = fx <= 2 || fx >= fw - 3;
        return switch (face) {
            // On the 8-wide top face, columns 1 and 6 carry the straps over the shoulders; the
            // rest is transparent.
            case TOP -> (fx == 1 || fx == fw - 2) ? STRAP : 0;
            // Nozzle undersides below the tanks.
            case BOTTOM -> (fx == 1 || fx == 2 || fx == fw - 2 || fx == fw - 3) ? JET_DARK : 0;
            case FRONT -> {
                // The straps run down columns 1 and 6, with a lighter buckle on row 6. Columns 2–5
                // of row 6 are the chest strap, and two pixels on row 3 are the indicator.
                // Everything else on the front is transparent.
                if (fx == 1 || fx == fw - 2) yield fy == 6 ? JET_LIGHT : STRAP; // shoulder straps, buckle
                if (fy == 6 && fx > 1 && fx < fw - 2) yield STRAP;              // chest strap
                yield (fy == 3 && (fx == 3 || fx == 4)) ? THRUST : 0;           // indicator light
            }
            // The side faces are 4 wide. Column 0 of the right face and the last column of the
            // left face adjoin the back face in the unwrap, so they carry the tank metal.
            case RIGHT -> fx == 0 ? JET_METAL : (fy <= 1 ? STRAP : 0);
            case LEFT -> fx == fw - 1 ? JET_METAL : (fy <= 1 ? STRAP : 0);
            // Tanks on both sides, lit nozzles at the bottom, a checkered
            // crystal panel between the tanks on rows 3-7.
            case BACK -> {
                // With fh = 12, rows 10–11 are the nozzles: row 10 dark and row 11 lit, under the
                // tank columns only. Between the tanks these rows stay transparent.
                if (fy >= fh - 2) {
                    yield tank ? (fy == fh - 1 ? THRUST : JET_DARK) : 0;
                }
                if (tank) {
                    // Tank columns have a dark cap on row 0 and highlights on columns 1 and 6; the
                    // rest is metal.
                    yield fy == 0 ? JET_DARK : (fx == 1 || fx == fw - 2 ? JET_LIGHT : JET_METAL);
                }
                // Columns 3–4 are dark except rows 3–7. Those rows alternate by `(fx+fy)` parity
                // between `CRYSTAL_GLOW` and a paler literal colour.
                yield (fy >= 3 && fy <= 7) ? ((fx + fy) % 2 == 0 ? CRYSTAL_GLOW : 0xFFA8C8FF) : JET_DARK;
            }
        };
    }

    /**
     * Hand-drawn 16x16 item sprites. Each character is looked up in the
     * palette key string given at the {@code art} call; the keys are noted at
     * each sprite.
     */
    private static final String[] RAW_METEORIC_ART = {    // oRrg
            "................",
            "................",
            ".....ooooo......",
            "...ooRRrRRoo....",
            "..oRrRRgRRRRo...",
            "..oRRgRRrRRRRo..",
            ".oRrRRRRRgRRRo..",
            ".oRRRgRrRRRRRRo.",
            ".oRgRRRRRRgRrRo.",
            "..oRRrRgRRRRRo..",
            "..oRRRRRRrRRo...",
            "...ooRRgRRoo....",
            ".....ooooo......",
            "................",
            "................",
            "................",
    };
    /**
     * Each row is 16 characters. `.` appears in no key string, so `art` turns it into a
     * transparent pixel.
     */
    private static final String[] INGOT_ART = {           // oHhMd
            "................",
            "................",
            "................",
            "................",
            "......oooooo....",
            "....ooHHHHHHo...",
            "..ooHhhhhhhMo...",
            ".oHhhhhhhhMMo...",
            ".oMMhhhhhMMdo...",
            ".oMMMMMMMMddo...",
            "..ooMMMMMddo....",
            "....oooooo......",
            "................",
            "................",
            "................",
            "................",
    };
    /**
     * Nine keys, so the `art` call must pass nine colours in the same order as `ohMdscCyf`.
     */
    private static final String[] JETPACK_ART = {            // ohMdscCyf
            "................",
            "..oooo....oooo..",
            ".ohMMdo..ohMMdo.",
            ".ohMMdossohMMdo.",
            ".ohMMdocCohMMdo.",
            ".ohMMdoCcohMMdo.",
            ".ohMMdocCohMMdo.",
            ".ohMMdossohMMdo.",
            ".ohMMdo..ohMMdo.",
            ".ohMMdo..ohMMdo.",
            "..oddo....oddo..",
            "..oddo....oddo..",
            "...yy......yy...",
            "..fyyf....fyyf..",
            "...ff......ff...",
            "................",
    };

    /**
     * Seven keys (`obdlfFz`); the colour at index k fills every cell holding the k-th key
     * character.
     */
    private static final String[] COAT_ART = {               // obdlfFz
            "................",
            ".....offffo.....",
            "...oofFddFfoo...",
            "..obbbfzzfbbbo..",
            ".obbbbbzzbbbbbo.",
            ".obdbbbzzbbbdbo.",
            ".oblbdbzzbdblbo.",
            ".obdbbbzzbbbdbo.",
            ".obdbdbzzbdbdbo.",
            ".ofFbbbzzbbbFfo.",
            ".offobbzzbbofFo.",
            "..ooobbzzbbooo..",
            "....obdzzdbo....",
            "....obbzzbbo....",
            "....oddddddo....",
            ".....oooooo.....",
    };
    /**
     * Key `z` marks the scattered placket dots and `f` the full-width stripe on row 7.
     */
    private static final String[] RAIN_CLOAK_ART = {         // obdfFz
            "................",
            ".....oddddo.....",
            "...oodFbbFdoo...",
            "..obbbdbzdbbbo..",
            ".obbbbbbzbbbbbo.",
            ".obdbbbbbbbbdbo.",
            ".obbbbbbzbbbbbo.",
            ".offfffffffffFo.",
            ".obbbbbbbbbbbbo.",
            ".odbbbbbzbbbbdo.",
            ".oddobbbbbbodFo.",
            "..ooobbbbbbooo..",
            "....obbbzbbo....",
            "....obbbbbbo....",
            "....oddddddo....",
            ".....oooooo.....",
    };
    /**
     * Key `k` fills the hood's inner opening and `f`/`F` the fur frame around it.
     */
    private static final String[] HOOD_ART = {               // obdfFk
            "................",
            ".....oooooo.....",
            "....obbbbbbo....",
            "...obbdbbdbbo...",
            "..obbbbbbbbbbo..",
            "..obbffffffbbo..",
            "..obfFkkkkFfbo..",
            "..obfkkkkkkfbo..",
            "..obfkkkkkkfbo..",
            "..obfFkkkkFfbo..",
            "..obbffffffbbo..",
            "..obbbbbbbbbbo..",
            "...obbbddbbbo...",
            "....oddddddo....",
            ".....oooooo.....",
            "................",
    };
    /**
     * Only three keys; `q` marks the waistband and cuff rows.
     */
    private static final String[] PANTS_ART = {         // opq
            "................",
            "...oooooooooo...",
            "...oqqqqqqqqo...",
            "...oppppppppo...",
            "...oppppppppo...",
            "...opppoopppo...",
            "...opppoopppo...",
            "...opppoopppo...",
            "...opqpoopqpo...",
            "...opqpoopqpo...",
            "...opppoopppo...",
            "...opppoopppo...",
            "...oqqqooqqqo...",
            "...oooo..oooo...",
            "................",
            "................",
    };
    /**
     * `D` marks a dark pixel on row 8 and the full sole row 11 of each boot.
     */
    private static final String[] BOOTS_ART = {         // oBDfF
            "................",
            "................",
            "................",
            "..oooo...oooo...",
            "..offo...offo...",
            "..oFfo...oFfo...",
            "..oBBo...oBBo...",
            "..oBBo...oBBo...",
            "..oBDo...oBDo...",
            "..oBBoo..oBBoo..",
            "..oBBBBo.oBBBBo.",
            "..oDDDDo.oDDDDo.",
            "..oooooo.oooooo.",
            "................",
            "................",
            "................",
    };

    /**
     * Every texture is registered here. The numeric salt given to each seeded call offsets that
     * call's random sequence, so two calls on the same canvas do not repeat the same pattern.
     * Different ids already differ because the canvas seed comes from the id.
     */
    private void registerAll() {
        // --- Instrument blocks ---
        add("block/instrument_side", c -> c
                .fill(INSTRUMENT)
                .noise(10, 1)
                .border(INSTRUMENT_DARK)
                .rivets(STEEL_DARK));
        // Noise runs before the inset square and the border, so those stay as flat colours and
        // only the base fill is jittered.
        add("block/instrument_top", c -> c
                .fill(INSTRUMENT)
                .noise(10, 2)
                .rect(4, 4, 11, 11, INSTRUMENT_DARK)
                .border(INSTRUMENT_DARK));

        // The needle angle is in radians, measured clockwise from straight up, because `needle`
        // subtracts π/2 and canvas y grows downward. 0.3 points a little right of up.
        add("block/barometer_block_front", c -> c
                .fill(INSTRUMENT).border(INSTRUMENT_DARK)
                .dial(DIAL_FACE, 0xFF202020, 0.3, 0xFFB03020));
        // An angle of 1.2 rad (about 69°) points the needle toward the upper right, past the
        // barometer's.
        add("block/hygrometer_block_front", c -> c
                .fill(INSTRUMENT).border(INSTRUMENT_DARK)
                .dial(DIAL_FACE, 0xFF202020, 1.2, 0xFF2060B0));
        // Glass column on rows 2–6, liquid on rows 7–12, and a bulb disc at (8,13).
        add("block/thermometer_block_front", c -> c
                .fill(INSTRUMENT).border(INSTRUMENT_DARK)
                .tube(0xFFE8E8E8, 0xFFC02020));
        // Glass box x 5–10, y 2–13, with liquid from row 9 down, a frame, and tick marks in column
        // 11.
        add("block/rain_gauge_front", c -> c
                .fill(INSTRUMENT).border(INSTRUMENT_DARK)
                .gauge(0xFFE0F0FF, WATER));

        // Weather station blocks.
        add("block/wind_vane", c -> c
                .fill(STEEL).noise(16, 3).border(STEEL_DARK));
        // A screen box at x 2–13, y 2–9 with a sine trace inside it, then three 3x3 lamps on rows
        // 11–13.
        add("block/weather_station_core_front", c -> c
                .fill(INSTRUMENT).border(INSTRUMENT_DARK)
                .rect(2, 2, 13, 9, SCREEN)
                .graph(2, 2, 13, 9, SCREEN_GLOW)
                .rect(3, 11, 5, 13, 0xFFB03020)
                .rect(7, 11, 9, 13, 0xFF20A040)
                .rect(11, 11, 13, 13, 0xFF2060B0));
        // Vents are drawn after the noise, so they remain one flat colour.
        add("block/weather_station_core_side", c -> c
                .fill(INSTRUMENT).noise(10, 4).border(INSTRUMENT_DARK)
                .vents(INSTRUMENT_DARK));
        add("block/weather_station_core_top", c -> c
                .fill(INSTRUMENT).noise(10, 5).border(INSTRUMENT_DARK)
                .rect(6, 6, 9, 9, STEEL_DARK));

        // Radar console and dish.
        add("block/radar_console_front", c -> c
                .fill(STEEL).border(STEEL_DARK)
                .rect(2, 2, 13, 13, SCREEN)
                .rings(8, 8, SCREEN_GLOW)
                .rect(8, 3, 8, 8, SCREEN_GLOW));
        // Same side treatment as the station core, in steel.
        add("block/radar_console_side", c -> c
                .fill(STEEL).noise(16, 6).border(STEEL_DARK)
                .vents(STEEL_DARK));
        // Top: noise on steel, then the dark frame.
        add("block/radar_console_top", c -> c
                .fill(STEEL).noise(16, 7).border(STEEL_DARK));
        // Rings at radii 2, 4 and 6 around (8,8), then a 2x2 hub at x 7–8, y 7–8.
        add("block/radar_dish", c -> c
                .fill(0xFFE8ECEF)
                .rings(8, 8, 0xFFB0B8C0)
                .rect(7, 7, 8, 8, STEEL_DARK));
        // Hazard stripes cover rows 12–15, the bottom quarter of the 16-row canvas.
        add("block/lightning_rod_mast", c -> c
                .fill(COPPER).noise(20, 10)
                .stripesH(12, 15, HAZARD_YELLOW, HAZARD_BLACK));

        // Shutters and glass.
        add("block/storm_shutter", c -> c
                .fill(STEEL)
                .slats(STEEL_DARK)
                .stripesH(0, 1, HAZARD_YELLOW, HAZARD_BLACK));
        // The fill makes every pixel alpha 0. Frame and bars are two pixels wide in the middle
        // (columns and rows 7–8), plus three single glint pixels.
        add("block/reinforced_glass", c -> c
                .fill(0x00000000)          // the face is see-through; only the frame is drawn
                .border(0xFF9FB4C0)
                .rect(7, 0, 8, 15, 0xFF9FB4C0)   // vertical bar through the middle
                .rect(0, 7, 15, 8, 0xFF9FB4C0)   // horizontal
                .pixel(3, 3, 0xFFE8F4FA).pixel(4, 2, 0xFFE8F4FA).pixel(12, 11, 0xFFE8F4FA));

        // Quilt seams are drawn over the flat fill wherever x+y or x−y is a multiple of 8.
        add("block/insulated_panel", c -> c
                .fill(0xFFE9DFC8).quilt(0xFFC9B99A));
        // The 0xA0 alpha of the fill survives `noise`, which changes only RGB; the streaks are
        // drawn afterwards with their own alpha.
        add("block/frost_ice_layer", c -> c
                // Translucent ice with a few diagonal frost streaks.
                .fill(0xA0BFEFF5).noise(16, 23).streaks(0xC0E8FBFF, 24));
        // `speckle` makes w*h/8 = 32 draws on 16x16; repeats are possible, so it may cover fewer
        // distinct pixels.
        add("block/dust_layer", c -> c
                .fill(DUST).noise(22, 25).speckle(0xFFB39870, 26));
        add("block/cloud_stone", c -> c
                .fill(CLOUD).noise(12, 27).speckle(0xFFDCDAD2, 28));
        // Same recipe as the frost layer, with a more opaque fill and streak colour.
        add("block/rime_block", c -> c
                .fill(0xC8BFEFF5).noise(20, 29).streaks(0xE0F4FDFF, 30));
        // `veins` draws three random walks downward in the lighter crystal colour.
        add("block/charged_crystal_block", c -> c
                .fill(CRYSTAL).noise(16, 31).veins(CRYSTAL_LIGHT, 32));
        add("block/upper_air_portal_frame_side", c -> c
                .fill(STEEL).noise(16, 33).border(STEEL_DARK)
                .rect(3, 6, 12, 9, CRYSTAL));
        add("block/upper_air_portal_frame_top", c -> c
                .fill(STEEL).border(STEEL_DARK)
                .rect(4, 4, 11, 11, CRYSTAL));
        // The charged variant swaps the inner square to the lighter colour and adds a 4x4 core at
        // 6–9.
        add("block/upper_air_portal_frame_top_charged", c -> c
                .fill(STEEL).border(STEEL_DARK)
                .rect(4, 4, 11, 11, CRYSTAL_LIGHT)
                .rect(6, 6, 9, 9, 0xFFE0F0FF));
        // Bottom face: dark steel with noise only, no frame.
        add("block/upper_air_portal_frame_bottom", c -> c
                .fill(STEEL_DARK).noise(16, 34));

        // --- Items: instruments ---
        add("item/handheld_barometer", c -> c
                .disc(8, 8, 6, INSTRUMENT_DARK).disc(8, 8, 5, DIAL_FACE)
                .needle(8, 8, 0.3, 0xFFB03020).pixel(8, 1, STEEL_DARK));
        // Items with no `fill` start from the canvas's all-zero array, so everything outside the
        // drawn shapes is transparent.
        add("item/handheld_hygrometer", c -> c
                .disc(8, 8, 6, INSTRUMENT_DARK).disc(8, 8, 5, DIAL_FACE)
                .needle(8, 8, 1.2, 0xFF2060B0).pixel(8, 1, STEEL_DARK));
        // The liquid overwrites the lower part of the glass column (rows 7–12), and the bulb sits
        // below at (8,13).
        add("item/handheld_thermometer", c -> c
                .rect(7, 1, 8, 12, 0xFFE8E8E8).rect(7, 7, 8, 12, 0xFFC02020)
                .disc(8, 13, 2, 0xFFC02020));
        // The stem runs along column 7–8 from row 8 down; `cups` adds the arm on row 5 and three
        // cups.
        add("item/pocket_anemometer", c -> c
                .rect(7, 8, 8, 15, STEEL_DARK)
                .cups(INSTRUMENT, STEEL_DARK));
        // Paper fill, then printed rules on rows 3, 6, 9 and 12, then the frame on the paper's
        // edge.
        add("item/forecast_slip", c -> c
                .rect(3, 1, 12, 14, 0xFFF4F1E6)
                .lines(0xFF7A776C)
                .borderArea(3, 1, 12, 14, 0xFFB8B3A4));
        // Blank map: a dark box with a frame, no rings or blips.
        add("item/radar_map", c -> c
                .rect(2, 2, 13, 13, 0xFF1C2A20)
                .borderArea(2, 2, 13, 13, 0xFF6F8F6F));
        // A `blob` is `disc` with r = 1, whose test is dx²+dy² ≤ 1, so each blip is a five-pixel
        // plus shape. The frame is drawn last so it stays on top.
        add("item/radar_map_recorded", c -> c
                .rect(2, 2, 13, 13, SCREEN)
                .rings(8, 8, SCREEN_GLOW)
                .blob(9, 6, 0xFFE0E020)                  // yellow blip
                .blob(5, 9, 0xFF2FC02F)                  // green blip
                .borderArea(2, 2, 13, 13, 0xFF6F8F6F));
        // The trace uses the same box as the paper, keeping the wave inside x 4–11.
        add("item/sounding_data", c -> c
                .rect(3, 2, 12, 13, 0xFFE0F0FF)
                .graph(3, 2, 12, 13, 0xFF2060B0)
                .borderArea(3, 2, 12, 13, 0xFF7090B0));
        // With `crystalRows` 3, `glassTube` scatters 9 pixels over x 6–9, rows 10–13. The rising
        // variant uses 1 (3 pixels, rows 12–13) and the falling variant 7 (21 pixels, rows 6–13).
        add("item/storm_glass", c -> c.glassTube(0xFFD8ECF0, 0xFFE8E8E0, 3));
        add("item/storm_glass_rising", c -> c.glassTube(0xFFD8ECF0, 0xFFF4F4F0, 1));
        add("item/storm_glass_falling", c -> c.glassTube(0xFFD8ECF0, 0xFFC8CCD0, 7));

        // --- Blocks: meteorite ---
        add("block/meteorite", c -> c
                .field(4, 4, 4, 82, 0xFF222128, 0xFF4C4A55, 1.7f)
                .speckle(0xFF9AA3B2, 83));
        // The field replaces every pixel with a dark mottle, then three orange veins run through
        // it.
        add("block/meteorite_hot", c -> c
                .field(4, 4, 4, 85, 0xFF1C1616, 0xFF3C2C28, 1.7f)
                .veins(0xFFFF7418, 86));

        // --- Items: hand-drawn sprites ---
        add("item/raw_meteoric_iron", c -> c.art(RAW_METEORIC_ART,
                "oRrg", 0xFF121216, 0xFF3F3E46, 0xFF2A292F, 0xFFB8C2D2));
        // Five colours, matching the five keys `oHhMd` in order.
        add("item/meteoric_iron_ingot", c -> c.art(INGOT_ART,
                "oHhMd", 0xFF1D2027, 0xFFD0D6E4, 0xFF929BB0, 0xFF5E6678, 0xFF3A3F4B));
        // Key `s` and the last key `f` reuse the shared `STRAP` and `THRUST` constants.
        add("item/meteoric_jetpack", c -> c.art(JETPACK_ART,
                "ohMdscCyf", 0xFF15181D, 0xFF9AA3B4, 0xFF555C69, 0xFF30343C,
                STRAP, 0xFF4F7EF0, 0xFFA8C8FF, 0xFFFFE070, THRUST));

        // --- Storm gear ---
        add("item/rain_cloak", c -> c.art(RAIN_CLOAK_ART,
                "obdfFz", 0xFF5A4508, RAIN, 0xFFD1A20C, 0xFFD1A20C, 0xFFB8900A, 0xFF8A6A10));
        // Palette order follows `obdlfFz`: outline, shell, dark, light, fur, fur shade, zip.
        add("item/insulated_coat", c -> c.art(COAT_ART,
                "obdlfFz", 0xFF15263A, PARKA, PARKA_DARK, PARKA_LIGHT, FUR, FUR_SHADE, ZIP));
        // Key `k` takes the last, near-black colour for the opening.
        add("item/insulated_hood", c -> c.art(HOOD_ART,
                "obdfFk", 0xFF15263A, PARKA, PARKA_DARK, FUR, FUR_SHADE, 0xFF10161E));
        // Three colours for the three keys `opq`.
        add("item/insulated_leggings", c -> c.art(PANTS_ART,
                "opq", 0xFF15191F, PANTS, PANTS_DARK));
        // The boot sprite reuses `BOOT`, `BOOT_DARK` and both fur colours.
        add("item/insulated_boots", c -> c.art(BOOTS_ART,
                "oBDfF", 0xFF1E140C, BOOT, BOOT_DARK, FUR, FUR_SHADE));

        // An ice column at x 6–9, crossed by one-pixel darker bands on rows 4, 8 and 11.
        add("item/ice_core_sample", c -> c
                .rect(6, 1, 9, 14, ICE)
                .rect(6, 4, 9, 4, 0xFF9FD6E0)
                .rect(6, 8, 9, 8, 0xFF9FD6E0)
                .rect(6, 11, 9, 11, 0xFF9FD6E0));
        // A Manhattan diamond of radius 5 with a smaller radius-2 diamond on top. A radius r
        // covers 2r²+2r+1 pixels: 61 for r = 5 and 13 for r = 2.
        add("item/charged_crystal", c -> c
                .diamond(8, 8, 5, CRYSTAL)
                .diamond(8, 8, 2, CRYSTAL_LIGHT));
        // The first area is 10x9, so 90/3 = 30 draws; the inner 8x7 area gets 56/3 = 18 white
        // draws.
        add("item/rime_dust", c -> c
                .speckleArea(3, 5, 12, 13, ICE, 35)
                .speckleArea(4, 6, 11, 12, 0xFFFFFFFF, 36));
        // The shaft spans x 2–10, rows 7–8, with two bit blocks below it and a diamond head at
        // (12,7).
        add("item/upper_air_key", c -> c
                .rect(2, 7, 10, 8, STEEL)
                .rect(8, 9, 9, 11, STEEL)
                .rect(5, 9, 6, 10, STEEL)
                .diamond(12, 7, 3, CRYSTAL_LIGHT));

        // Rings at radii 2, 4 and 6, then a disc of radius 2 covering the centre.
        add("item/copper_wire_coil", c -> c
                .rings(8, 8, COPPER).disc(8, 8, 2, 0xFF6A3A1C));

        // --- Full-canvas phenomenon sprites ---
        add("entity/tornado", 64, 64, c -> c
                .field(3, 12, 4, 60, 0xFF8E9096, 0xFFF2F3F5, 1.6f)
                // Mostly opaque, with soft mottled edges.
                .alphaField(3, 12, 3, 61, 0.55f, 1.0f, 1.4f));

        // Fewer, rounder cells than the tornado, with a lower alpha floor (0.35), so the debris is
        // more see-through.
        add("entity/tornado_debris", 64, 64, c -> c
                .field(4, 6, 4, 62, 0xFFA89C8C, 0xFFFFFFFF, 1.5f)
                .alphaField(4, 6, 4, 63, 0.35f, 1.0f, 1.6f));

        // Same cell layout as the tornado, but with an alpha floor of 0.3.
        add("entity/waterspout", 64, 64, c -> c
                .field(2, 12, 4, 64, 0xFFC4D2DC, 0xFFFFFFFF, 1.5f)
                .alphaField(2, 12, 3, 65, 0.3f, 1.0f, 1.5f));

        // 12 by 3 cells on 64x64 gives blotches about 5 pixels wide and 21 tall. With min 0.85,
        // alpha stays between 217 and 255.
        add("entity/tsunami", 64, 64, c -> c
                .field(12, 3, 4, 66, 0xFFAEC2C6, 0xFFFFFFFF, 1.8f)
                .alphaField(12, 3, 3, 67, 0.85f, 1.0f, 1.0f));

        // A min of 0.0 lets the foam reach full transparency, and contrast 2.2 pushes most pixels
        // toward either end.
        add("entity/tsunami_foam", 64, 64, c -> c
                .field(6, 6, 5, 68, 0xFFD6E2E2, 0xFFFFFFFF, 1.3f)
                .alphaField(8, 8, 4, 69, 0.0f, 1.0f, 2.2f));

        // On a 128x64 canvas, 6 by 3 cells gives roughly square blotches of about 21 pixels.
        add("entity/haboob", 128, 64, c -> c
                .field(6, 3, 5, 70, 0xFFA69A8A, 0xFFFFFFFF, 1.6f)
                .alphaField(6, 3, 4, 71, 0.75f, 1.0f, 1.2f));

        // The alpha field uses a finer grid than the colour field, so the edges are mottled more
        // finely than the tint.
        add("entity/fire_whirl", 32, 64, c -> c
                .field(3, 6, 4, 72, 0xFFD2AA90, 0xFFFFFFFF, 1.4f)
                .alphaField(4, 10, 4, 73, 0.15f, 1.0f, 1.9f));

        // Grey smoke, with alpha between 0.3 and 1 of opaque.
        add("entity/fire_whirl_smoke", 64, 64, c -> c
                .field(4, 4, 5, 74, 0xFF8C8C8C, 0xFFFFFFFF, 1.4f)
                .alphaField(4, 4, 4, 75, 0.3f, 1.0f, 1.6f));

        // `veins` with colour 0 writes transparent pixels. Two calls with different salts give six
        // cracks in total.
        add("entity/lava_bomb_crust", c -> c
                // Mottled dark crust with transparent cracks cut through it.
                .field(3, 3, 3, 89, 0xFF1A1616, 0xFF3A302C, 1.6f)
                .veins(0x00000000, 90)
                .veins(0x00000000, 91));

        // Tall 32x64 canvas; the colour and alpha fields use different grids and salts.
        add("entity/meteor_fire", 32, 64, c -> c
                .field(3, 8, 4, 80, 0xFFD8B8A0, 0xFFFFFFFF, 1.5f)
                .alphaField(3, 10, 4, 81, 0.4f, 1.0f, 1.6f));

        // With cellsY = 1, the first octave's y period is 1, so every lattice row folds onto row
        // 0. That layer is constant down each column, which gives the curtain vertical streaks
        // that finer octaves only break up slightly.
        add("environment/aurora", 64, 32, c -> c
                // White curtain; only its alpha is shaped here.
                .fill(0xFFFFFFFF)
                .alphaField(16, 1, 4, 76, 0.2f, 1.0f, 2.0f));

        // The alpha floor of 0.85 keeps the cloud nearly opaque.
        add("environment/storm_cloud", 64, 64, c -> c
                .field(4, 4, 6, 77, 0xFFB0B2B8, 0xFFFFFFFF, 1.5f)
                .alphaField(4, 4, 4, 78, 0.85f, 1.0f, 1.0f));

        // A semi-transparent base, with `swirl` overwriting some pixels in a more opaque colour.
        add("entity/dust_devil", 32, 32, c -> c
                .fill(0x90D6B88C)
                .swirl(0xC0E6CCA4, 38));

        // `noise` keeps the 0xE0 alpha and only jitters RGB.
        add("entity/hail_cluster", c -> c
                .fill(0xE0EAF6FF)
                .noise(16, 39));

        // White with a light jitter and a grey one-pixel frame.
        add("entity/radar_drone", c -> c
                .fill(0xFFFFFFFF)
                .noise(12, 41)
                .border(0xFFD0D0D0));

        // Lengths come out between 24 and 55, because `fineRain` adds `nextInt(56−24)` to the
        // minimum. Each streak wraps from the bottom back to the top.
        add("entity/rain_curtain", 64, 256, c -> c
                .fill(0x00000000)
                // Thin white streaks that wrap vertically.
                .fineRain(90, 24, 56, 176, 42));

        // White with strong RGB jitter; alpha stays opaque.
        add("entity/flood_surge", c -> c
                // A mottled white water-wall.
                .fill(0xFFFFFFFF)
                .noise(24, 43));

        // A fully white 16x16 texture.
        add("entity/instrument_needle", c -> c
                // Plain white.
                .fill(0xFFFFFFFF));

        // --- Precipitation cells ---
        add("environment/cell_rain", 64, 256, c -> c
                .fill(0x00000000)
                .fineRain(44, 20, 44, 255, 44));

        // 70 white flakes; two in three on average get a half-alpha halo that wraps at the edges.
        add("environment/cell_snow", 64, 256, c -> c
                .fill(0x00000000)
                .softFlakes(70, 0xFFFFFFFF, 45));

        // Two flake passes with separate salts and colours, so the second set overwrites the first
        // where they coincide.
        add("environment/cell_hail", 64, 256, c -> c
                .fill(0x00000000)
                .softFlakes(40, 0xFFF4FAFF, 46)
                .softFlakes(20, 0xFFD8ECFF, 47));

        // (no comment)
        add("environment/cloud_puff", c -> c
                .fill(0xFFFFFFFF)
                .noise(8, 48));  // noise() preserves alpha, so the puff stays solid

        // --- Particles ---
        add("particle/rain_streak", 8, 8, c -> c.fill(0x00000000).rect(3, 0, 4, 7, 0xC0DDE8FF));
        // Both bars are two pixels thick: x 3–4 by y 1–6, and x 1–6 by y 3–4.
        add("particle/snow_flake", 8, 8, c -> c
                .fill(0x00000000)
                // A plus shape: vertical bar + horizontal bar crossing.
                .rect(3, 1, 4, 6, 0xFFFFFFFF).rect(1, 3, 6, 4, 0xFFFFFFFF));
        // `disc` with r = 2 accepts dx²+dy² ≤ 5, which is the 5x5 square minus its four corners:
        // 21 pixels.
        add("particle/hail_stone", 8, 8, c -> c.fill(0x00000000).disc(4, 4, 2, 0xFFF0F8FF));
        // Same 21-pixel disc as the hail stone, in dust colour.
        add("particle/dust_mote", 8, 8, c -> c.fill(0x00000000).disc(4, 4, 2, DUST));
        // `disc` overwrites rather than composites, so the inner disc replaces the outer one's
        // pixels with the more opaque colour.
        add("particle/cloud_wisp", 8, 8, c -> c
                .fill(0x00000000).disc(4, 4, 3, 0x90FFFFFF).disc(4, 4, 2, 0xC0FFFFFF));
        // A 4x3 block at x 2–5, y 2–4, with a two-pixel darker tail below.
        add("particle/debris_chip", 8, 8, c -> c
                .fill(0x00000000).rect(2, 2, 5, 4, 0xFF8A7A64).rect(3, 5, 4, 5, 0xFF6A5A48));
        // The disc is centred between pixels with radius 3.6, so the corner pixels (distance about
        // 4.95) stay transparent.
        add("particle/sea_spray", 8, 8, c -> c
                // A soft white fleck with a feathered edge.
                .fill(0x00000000)
                .softDisc(3.5f, 3.5f, 3.6f, 0xFFFFFFFF));
        // The second disc is composited over the first with `over`, brightening the centre.
        add("particle/ember", 8, 8, c -> c
                // An orange glow with a pale-yellow core.
                .fill(0x00000000)
                .softDisc(3.5f, 3.5f, 2.6f, 0xFFFFB040)
                .softDisc(3.5f, 3.5f, 1.4f, 0xFFFFF4C0));
        // `alphaField` scales the soft disc's alpha by 0.5–1.0. Pixels already at alpha 0 stay at
        // 0.
        add("particle/sand_billow", 16, 16, c -> c
                // A soft feathered white cloud with mottled density.
                .fill(0x00000000)
                .softDisc(7.5f, 7.5f, 7.8f, 0xFFFFFFFF)
                .alphaField(3, 3, 3, 79, 0.5f, 1.0f, 1.2f));

        // --- Equipment layers: 64x32 humanoid layout ---
        add("entity/equipment/humanoid/rain_cloak", 64, 32, c -> c
                .fill(0x00000000)
                .box(16, 16, 8, 12, 4, FrontTextureProvider::raincoatBody)
                .box(40, 16, 4, 12, 4, FrontTextureProvider::raincoatArm)
                .noise(6, 49));
        // Only the body box is painted. `noise` then jitters only the non-transparent pixels, so
        // the clear areas left by `jetpackBody` stay clear.
        add("entity/equipment/humanoid/meteoric_jetpack", 64, 32, c -> c
                .fill(0x00000000)
                .box(16, 16, 8, 12, 4, FrontTextureProvider::jetpackBody)
                .noise(5, 53));
        // Hood at (0,0) with an 8x8x8 box; body at (16,16); arm at (40,16); boots on the leg
        // region at (0,16). The final noise leaves the alpha-0 pixels the painters returned
        // untouched.
        add("entity/equipment/humanoid/insulated", 64, 32, c -> c
                .fill(0x00000000)
                .box(0, 0, 8, 8, 8, FrontTextureProvider::parkaHood)
                .box(16, 16, 8, 12, 4, FrontTextureProvider::parkaBody)
                .box(40, 16, 4, 12, 4, FrontTextureProvider::parkaArm)
                .box(0, 16, 4, 12, 4, FrontTextureProvider::boot)
                .noise(6, 50));
        // Waistband on the body region and trousers on the leg region, jittered afterwards like
        // the other layers.
        add("entity/equipment/humanoid_leggings/insulated", 64, 32, c -> c
                .fill(0x00000000)
                .box(16, 16, 8, 12, 4, FrontTextureProvider::trouserWaist)
                .box(0, 16, 4, 12, 4, FrontTextureProvider::trouserLeg)
                .noise(6, 51));
    }

    // ===================================================================
    // Canvas — a tiny drawing vocabulary for procedural art
    // ===================================================================

    static final class Canvas {
        /**
         * Canvas width and height; `box` takes parameters with the same names that shadow these.
         */
        final int w, h;
        /**
         * Pixel (x, y) lives at index y*w + x. Every drawing call mutates this array directly.
         */
        final int[] px; // ARGB, row-major
        /**
         * `run` supplies the texture id's `hashCode`. Each random helper derives its own seed from
         * it plus a salt.
         */
        final long seed;

        /**
         * A new `int[]` is zero-filled, so a canvas starts fully transparent until something
         * paints it.
         */
        Canvas(int w, int h, long seed) {
            this.w = w;
            this.h = h;
            this.px = new int[w * h];
            this.seed = seed;
        }

        Canvas pixel(int x, int y, int argb) {
            // Writes outside the canvas are silently dropped. Random walks, streaks and the box
            // layout rely on this to run past the edges.
            if (x >= 0 && y >= 0 && x < w && y < h) px[y * w + x] = argb;
            return this;
        }

        int get(int x, int y) {
            // No bounds check here, unlike `pixel`; out-of-range coordinates throw.
            return px[y * w + x];
        }

        Canvas fill(int argb) {
            Arrays.fill(px, argb);
            return this;
        }

        /**
         * Both corners are inclusive: `rect(4,4,11,11)` paints 8x8 = 64 pixels. If x1 < x0 or y1 <
         * y0, nothing is painted.
         */
        Canvas rect(int x0, int y0, int x1, int y1, int argb) {
            for (int y = y0; y <= y1; y++)
                for (int x = x0; x <= x1; x++) pixel(x, y, argb);
            return this;
        }

        Canvas border(int argb) {
            // One-pixel frame on the canvas's outermost rows and columns.
            return borderArea(0, 0, w - 1, h - 1, argb);
        }

        /**
         * Corner pixels are written twice, which has no visible effect.
         */
        Canvas borderArea(int x0, int y0, int x1, int y1, int argb) {
            for (int x = x0; x <= x1; x++) {
                pixel(x, y0, argb);
                pixel(x, y1, argb);
            }
            for (int y = y0; y <= y1; y++) {
                pixel(x0, y, argb);
                pixel(x1, y, argb);
            }
            return this;
        }

        /**
         * Full-height one-pixel column.
         */
        Canvas vline(int x, int argb) {
            return rect(x, 0, x, h - 1, argb);
        }

        /** Seeded per-pixel brightness jitter over non-transparent pixels. */
        Canvas noise(int amount, int salt) {
            // The random value is drawn only for non-transparent pixels, so the sequence each
            // pixel gets depends on which pixels are clear. With amount 10, `d` is
            // `nextInt(21)−10`, from −10 to 10. The same delta is added to all three channels and
            // clamped, and alpha is kept. A negative amount makes `nextInt` throw.
            Random r = new Random(seed * 31 + salt);
            for (int i = 0; i < px.length; i++) {
                int c = px[i];
                int a = c >>> 24;
                if (a == 0) continue;
                int d = r.nextInt(amount * 2 + 1) - amount;
                int red = clamp(((c >> 16) & 0xff) + d);
                int green = clamp(((c >> 8) & 0xff) + d);
                int blue = clamp((c & 0xff) + d);
                px[i] = (a << 24) | (red << 16) | (green << 8) | blue;
            }
            return this;
        }

        /** Scattered accent flecks. */
        Canvas speckle(int argb, int salt) {
            // Makes w*h/8 draws, 32 on a 16x16 canvas. Positions can repeat, and later draws
            // overwrite earlier ones.
            Random r = new Random(seed * 17 + salt);
            for (int i = 0; i < (w * h) / 8; i++) pixel(r.nextInt(w), r.nextInt(h), argb);
            return this;
        }

        Canvas speckleArea(int x0, int y0, int x1, int y1, int argb, int salt) {
            // The box is inclusive, and the draw count is its area divided by 3, rounded down.
            Random r = new Random(seed * 13 + salt);
            for (int i = 0; i < (x1 - x0 + 1) * (y1 - y0 + 1) / 3; i++) {
                pixel(x0 + r.nextInt(x1 - x0 + 1), y0 + r.nextInt(y1 - y0 + 1), argb);
            }
            return this;
        }

        /** Four corner rivets. */
        Canvas rivets(int argb) {
            // Fixed coordinates that assume a 16x16 canvas; on smaller canvases some rivets fall
            // off and are dropped.
            return pixel(2, 2, argb).pixel(13, 2, argb).pixel(2, 13, argb).pixel(13, 13, argb);
        }

        Canvas disc(int cx, int cy, int r, int argb) {
            // The threshold `r*r + r/2` uses integer division and rounds off the edge. For r = 2
            // the limit is 5, which keeps (±1, ±2) and drops the corners.
            for (int y = cy - r; y <= cy + r; y++)
                for (int x = cx - r; x <= cx + r; x++)
                    if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r + r / 2) pixel(x, y, argb);
            return this;
        }

        Canvas rings(int cx, int cy, int argb) {
            // Radii 2, 4 and 6, each sampled at 64 angles. Rounding makes many samples land on the
            // same pixel.
            for (int r = 2; r <= 6; r += 2)
                for (int a = 0; a < 64; a++) {
                    double t = a / 64.0 * Math.PI * 2;
                    pixel(cx + (int) Math.round(Math.cos(t) * r),
                            cy + (int) Math.round(Math.sin(t) * r), argb);
                }
            return this;
        }

        Canvas needle(int cx, int cy, double angle, int argb) {
            // Six pixels from the centre outward. The −π/2 shift makes angle 0 point up and larger
            // angles turn clockwise on screen.
            for (int i = 0; i <= 5; i++)
                pixel(cx + (int) Math.round(Math.cos(angle - Math.PI / 2) * i),
                        cy + (int) Math.round(Math.sin(angle - Math.PI / 2) * i), argb);
            return this;
        }

        /** A dial face with ticks, needle and hub. */
        Canvas dial(int face, int ticks, double angle, int needle) {
            // A tick-coloured disc of radius 6 with a face disc of radius 5 inside leaves a
            // one-pixel rim. The eight ticks start at 3 o'clock (13,8) and follow at 45° steps.
            // The hub pixel is drawn last, over the needle's base.
            disc(8, 8, 6, ticks).disc(8, 8, 5, face);
            for (int k = 0; k < 8; k++) {
                double t = k / 8.0 * Math.PI * 2;
                pixel(8 + (int) Math.round(Math.cos(t) * 5), 8 + (int) Math.round(Math.sin(t) * 5), ticks);
            }
            return needle(8, 8, angle, needle).pixel(8, 8, ticks);
        }

        /** A thermometer: glass column with liquid fill and bulb. */
        Canvas tube(int glass, int fluid) {
            // The liquid rect overwrites the lower half of the glass column. The ticks in column
            // 10 sit on rows 3, 5, 7, 9 and 11.
            rect(7, 2, 8, 12, glass).rect(7, 7, 8, 12, fluid).disc(8, 13, 2, fluid);
            for (int y = 3; y <= 11; y += 2) pixel(10, y, 0xFF404040); // scale ticks
            return this;
        }

        /** A rain-gauge column. */
        Canvas gauge(int glass, int fluid) {
            // The frame is drawn after the liquid, so the liquid's outer pixels become frame. The
            // ticks in column 11 sit on even rows 4–12.
            rect(5, 2, 10, 13, glass).rect(5, 9, 10, 13, fluid).borderArea(5, 2, 10, 13, 0xFF607080);
            for (int y = 4; y <= 12; y += 2) pixel(11, y, 0xFF404040);
            return this;
        }

        /** A sine trace inside the given box. */
        Canvas graph(int x0, int y0, int x1, int y1, int argb) {
            // For the box 2..13 x 2..9: mid is 5 and amplitude is 7*0.3 = 2.1, so y stays within
            // 3–7 for x from 3 to 12. The box's end columns are skipped.
            int mid = (y0 + y1) / 2;
            for (int x = x0 + 1; x < x1; x++) {
                int y = mid + (int) Math.round(Math.sin((x - x0) * 0.9) * (y1 - y0) * 0.3);
                pixel(x, y, argb);
            }
            return this;
        }

        /** Horizontal vent lines. */
        Canvas vents(int argb) {
            // Rows 4, 6, 8 and 10, each spanning x 4–11.
            for (int y = 4; y <= 11; y += 2) rect(4, y, 11, y, argb);
            return this;
        }

        /** Printed lines on a slip of paper. */
        Canvas lines(int argb) {
            // Rows 3, 6, 9 and 12, each spanning x 4–11.
            for (int y = 3; y <= 12; y += 3) rect(4, y, 11, y, argb);
            return this;
        }

        /** Horizontal louver slats. */
        Canvas slats(int argb) {
            // On a 16-row canvas this gives full-width slats on rows 2, 5, 8, 11 and 14.
            for (int y = 2; y < h; y += 3) rect(0, y, w - 1, y, argb);
            return this;
        }

        /** A vertical-bar grate: lines every 3px plus a frame. */
        Canvas grate(int argb) {
            // Columns 1, 4, 7, 10 and 13 from row 1 to row 14, followed by the outer frame.
            for (int i = 1; i < 16; i += 3) rect(i, 1, i, 14, argb);
            return border(argb);
        }

        /** Seams forming an 8px diamond lattice. */
        Canvas quilt(int argb) {
            // Pixels where x+y or x−y is a multiple of 8 form two crossing diagonal line families,
            // giving the lattice.
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    if ((x + y) % 8 == 0 || (x - y + 64) % 8 == 0) pixel(x, y, argb);
            return this;
        }

        /** Diagonal hazard stripes across a band of rows (yellow/black). */
        Canvas stripesH(int y0, int y1, int yellow, int black) {
            // Bands are two pixels wide along the diagonal. On row 12, x = 0–1 give (x+12)/2 = 6
            // (even, yellow) and x = 2–3 give 7 (black).
            for (int y = y0; y <= y1; y++)
                for (int x = 0; x < w; x++)
                    pixel(x, y, (((x + y) / 2) % 2 == 0) ? yellow : black);
            return this;
        }

        /** Short diagonal hairlines across the surface. */
        Canvas streaks(int argb, int salt) {
            // Five streaks of four pixels, each stepping down-right from a random start. This
            // seeds with `seed + salt` rather than the multiplied forms used by `noise` and
            // `speckle`.
            Random r = new Random(seed + salt);
            for (int i = 0; i < 5; i++) {
                int x = r.nextInt(w), y = r.nextInt(h);
                for (int k = 0; k < 4; k++) pixel(x + k, y + k, argb);
            }
            return this;
        }

        /** Veins meandering downward. */
        Canvas veins(int argb, int salt) {
            // Three veins, each starting in a random column of row 0 and moving −1, 0 or +1 per
            // row. The walk keeps going when it leaves the canvas, so a vein can reappear.
            Random r = new Random(seed + salt);
            for (int v = 0; v < 3; v++) {
                int x = r.nextInt(w);
                for (int y = 0; y < h; y++) {
                    pixel(x, y, argb);
                    x += r.nextInt(3) - 1;
                }
            }
            return this;
        }

        /** A filled diamond. */
        Canvas diamond(int cx, int cy, int r, int argb) {
            // A Manhattan-distance test; radius r covers 2r²+2r+1 pixels, so r = 2 gives 13.
            for (int y = -r; y <= r; y++)
                for (int x = -r; x <= r; x++)
                    if (Math.abs(x) + Math.abs(y) <= r) pixel(cx + x, cy + y, argb);
            return this;
        }

        /** A small blip for the radar map. */
        Canvas blob(int cx, int cy, int argb) {
            // A radius-1 disc: the centre plus its four neighbours.
            return disc(cx, cy, 1, argb);
        }

        /** An anemometer's cups and their arm. */
        Canvas cups(int cup, int arm) {
            // The arm spans row 5 from x 3 to 12; cups of radius 2 sit at both ends and at (8,2).
            rect(3, 5, 12, 5, arm);
            disc(3, 5, 2, cup).disc(12, 5, 2, cup).disc(8, 2, 2, cup);
            return this;
        }

        /** A storm glass: a capped glass tube with crystals settled at the bottom. */
        Canvas glassTube(int glass, int crystals, int crystalRows) {
            // The cap row 0 is drawn after the frame, so it replaces the frame's top edge. Crystal
            // pixels use `crystalRows*3` draws in x 6–9, rows from 13 up to 13−crystalRows.
            // `Math.max` keeps the `nextInt` bound at least 1.
            rect(5, 1, 10, 14, glass).borderArea(5, 1, 10, 14, 0xFF8AA0A8).rect(5, 0, 10, 0, 0xFF6B4A2B);
            Random r = new Random(seed);
            for (int i = 0; i < crystalRows * 3; i++) {
                pixel(6 + r.nextInt(4), 13 - r.nextInt(Math.max(1, crystalRows + 1)), crystals);
            }
            return this;
        }

        /** A diagonal blade rising to the upper right. */
        Canvas bladeShape(int main, int edge) {
            // Fourteen 2x2 steps climb one pixel right and up each time from (1,13). The edge
            // colour then replaces each step's lower-left pixel.
            for (int i = 0; i < 14; i++) {
                rect(1 + i, 13 - i, 2 + i, 14 - i, main);
                pixel(1 + i, 14 - i, edge);
            }
            return this;
        }

        /** Broken slanted bands every third row. */
        Canvas swirl(int argb, int salt) {
            // One band every three rows, each with its own random offset. Columns where
            // `(x+offset) % 7 < 3` are painted, giving three on and four off. The band drops one
            // row over the right half of the canvas, because `x*2/w` is 0 then 1.
            Random r = new Random(seed + salt);
            for (int band = 0; band < h; band += 3) {
                int offset = r.nextInt(w);
                for (int x = 0; x < w; x++) {
                    if (((x + offset) % 7) < 3) pixel(x, band + (x * 2 / w), argb);
                }
            }
            return this;
        }

        /** Thin white streaks, fading in towards their lower end and wrapping vertically. */
        Canvas fineRain(int count, int minLength, int maxLength, int maxAlpha, int salt) {
            // Each streak has a length from `minLength` to `maxLength−1` and a strength from 0.5
            // to 1. Alpha ramps with t² from 15% to nearly full. With maxAlpha 176 and strength 1,
            // the first pixel gets alpha 26. Overlapping streaks overwrite rather than blend.
            Random r = new Random(seed + salt);
            for (int i = 0; i < count; i++) {
                int x = r.nextInt(w), y = r.nextInt(h);
                int len = minLength + r.nextInt(Math.max(1, maxLength - minLength));
                float strength = 0.5f + r.nextFloat() * 0.5f;
                for (int k = 0; k < len; k++) {
                    float t = (float) k / len;
                    int alpha = Math.round(maxAlpha * strength * (0.15f + 0.85f * t * t));
                    pixel(x, (y + k) % h, (clamp(alpha) << 24) | 0xFFFFFF);
                }
            }
            return this;
        }

        /** Single-pixel flakes, most with a half-alpha halo that wraps around the edges. */
        Canvas softFlakes(int count, int argb, int salt) {
            // `nextInt(3) != 0` gives about two in three flakes a halo. Halo pixels use half the
            // flake's alpha and wrap with `floorMod`, so the texture tiles. Halos overwrite
            // neighbours, including earlier flake centres.
            Random r = new Random(seed + salt);
            int rgb = argb & 0xFFFFFF;
            int alpha = argb >>> 24;
            for (int i = 0; i < count; i++) {
                int x = r.nextInt(w), y = r.nextInt(h);
                pixel(x, y, argb);
                if (r.nextInt(3) != 0) {
                    int soft = (clamp(alpha / 2) << 24) | rgb;
                    pixel(Math.floorMod(x + 1, w), y, soft);
                    pixel(Math.floorMod(x - 1, w), y, soft);
                    pixel(x, Math.floorMod(y + 1, h), soft);
                    pixel(x, Math.floorMod(y - 1, h), soft);
                }
            }
            return this;
        }

        /**
         * `box` paints the faces in this declaration order, so where faces overlap a later face
         * wins.
         */
        enum Face { TOP, BOTTOM, RIGHT, FRONT, LEFT, BACK }

        @FunctionalInterface
        interface FacePainter {
            /**
             * The returned ARGB is written unconditionally, so returning 0 clears that pixel.
             */
            int color(Face face, int fx, int fy, int fw, int fh);
        }

        /**
         * Paints a model box at texture offset (u, v) with dims w (x), h (y),
         * d (z), laid out as the entity texture unwraps it — top/bottom strips
         * on top, right/front/left/back columns below. Pixels off the canvas
         * are ignored. The painter sees face-local coordinates.
         */
        Canvas box(int u, int v, int w, int h, int d, FacePainter painter) {
            // For the body box `box(16,16,8,12,4)`: top at (20,16) 8x4, bottom (28,16), right
            // (16,20) 4x12, front (20,20) 8x12, left (28,20), back (32,20).
            face(Face.TOP, u + d, v, w, d, painter);
            face(Face.BOTTOM, u + d + w, v, w, d, painter);
            face(Face.RIGHT, u, v + d, d, h, painter);
            face(Face.FRONT, u + d, v + d, w, h, painter);
            face(Face.LEFT, u + d + w, v + d, d, h, painter);
            face(Face.BACK, u + d + w + d, v + d, w, h, painter);
            return this;
        }

        /**
         * Calls the painter for every face-local pixel, row by row, and writes each result through
         * `pixel`, which drops off-canvas positions.
         */
        private void face(Face face, int x0, int y0, int fw, int fh, FacePainter painter) {
            for (int fy = 0; fy < fh; fy++)
                for (int fx = 0; fx < fw; fx++)
                    pixel(x0 + fx, y0 + fy, painter.color(face, fx, fy, fw, fh));
        }

        /**
         * Draws a crisp glyph from a string map: {@code keys.indexOf(row[x])}
         * selects the color; characters not in {@code keys} are transparent.
         */
        Canvas art(String[] rows, String keys, int... colors) {
            // Stops at the canvas edge or the end of the row string. `colors` needs at least
            // `keys.length()` entries, or a matching character throws. If a key character repeats,
            // `indexOf` always picks its first position.
            for (int y = 0; y < rows.length && y < h; y++)
                for (int x = 0; x < rows[y].length() && x < w; x++) {
                    int k = keys.indexOf(rows[y].charAt(x));
                    pixel(x, y, k < 0 ? 0 : colors[k]);
                }
            return this;
        }

        // ===== Smooth fields (fBm value noise) =====

        private double lattice(int ix, int iy, int periodX, int periodY, int salt) {
            // Coordinates wrap by the period, so lattice values repeat and the field tiles at the
            // canvas edges. The seed, salt and coordinates are mixed with multiplies and
            // xor-shifts, and the top 53 bits scale to a double in [0, 1).
            long x = Math.floorMod(ix, periodX), y = Math.floorMod(iy, periodY);
            long h = seed * 0x9E3779B97F4A7C15L + salt * 0x632BE59BD9B4E019L
                    + x * 0x85EBCA77C2B2AE63L + y * 0xC2B2AE3D27D4EB4FL;
            h ^= h >>> 33; h *= 0xFF51AFD7ED558CCDL; h ^= h >>> 33;
            h *= 0xC4CEB9FE1A85EC53L; h ^= h >>> 33;
            return (h >>> 11) * (1.0 / (1L << 53));
        }

        private double valueNoise(double u, double v, int periodX, int periodY, int salt) {
            // Bilinear interpolation of the four surrounding lattice values with smoothstep
            // weights. At u = 2.5, fx = 0.5 stays 0.5, while 0.25 becomes 0.15625.
            int x0 = (int) Math.floor(u), y0 = (int) Math.floor(v);
            double fx = u - x0, fy = v - y0;
            fx = fx * fx * (3 - 2 * fx);   // smoothstep: no linear grid facets
            fy = fy * fy * (3 - 2 * fy);
            double a = lattice(x0, y0, periodX, periodY, salt);
            double b = lattice(x0 + 1, y0, periodX, periodY, salt);
            double c = lattice(x0, y0 + 1, periodX, periodY, salt);
            double d = lattice(x0 + 1, y0 + 1, periodX, periodY, salt);
            return (a + (b - a) * fx) * (1 - fy) + (c + (d - c) * fx) * fy;
        }

        /** Tileable fBm in 0..1 over cellsX x cellsY cells, each octave doubling the cell count. */
        double fbm(int x, int y, int cellsX, int cellsY, int octaves, int salt) {
            // Each octave doubles the cell counts and halves the amplitude (0.5, 0.25, ...).
            // Dividing by the summed amplitudes keeps the result in [0, 1). Samples are taken at
            // pixel centres: with w = 16, x = 0 and cellsX = 4 give u = 0.5/16*4 = 0.125.
            double sum = 0, norm = 0, amp = 0.5;
            for (int o = 0; o < octaves; o++) {
                int px = cellsX << o, py = cellsY << o;
                double u = (x + 0.5) / w * px, v = (y + 0.5) / h * py;
                sum += amp * valueNoise(u, v, px, py, salt + o * 101);
                norm += amp;
                amp *= 0.5;
            }
            return sum / norm;
        }

        /**
         * Stretches around 0.5 and clamps to [0, 1]. With contrast 2, n = 0.6 becomes 0.7 and n =
         * 0.8 becomes 1.0.
         */
        private static double contrast(double n, float contrast) {
            return Math.max(0, Math.min(1, (n - 0.5) * contrast + 0.5));
        }

        /** Recolors the canvas as an fBm field interpolated low->high by the noise. */
        Canvas field(int cellsX, int cellsY, int octaves, int salt, int low, int high, float contrast) {
            // Replaces every pixel, alpha included, so anything painted earlier is lost. Colour
            // layers must come after this call.
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    double t = contrast(fbm(x, y, cellsX, cellsY, octaves, salt), contrast);
                    px[y * w + x] = blend(low, high, t);
                }
            return this;
        }

        /** Attenuates every pixel's alpha by the fBm field (mottled translucency). */
        Canvas alphaField(int cellsX, int cellsY, int octaves, int salt,
                float min, float max, float contrast) {
            // Scales each pixel's existing alpha by a factor between `min` and `max`, leaving RGB
            // alone. For alpha 255 with min 0.55, t = 0 gives 140; clear pixels stay clear.
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    double t = contrast(fbm(x, y, cellsX, cellsY, octaves, salt), contrast);
                    int c = px[y * w + x];
                    int a = (int) Math.round((c >>> 24) * (min + (max - min) * t));
                    px[y * w + x] = (clamp(a) << 24) | (c & 0xFFFFFF);
                }
            return this;
        }

        /** A smooth-falloff soft disc composited over the canvas. */
        Canvas softDisc(float cx, float cy, float r, int argb) {
            // `d` is the distance over the radius, and the alpha weight is (1−d²)². At d = 0.5
            // that is 0.5625, or about 143 for alpha 255. Pixels at d ≥ 1 are skipped, and the
            // rest are composited with `over`.
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    double d = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) / r;
                    if (d >= 1) continue;
                    double fall = 1 - d * d;        // smooth radial falloff
                    int a = (int) Math.round((argb >>> 24) * fall * fall);
                    int under = px[y * w + x];
                    int top = (clamp(a) << 24) | (argb & 0xFFFFFF);
                    px[y * w + x] = over(top, under);
                }
            return this;
        }

        /**
         * Linear interpolation of each of the four channels at `t`, rounded and clamped.
         */
        private static int blend(int a, int b, double t) {
            int alpha = (int) Math.round((a >>> 24) + ((b >>> 24) - (a >>> 24)) * t);
            int red = (int) Math.round(((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
            int green = (int) Math.round(((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
            int blue = (int) Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
            return (clamp(alpha) << 24) | (clamp(red) << 16) | (clamp(green) << 8) | clamp(blue);
        }

        /** Porter-Duff "src over dst" for two ARGB pixels. */
        private static int over(int top, int under) {
            // Works on straight (non-premultiplied) alpha. If both inputs are fully transparent,
            // the result is 0 before any division.
            double ta = (top >>> 24) / 255.0, ua = (under >>> 24) / 255.0;
            double oa = ta + ua * (1 - ta);
            if (oa <= 0) return 0;
            int[] out = new int[3];
            for (int i = 0; i < 3; i++) {
                int shift = 16 - i * 8;
                double tc = (top >> shift) & 0xFF, uc = (under >> shift) & 0xFF;
                out[i] = (int) Math.round((tc * ta + uc * ua * (1 - ta)) / oa);
            }
            return (clamp((int) Math.round(oa * 255)) << 24)
                    | (clamp(out[0]) << 16) | (clamp(out[1]) << 8) | clamp(out[2]);
        }

        /**
         * `setRGB` reads `px` row by row with a stride of `w`, matching the array layout.
         */
        byte[] encode() {
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, px, 0, w);
            try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                ImageIO.write(image, "png", out);
                return out.toByteArray();
            } catch (IOException e) {
                // Rethrown unchecked, so a failed encode aborts `run` on the calling thread.
                throw new UncheckedIOException(e);
            }
        }

        private static int clamp(int v) {
            // Limits a channel to 0–255.
            return v < 0 ? 0 : (v > 255 ? 255 : v);
        }
    }

    /**
     * Painting and encoding run on the calling thread, one texture after another. Only the cache
     * writes go to async tasks.
     */
    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        // Each id becomes "<id>.png" under torlaria/textures, so the "block/", "item/" and
        // "entity/" prefixes become folders.
        Path root = output.getOutputFolder(PackOutput.Target.RESOURCE_PACK)
                .resolve("torlaria").resolve("textures");
        List<CompletableFuture<?>> futures = new ArrayList<>();
        for (Map.Entry<String, Painter> entry : textures.entrySet()) {
            Painter p = entry.getValue();
            // The seed is the id's `String.hashCode`, so renaming an id changes every random
            // detail of its texture.
            Canvas canvas = new Canvas(p.width(), p.height(), entry.getKey().hashCode());
            p.paint().accept(canvas);
            // Encoding happens before the task is created, so the async lambda captures only the
            // finished bytes and the path.
            byte[] bytes = canvas.encode();
            Path path = root.resolve(entry.getKey() + ".png");
            futures.add(CompletableFuture.runAsync(() -> {
                try {
                    // Passes the SHA-1 of the bytes as the hash that `writeIfNeeded` stores and
                    // compares.
                    cache.writeIfNeeded(path, bytes, Hashing.sha1().hashBytes(bytes));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }));
        }
        // The returned future completes once every write has finished, and completes exceptionally
        // if any write threw.
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
    }

    @Override
    public String getName() {
        // The display name of this provider.
        return "Front textures";
    }
}
