// Stand-in host launcher: does for the mod what Minecraft single-player and NeoForge do (load, data pack, world, ticks, console).
package host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import java.io.*;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataProvider;
import net.minecraft.data.advancements.AdvancementProvider;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.nbt.*;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TimelineTags;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.world.attribute.EnvironmentAttributeMap;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.data.LanguageProvider;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/** One single-player game: the mod loaded once per JVM, a fresh world each {@link #start}. */
public final class Host {
    public static final long SEED = Long.getLong("host.seed", 20260101L);
    private static IEventBus modBus;
    private static ModContainer loadedContainer;
    /** The game tests the mod registered (RegisterGameTestsEvent), by id. */
    public static Map<Identifier, net.minecraft.gametest.framework.GameTestInstance> gameTests;

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel overworld;
    public ServerPlayer player;
    public final Minecraft client;
    public final ModContainer container;
    public final List<String> printed = new ArrayList<>();
    public final RegistryAccess registries;
    private final Path runDir;
    private final boolean echo;
    private int pendingTicks;
    private boolean stopped, stopRequested;
    private Object lastScreen;
    private ServerLevel lastLevel;
    private Vec3 spawn;

    // ---- loading the mod ----

    /** Builds the mod bus, constructs the mod's @Mod classes, subscribes its @EventBusSubscriber classes, posts registration. */
    public static synchronized ModContainer load() {
        if (loadedContainer != null) return loadedContainer;
        try {
            ClassLoader cl = Host.class.getClassLoader();
            URI toml = Objects.requireNonNull(cl.getResource("META-INF/neoforge.mods.toml"), "no META-INF/neoforge.mods.toml").toURI();
            Config mods;
            try (InputStream in = toml.toURL().openStream()) {
                mods = new TomlParser().parse(new InputStreamReader(in)).<List<Config>>get("mods").get(0);
            }
            String modId = mods.get("modId");
            modBus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(modId);
            List<Class<?>> entries = new ArrayList<>(), subscribers = new ArrayList<>();
            for (Class<?> c : scan(toml)) {
                Mod m = c.getAnnotation(Mod.class);
                if (m != null && m.value().equals(modId)) entries.add(c);
                EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
                if (s != null && (s.modid().isEmpty() || s.modid().equals(modId))) subscribers.add(c);
            }
            // Every @Mod class naming this mod is constructed whatever its dist, with those
            // limited to one side after the rest, whereas NeoForge constructs only the classes for
            // the running side.
            entries.sort(Comparator.comparingInt(c -> c.getAnnotation(Mod.class).dist().length == 1 ? 1 : 0));
            for (Class<?> c : entries) {
                // Only a public constructor taking exactly (IEventBus, ModContainer) is accepted;
                // NeoForge's loader also takes constructors with fewer of these parameters or with
                // a Dist.
                Constructor<?> k = c.getConstructor(IEventBus.class, ModContainer.class);
                k.newInstance(modBus, container);
            }
            for (Class<?> c : subscribers) NeoForge.EVENT_BUS.register(c);
            RegisterEvent.postAll(modBus);
            modBus.post(new DataPackRegistryEvent.NewRegistry());
            modBus.post(new RegisterPayloadHandlersEvent());
            gameTests = modBus.post(new RegisterGameTestsEvent()).getTests();
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            modBus.post(new RegisterParticleProvidersEvent());
            modBus.post(new RegisterMenuScreensEvent());
            return loadedContainer = container;
        } catch (ReflectiveOperationException | IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Loading the mod failed", e);
        }
    }

