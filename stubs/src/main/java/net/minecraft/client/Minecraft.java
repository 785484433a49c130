// Stand-in for Minecraft's net.minecraft.client.Minecraft.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * The client: its level, player, options and screen. The host calls {@link #tick()} once a game tick
 * and {@link #renderFrame(float)} once a frame. A frame draws nothing: what it submits is kept in
 * {@link #frame} (world geometry, text and blocks) and {@link #gui} (HUD and screen) until the next one.
 */
public class Minecraft {
    private static Minecraft instance;

    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public @Nullable Screen screen;
    public final net.minecraft.client.multiplayer.MultiPlayerGameMode gameMode = new net.minecraft.client.multiplayer.MultiPlayerGameMode();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();
    private final DeltaTracker deltaTracker = new DeltaTracker();
    /** A 1280 × 720 window at GUI scale 3. */
    private final int guiWidth = 427, guiHeight = 240;
    private final Map<EntityType<?>, EntityRenderer<?, ?>> entityRenderers = new HashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> blockEntityRenderers = new HashMap<>();

    public final SubmitNodeCollector frame = new SubmitNodeCollector(new MultiBufferSource.BufferSource());
    public GuiGraphicsExtractor gui;
    public final FogData fog = new FogData();

    public Minecraft() {
        this.gui = new GuiGraphicsExtractor(guiWidth, guiHeight);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public DeltaTracker getDeltaTracker() { return deltaTracker; }

    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, guiWidth, guiHeight);
    }

    /** The server opened a menu: the client's copy becomes the player's open menu and its registered screen opens. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <M extends AbstractContainerMenu> void openMenu(MenuType<M> type, M menu, Component title) {
        if (player == null) return;
        player.containerMenu = menu;
        RegisterMenuScreensEvent.ScreenConstructor constructor = RegisterMenuScreensEvent.SCREENS.get(type);
        if (constructor != null) setScreen(constructor.create(menu, player.getInventory(), title));
    }

    /** The text the open screen shows, drawn afresh. */
    public List<String> screenText() {
        if (screen == null) return List.of();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(guiWidth, guiHeight);
        screen.extractRenderState(g, -1, -1, deltaTracker.partialTick);
        return g.texts;
    }

    /**
     * A client tick: particles, the tick events of the client's own player (the host sends the motion
     * worked out on the client to the server, which moves the player), then ClientTickEvent.
     */
    public void tick() {
        // Only particles and the local player's tick events run; other client entities are not
        // ticked here, unlike Minecraft, which ticks the client level's entities.
        if (level != null) level.tickParticles();
        if (player != null) {
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(player));
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        level = null;
        player = null;
        screen = null;
    }

    public void renderFrame(float partialTick) {
        deltaTracker.partialTick = partialTick;
        frame.clear();
        if (level != null && player != null) renderLevel(level, player, partialTick);
        gui = new GuiGraphicsExtractor(guiWidth, guiHeight);
        if (level != null) NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui));
        if (screen != null) screen.extractRenderState(gui, -1, -1, partialTick);
    }

    private void renderLevel(ClientLevel level, LocalPlayer player, float partialTick) {
        Camera camera = gameRenderer.getMainCamera();
        // Eye at 0.85 of the box height (1.53 for a 1.8 tall player), whereas Minecraft uses the
        // entity's eye height, 1.62 for a standing player.
        Vec3 cam = player.position().add(0, player.getBbHeight() * 0.85, 0);
        NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(camera, partialTick, player.getYRot(), player.getXRot(), 0));
        camera.position = cam;

        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = cam;
        state.gameTime = level.getGameTime();
        state.cloudColor = 0xFFFFFFFF;
        NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(state));

        float distance = options.getEffectiveRenderDistance() * 16;
        fog.environmentalStart = fog.renderDistanceStart = distance - 16;
        fog.environmentalEnd = fog.renderDistanceEnd = distance;
        NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(camera, partialTick, FogType.NONE, fog));
        // A fixed sky blue is posted as the fog colour, whereas Minecraft works it out from biome,
        // time and weather.
        NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, partialTick, 0.7f, 0.82f, 1.0f));

        if (state.customWeatherEffectRenderer != null) {
            state.customWeatherEffectRenderer.renderSnowAndRain(state, state.weatherRenderState, frame.buffers(), cam);
        }
        for (Entity entity : level.entitiesForRendering()) {
            if (entity != player) renderEntity(entity, cam, distance, partialTick, state);
        }
        for (BlockEntity be : level.blockEntitiesForRendering()) {
            if (be.getBlockPos().getCenter().distanceTo(cam) <= distance) renderBlockEntity(be, cam, partialTick, state);
        }
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(state, frame, new PoseStack()));
        PoseStack.Pose pose = new PoseStack().last();
        for (SingleQuadParticle p : level.particles()) {
            p.extract(frame.buffers().getBuffer(new RenderType("particle_" + p.getLayer().name().toLowerCase(java.util.Locale.ROOT), null)),
                    pose, cam.x, cam.y, cam.z, partialTick);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderEntity(Entity entity, Vec3 cam, float distance, float partialTick, LevelRenderState state) {
        EntityRenderer renderer = entityRenderers.computeIfAbsent(entity.getType(), t -> {
            EntityRendererProvider<?> p = EntityRenderersEvent.RegisterRenderers.ENTITIES.get(t);
            return p == null ? null : p.create(new EntityRendererProvider.Context());
        });
        if (renderer == null || !renderer.shouldRender(entity, cam, distance)) return;
        EntityRenderState s = renderer.createRenderState();
        renderer.extractRenderState(entity, s, partialTick);
        PoseStack poseStack = new PoseStack();
        poseStack.translate((float) (s.x - cam.x), (float) (s.y - cam.y), (float) (s.z - cam.z));
        renderer.submit(s, poseStack, frame, state.cameraRenderState);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderBlockEntity(BlockEntity be, Vec3 cam, float partialTick, LevelRenderState state) {
        BlockEntityRenderer renderer = blockEntityRenderers.computeIfAbsent(be.getType(), t -> {
            BlockEntityRendererProvider<?> p = EntityRenderersEvent.RegisterRenderers.BLOCK_ENTITIES.get(t);
            return p == null ? null : p.create(new BlockEntityRendererProvider.Context(font));
        });
        if (renderer == null) return;
        BlockEntityRenderState s = renderer.createRenderState();
        renderer.extractRenderState(be, s, partialTick, cam, null);
        PoseStack poseStack = new PoseStack();
        poseStack.translate((float) (be.getBlockPos().getX() - cam.x), (float) (be.getBlockPos().getY() - cam.y),
                (float) (be.getBlockPos().getZ() - cam.z));
        renderer.submit(s, poseStack, frame, state.cameraRenderState);
    }
}