    /** Every class in the directory or jar that holds the mods.toml, as FML's scan finds them. */
    private static List<Class<?>> scan(URI toml) throws IOException {
        Path root;
        if (toml.getScheme().equals("jar")) {
            FileSystem fs;
            try { fs = FileSystems.newFileSystem(toml, Map.of()); } catch (FileSystemAlreadyExistsException e) { fs = FileSystems.getFileSystem(toml); }
            root = fs.getPath("/");
        } else root = Path.of(toml).getParent().getParent();
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String name = root.relativize(p).toString().replace('\\', '/');
                if (!name.endsWith(".class") || name.contains("-") || name.startsWith("META-INF")) continue;
                try {
                    out.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, Host.class.getClassLoader()));
                } catch (LinkageError | ClassNotFoundException ignored) {
                    // a class whose dependencies are absent is not the mod's
                }
            }
        }
        return out;
    }

    // ---- the mod's data pack ----

    private static final String[][] VANILLA_BLOCK_TAGS = {
            {"fire", "fire"}, {"snow", "snow", "snow_block", "powder_snow"}, {"dirt", "dirt", "grass_block", "coarse_dirt", "podzol", "moss_block"},
            {"sand", "sand"}, {"leaves", "oak_leaves"}, {"logs", "oak_log"}, {"ice", "ice"}, {"impermeable", "glass"}, {"wool", "white_wool"},
            {"base_stone_overworld", "stone", "andesite", "tuff"},
            {"c:glass_blocks", "glass"}, {"c:glass_panes", "glass_pane"}}; // the last two: NeoForge's common tags

    /** Posts the data run's gather event and takes its providers' objects as a loaded data pack would give them. */
    private static RegistryAccess dataPack(MinecraftServer server) {
        GatherDataEvent.Client event = new GatherDataEvent.Client(Path.of("unused"), Vanilla.registries());
        NeoForge.EVENT_BUS.post(event);
        RegistryAccess registries = (RegistryAccess) event.getLookupProvider().join();
        Map<TagKey<?>, List<Object>> tags = new LinkedHashMap<>();
        // Each vanilla tag here holds only the listed blocks plus what the mod's tag providers
        // add, far fewer than the game's own (minecraft:logs has only oak_log, minecraft:wool only
        // white_wool).
        for (String[] t : VANILLA_BLOCK_TAGS)
            tags.put(TagKey.create(Registries.BLOCK, Identifier.parse(t[0])),
                    new ArrayList<>(Arrays.stream(t).skip(1).map(Identifier::withDefaultNamespace).toList()));
        // Only tag, advancement and language providers are read; the output of any other provider
        // is not taken in, while a loaded data pack also brings files such as recipes and loot
        // tables.
        for (DataProvider p : event.getGenerator().getProviders()) {
            if (p instanceof TagsProvider<?, ?> tp)
                tp.tags(registries).forEach((k, v) -> tags.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
            else if (p instanceof AdvancementProvider ap) ap.advancements(registries).values().forEach(server.getAdvancements()::add);
            else if (p instanceof LanguageProvider lp) MutableComponent.LANGUAGE.putAll(lp.translations());
        }
        for (TagKey<?> k : tags.keySet()) bind(registries, k, tags, new HashSet<>());
        return registries;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<Holder> bind(RegistryAccess registries, TagKey tag, Map<TagKey<?>, List<Object>> tags, Set<TagKey<?>> seen) {
        Registry r = registries.lookupOrThrow(tag.registry());
        List<Holder> members = new ArrayList<>();
        if (seen.add(tag)) for (Object v : tags.getOrDefault(tag, List.of())) {
            if (v instanceof TagKey<?> inner) members.addAll(bind(registries, inner, tags, seen));
            else ((Optional<Holder>) r.get((Identifier) v)).ifPresent(members::add);
        }
        r.bindTag(tag, members.stream().distinct().toList());
        return members;
    }

    // ---- world, server, player ----

    private Host(Path runDir, boolean echo) {
        this.runDir = runDir;
        this.echo = echo;
        container = load();
        for (ModConfig c : container.getConfigs()) c.spec().load(runDir.resolve("config").resolve(c.fileName()));
        registries = dataPack(server);
        Registry<Biome> biomes = registries.lookupOrThrow(Registries.BIOME);
        // The overworld gets only these ten land biomes plus beach, ocean and deep ocean, not the
        // game's full set of overworld biomes.
        List<Holder<Biome>> land = Stream.of(Biomes.SNOWY_PLAINS, Biomes.TAIGA, Biomes.FOREST, Biomes.PLAINS, Biomes.BIRCH_FOREST,
                Biomes.MEADOW, Biomes.SWAMP, Biomes.SAVANNA, Biomes.DESERT, Biomes.BADLANDS).<Holder<Biome>>map(biomes::getOrThrow).toList();
        List<StructureSet> sets = registries.lookupOrThrow(Registries.STRUCTURE_SET).stream().toList();
        DimensionType overworldType = new DimensionType(false, true, false, false, 1.0, NoiseBasedChunkGenerator.MIN_Y,
                NoiseBasedChunkGenerator.HEIGHT, NoiseBasedChunkGenerator.HEIGHT, BlockTags.INFINIBURN_OVERWORLD, 0F,
                new DimensionType.MonsterSettings(ConstantInt.of(0), 0), DimensionType.Skybox.OVERWORLD, CardinalLighting.Type.DEFAULT,
                EnvironmentAttributeMap.builder().build(), registries.lookupOrThrow(Registries.TIMELINE).getOrThrow(TimelineTags.IN_OVERWORLD),
                Optional.of(registries.lookupOrThrow(Registries.WORLD_CLOCK).getOrThrow(WorldClocks.OVERWORLD)));
        overworld = new ServerLevel(server, Level.OVERWORLD, overworldType, new NoiseBasedChunkGenerator(new MultiNoiseBiomeSource(land,
                biomes.getOrThrow(Biomes.BEACH), biomes.getOrThrow(Biomes.OCEAN), biomes.getOrThrow(Biomes.DEEP_OCEAN))), SEED, sets, registries);
        server.addLevel(overworld);
        registries.lookupOrThrow(Registries.LEVEL_STEM).listElements().forEach(stem -> {
            LevelStem s = stem.value();
            server.addLevel(new ServerLevel(server, ResourceKey.create(Registries.DIMENSION, stem.key().identifier()),
                    s.type().value(), s.generator(), SEED, sets, registries));
        });
        for (ServerLevel l : server.getAllLevels()) {
            Map<Identifier, Tag> data = readData(file(l));
            if (data.remove(TIME) instanceof LongArrayTag t) { // the level's clocks, as level.dat keeps them
                l.setGameTime(t.value()[0]);
                l.setDayTime(t.value()[1]);
            }
            l.getDataStorage().load(data);
        }
        client = new Minecraft();

        Commands commands = server.getCommands();
        commands.getDispatcher().register(Commands.literal("tick").then(Commands.literal("step")
                .then(Commands.argument("time", IntegerArgumentType.integer(1, 1_000_000)).executes(c -> {
                    int n = IntegerArgumentType.getInteger(c, "time");
                    // Ticks are only queued here and run after the command, in type(); in the
                    // console game the world advances by these steps alone, whereas a running
                    // server ticks on its own and vanilla's /tick step first needs the game
                    // frozen.
                    pendingTicks += n;
                    c.getSource().sendSuccess(() -> Component.literal("Stepping " + n + " ticks"), false);
                    return 1;
                }))));
        commands.getDispatcher().register(Commands.literal("time").then(Commands.literal("add")
                .then(Commands.argument("time", IntegerArgumentType.integer(0, Integer.MAX_VALUE)).executes(c -> {
                    int n = IntegerArgumentType.getInteger(c, "time");
                    for (ServerLevel l : server.getAllLevels()) l.setDayTime(l.getDayTime() + n);
                    c.getSource().sendSuccess(() -> Component.literal("Set the time to " + overworld.getDayTime()), false);
                    return 1;
                }))));
        commands.getDispatcher().register(Commands.literal("stop").executes(c -> {
            c.getSource().sendSuccess(() -> Component.literal("Stopping the server"), false);
            stopRequested = true;
            return 1;
        }));
        PlayerCommands.register(this, commands.getDispatcher());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        join();
    }

    /** Loads the mod (once per JVM) and creates a fresh world in runDir with one player joined. */
    public static Host start(Path runDir) { return new Host(runDir, false); }

    private void join() {
        int x = 0;
        while (NoiseBasedChunkGenerator.continent(SEED, x, 0) < 0.5 && x < 100_000) x += 16;
        spawn = new Vec3(x + 0.5, overworld.getHeight(Heightmap.Types.MOTION_BLOCKING, x, 0), 0.5);
        player = new ServerPlayer(server, overworld, "Player");
        player.connection = new ServerGamePacketListenerImpl(PacketDistributor.channels());
        player.setMessageSink((m, overlay) -> print((overlay ? "[overlay] " : "") + m.getString()));
        player.setMenuSink(this::openMenu);
        player.snapTo(spawn);
        overworld.addNewPlayer(player);
        player.connection.markClientLoaded();
        clientJoin();
    }

    private void clientJoin() {
        lastLevel = player.level();
        client.level = new ClientLevel(lastLevel);
        client.player = new LocalPlayer(client.level);
        syncClientPlayer();
        PacketDistributor.connect(player, client.player);
    }

    private <M extends AbstractContainerMenu> void openMenu(int id, AbstractContainerMenu menu, Component title,
            net.minecraft.network.RegistryFriendlyByteBuf data) {
        @SuppressWarnings("unchecked") MenuType<M> type = (MenuType<M>) menu.getType();
        if (client.player != null) client.openMenu(type, type.create(id, client.player.getInventory(), data), title);
        showScreen();
    }

    private void showScreen() {
        if (client.screen == lastScreen) return;
        lastScreen = client.screen;
        if (client.screen != null) client.screenText().forEach(this::print);
    }

    private void syncClientPlayer() {
        LocalPlayer c = client.player;
        c.snapTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        c.setDeltaMovement(player.getDeltaMovement());
        for (EquipmentSlot s : EquipmentSlot.values()) c.setItemSlot(s, player.getItemBySlot(s));
    }

    /** The client brought up to date with the server player; when its level changed (a portal, a fall), the event and the client joins there. */
    private void followPlayer() {
        if (player.level() != lastLevel) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
            clientJoin();
            print(player.getScoreboardName() + " is in " + player.level().dimension().identifier() + " at " + player.blockPosition().toShortString());
        } else syncClientPlayer();
    }

    /**
     * n game ticks: the server tick, a dead player respawned, the client tick (its worked-out motion goes to the
     * server player, as the game's movement packets carry it) and one frame.
     */
    public void tick(int n) {
        for (int i = 0; i < n && !stopped; i++) {
            server.tickServer();
            // A dead player is healed and moved to the join spawn in the overworld at once, with
            // no death screen or respawn request, where the game would use a set respawn point
            // such as a bed when there is one.
            if (player.isDeadOrDying()) {
                player.setHealth(player.getMaxHealth());
                player.teleport(new TeleportTransition(overworld, spawn, Vec3.ZERO, 0F, 0F, TeleportTransition.DO_NOTHING));
                print(player.getScoreboardName() + " respawned");
            }
            followPlayer();
            client.tick();
            player.setDeltaMovement(client.player.getDeltaMovement());
            client.renderFrame(0F);
            showScreen();
        }
    }

    // ---- console ----

    private void print(String line) {
        printed.add(line);
        if (echo) System.out.println(line);
    }

    /** One line typed in chat: "/..." runs as a command of the player (op level 4), else it is said to everyone. */
    public void type(String line) {
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(new CommandSourceStack(m -> print(m.getString()), player.level(),
                    player.position(), player, 4), line);
            if (client.player != null) followPlayer(); // what the command changed (a slot, a teleport) reaches the client
        } else if (!line.isBlank()) {
            for (ServerPlayer p : server.getPlayers()) p.sendSystemMessage(Component.literal("<" + player.getScoreboardName() + "> " + line));
        }
        int n = pendingTicks;
        pendingTicks = 0;
        tick(n);
        showScreen();
        if (stopRequested) stop();
    }

    // ---- saving ----

    private Path file(ServerLevel l) {
        Identifier id = l.dimension().identifier();
        return runDir.resolve("data").resolve(id.getNamespace() + "_" + id.getPath() + ".dat");
    }

    /** Stops the server: ServerStoppingEvent, the player logs out, every level's saved data is written into runDir. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        client.disconnect();
        PacketDistributor.disconnect();
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        try {
            // Only each level's saved data and its game and day time are written, as a
            // Java-serialized map in runDir/data/<namespace>_<path>.dat; chunks, entities and the
            // player are not written here, where the game stores them as NBT in the world folder.
            for (ServerLevel l : server.getAllLevels()) {
                Map<String, Object> data = new LinkedHashMap<>();
                l.getDataStorage().saveAll().forEach((k, v) -> data.put(k.toString(), plain(v)));
                data.put(TIME.toString(), new long[] {l.getGameTime(), l.getDayTime()});
                Files.createDirectories(file(l).getParent());
                try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file(l)))) { out.writeObject(data); }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static final Identifier TIME = Identifier.fromNamespaceAndPath("host", "time");

    private static Map<Identifier, Tag> readData(Path file) {
        Map<Identifier, Tag> data = new HashMap<>();
        if (Files.exists(file)) try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
            ((Map<?, ?>) in.readObject()).forEach((k, v) -> data.put(Identifier.parse((String) k), tag(v)));
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Reading " + file + " failed", e);
        }
        return data;
    }

    /** A tag as plain serializable Java values (maps, lists, strings, arrays, boxed numbers), and back. */
    private static Object plain(Tag t) {
        return switch (t) {
            case CompoundTag c -> { Map<String, Object> m = new LinkedHashMap<>(); for (String k : c.keySet()) m.put(k, plain(c.get(k))); yield m; }
            case ListTag l -> { List<Object> o = new ArrayList<>(); for (Tag e : l) o.add(plain(e)); yield o; }
            case StringTag x -> x.value();
            case ByteArrayTag x -> x.value();
            case IntArrayTag x -> x.value();
            case LongArrayTag x -> x.value();
            case NumericTag x -> x.value();
            default -> throw new IllegalArgumentException("Unknown tag " + t);
        };
    }

    private static Tag tag(Object o) {
        return switch (o) {
            case Map<?, ?> m -> { CompoundTag c = new CompoundTag(); m.forEach((k, v) -> c.put((String) k, tag(v))); yield c; }
            case List<?> l -> { ListTag t = new ListTag(); l.forEach(v -> t.add(tag(v))); yield t; }
            case String x -> StringTag.valueOf(x);
            case byte[] x -> new ByteArrayTag(x);
            case int[] x -> new IntArrayTag(x);
            case long[] x -> new LongArrayTag(x);
            default -> NumericTag.valueOf((Number) o);
        };
    }

    // ---- modes ----

    /** No argument: the console game in the working directory; "gametest"; "data DIR". */
    public static void main(String[] args) throws IOException {
        if (args.length > 0 && args[0].equals("gametest")) System.exit(GameTests.run());
        if (args.length > 1 && args[0].equals("data")) {
            DataRun.run(Path.of(args[1]));
            return;
        }
        Host host = new Host(Path.of("run"), true);
        System.out.println("Player joined at " + host.player.blockPosition() + "; type chat, or /commands (/tick step N, /stop).");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !host.stopped && (line = in.readLine()) != null; ) host.type(line.strip());
        host.stop();
        System.exit(0);
    }
}
