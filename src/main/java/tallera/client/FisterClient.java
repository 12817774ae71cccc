/*
 * Sets up the client side of fistering: it registers key bindings, tick, packet, connection,
 * render and HUD hooks, then reacts to them. A toggle press or setEnabled creates or drops the
 * LocalFister in FisterClientState. While it exists, each tick holds the camera mode and step
 * modifier, and packets fill the remote fister map, victim flags, effects and sounds. Join and
 * disconnect hooks keep the server's mode flag and the client maps in step with the connection.
 * Two screen effects are drawn over the HUD: an impact flash and speed lines that follow
 * FisterFx.localFeel.
 */
package tallera.client;

import tallera.FisterConfig;
import tallera.FisterMod;
import tallera.client.compat.McClient;
import tallera.compat.Mc;
import tallera.net.Net;
import tallera.sim.FMath;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_5498;

import org.lwjgl.glfw.GLFW;

/**
 * Client entry point: key bindings, camera and step height, packet handling, screen
 * effects and the NPC renderer.
 */
@Environment(EnvType.CLIENT)
public final class FisterClient implements ClientModInitializer {

    public static final String CATEGORY = "key.categories.tallera";
    private static final class_2960 STEP_MODIFIER = Mc.id("tallera", "step_height");

    public static class_304 toggleKey, fistKey, parryKey, grabKey, fistAltKey, parryAltKey;

    public static FisterConfig config = new FisterConfig();
    private static class_5498 savedCamera;

    @Override
    public void onInitializeClient() {
        config = FisterMod.config;
        FisterAudio.volume = config.volume;

        toggleKey = key("key.tallera.toggle", class_3675.class_307.field_1668, GLFW.GLFW_KEY_G);
        fistKey = key("key.tallera.fist", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        parryKey = key("key.tallera.parry", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        grabKey = key("key.tallera.grab", class_3675.class_307.field_1668, GLFW.GLFW_KEY_R);
        fistAltKey = key("key.tallera.fist_alt", class_3675.class_307.field_1668, GLFW.GLFW_KEY_SPACE);
        parryAltKey = key("key.tallera.parry_alt", class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT_CONTROL);

        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            while (toggleKey.method_1436()) setEnabled(FisterClientState.local == null);
            if (FisterClientState.local != null && mc.field_1724 != null) {
                // Keep the camera in third person while fistering.
                if (mc.field_1690.method_31044() != class_5498.field_26665)
                    mc.field_1690.method_31043(class_5498.field_26665);
                mc.field_1724.method_5728(false);
                // Reapplied on every tick while enabled, not only when setEnabled turns fistering
                // on.
                applyStep(mc, true);
            }
        });

        McClient.onClient(Net.State.TYPE, p -> {
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            // Snapshots for the local player's own entity are dropped, because its pose comes from
            // the local fister's sim instead.
            if (mc.field_1724 != null && p.entityId() == mc.field_1724.method_5628()) return;
            if (p.snapshot().length < tallera.sim.SimSnapshot.BYTES) { // too short: fister turned off
                // Removing the entry also makes the loop keep-alive check below false, which stops
                // this fister's looping sounds.
                FisterClientState.remote.remove(p.entityId());
                FisterFx.forget(p.entityId());
                return;
            }
            // The first full snapshot for an entity id creates its entry, and later snapshots
            // overwrite the state in place.
            RemoteFister r = FisterClientState.remote.computeIfAbsent(p.entityId(), k -> new RemoteFister());
            r.state = tallera.sim.SimSnapshot.read(java.nio.ByteBuffer.wrap(p.snapshot()));
            // This is null when there is no world or the entity is not loaded; loops then wait for
            // a later snapshot.
            var body = mc.field_1687 != null ? mc.field_1687.method_8469(p.entityId()) : null;
            // Loops start on the first snapshot that finds the entity loaded, once per loaded body:
            // they stop with a removed body, and a body loaded again starts its own.
            if (body != null && body != r.loopsBody) {
                r.loopsBody = body;
                // Looping sounds for this fister, kept while this entry stays in the map.
                final int id = p.entityId();
                // The state supplier reads r.state on each call, so loops follow newer snapshots.
                // The keep-alive test compares by identity, so loops stop once this entry is
                // removed or replaced, even if the same id returns later.
                FisterAudio.startLoops(body, () -> r.state,
                        () -> FisterClientState.remote.get(id) == r);
            }
        });

        // Events about the local fister that only the server can report.
        McClient.onClient(Net.SelfEvent.TYPE, p -> {
            // Dropped when fistering is off locally.
            if (FisterClientState.local != null) FisterClientState.local.onSelfEvent(p);
        });

        McClient.onClient(Net.Victim.TYPE, p ->
                ClientVictims.set(p.entityId(), p.limp(), p.hardKnockdown()));

        // Clear an entity's victim state when it unloads.
        ClientEntityEvents.ENTITY_UNLOAD.register((entity, level) ->
                ClientVictims.set(entity.method_5628(), false, false));

        // Dispatches on kind: 0 spawns a visual effect and 2 is an animation cue. Any other kind
        // treats id as an index into FisterAudio.NAMES, and an out-of-range id is ignored.
        McClient.onClient(Net.Fx.TYPE, p -> {
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            var at = new class_243(p.x(), p.y(), p.z());
            // source stays null for a negative source id or when no world is loaded.
            var source = mc.field_1687 != null && p.sourceEntity() >= 0
                    ? mc.field_1687.method_8469(p.sourceEntity()) : null;
            if (p.kind() == 0) {
                FisterFx.spawn(p.id(), at, p.p(), p.q(), source);
            } else if (p.kind() == 2) {
                // Animation cue for a remote fister's rig.
                RemoteFister r = FisterClientState.remote.get(p.sourceEntity());
                // sourceEntity doubles as the fister's id here, and the cue is dropped if that
                // fister has no entry.
                if (r != null) LocalFister.applyAnim(r.anim, p.id(), p.p(), p.q());
            } else if (p.id() >= 0 && p.id() < FisterAudio.NAMES.size()) {
                FisterAudio.play(FisterAudio.NAMES.get(p.id()), at, p.p(), p.q());
            }
        });

        ClientPlayConnectionEvents.JOIN.register((handler, sender, mc) -> {
            // Sends mode-on on each join while the local fister exists, so the new session's
            // server is told the mode.
            if (FisterClientState.local != null) sender.sendPacket(new Net.Mode(true));
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> {
            // Only the remote maps are cleared; the local fister and its camera and step changes
            // stay in place across the disconnect.
            FisterClientState.remote.clear();
            ClientVictims.clear();
        });

        EntityRendererRegistry.register(tallera.FisterMod.NPC, FisterNpcRenderer::new);

        WorldRenderEvents.AFTER_ENTITIES.register(ctx -> FisterFx.render(ctx.matrixStack(), ctx.consumers()));
        HudRenderCallback.EVENT.register((g, delta) -> drawScreenEffects(g));

        FisterMod.LOG.info("John Fister client loaded");
    }

    /** Adds or removes the step-height modifier on the local player. */
    private static void applyStep(net.minecraft.class_310 mc, boolean on) {
        if (mc.field_1724 == null) return;
        // The modifier amount is fixed; on adds it and off removes it.
        Mc.fisterStep(mc.field_1724, STEP_MODIFIER, 0.667340761423111, on);
    }

    private static class_304 key(String name, class_3675.class_307 type, int code) {
        // Every binding is registered under CATEGORY.
        return KeyBindingHelper.registerKeyBinding(new class_304(name, type, code, CATEGORY));
    }

    /** Impact flash and the speed-lines vignette, drawn over the HUD. */
    private static void drawScreenEffects(class_332 g) {
        int w = g.method_51421(), h = g.method_51443();

        if (FisterFx.flash > 0.01f) {
            // The alpha is the flash level scaled to a byte. For example, a flash of 0.5 gives
            // 127, and any flash of 1 or more is capped at 255.
            int a = Math.min(255, (int) (FisterFx.flash * 255));
            // The flash alpha replaces the top byte of flashColour, and only its RGB bits are
            // kept.
            g.method_25294(0, 0, w, h, (a << 24) | (FisterFx.flashColour & 0x00ffffff));
        }

        // Speed lines fade in once the local feel passes 0.35: spokes from the centre
        // at slightly jittered angles.
        float q = FMath.clamp((FisterFx.localFeel - 0.35f) / 0.5f, 0f, 1f);
        // Squaring eases the fade in. A feel of 0.6 gives q = 0.5 and opacity 0.25, and a feel of
        // 0.85 or more gives full opacity.
        float opacity = q * q;
        if (opacity > 0.01f && FisterClientState.local != null) {
            float cx = w / 2f, cy = h / 2f;
            // The half-diagonal times 1.04 lets spokes run past the screen corners.
            float radius = (float) Math.hypot(cx, cy) * 1.04f;
            int spokes = 32;
            for (int i = 0; i < spokes; i++) {
                // Each spoke pushes and pops its own transform, so rotations don't pile up from
                // one spoke to the next.
                McClient.guiPush(g);
                McClient.guiTranslate(g, cx, cy);
                // Spokes sit 11 degrees apart, covering 352 degrees from a 5.65-degree start. The
                // random jitter of up to ±0.6 degrees is drawn anew each frame.
                McClient.guiRotate(g, (float) Math.toRadians(i * 11 + 5.65
                        + (Math.random() - 0.5) * 1.2));
                // Segments along the spoke, growing more opaque toward the edge.
                int steps = 6;
                for (int s = 0; s < steps; s++) {
                    // The six segments span 52% to 100% of the radius, about 8% each.
                    float r0 = radius * (0.52f + 0.48f * s / steps);
                    float r1 = radius * (0.52f + 0.48f * (s + 1) / steps);
                    // The ramp is about 0.11 for the first segment, reaches 1.0 by the fifth
                    // (4.5/6/0.75), and is capped there. Alpha therefore peaks near 126 at full
                    // opacity (0.9 × 0.55 × 255).
                    float ramp = Math.min(1f, (s + 0.5f) / steps / 0.75f);
                    int a = (int) (Math.min(0.9f, ramp * 0.9f) * 0.55f * opacity * 255f);
                    int col = (a << 24) | 0xffffff;
                    // A one-pixel-tall white bar along the rotated x axis.
                    g.method_25294((int) r0, 0, (int) r1, 1, col);
                }
                McClient.guiPop(g);
            }
        }
    }

    public static void setEnabled(boolean on) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Each branch runs only on a real change, so repeated calls with the same value do
        // nothing.
        if (on && FisterClientState.local == null) {
            FisterClientState.local = new LocalFister();
            // The current camera mode is saved before third person is forced, so it can be
            // restored on disable.
            savedCamera = mc.field_1690.method_31044();
            mc.field_1690.method_31043(class_5498.field_26665);
            applyStep(mc, true);
            if (mc.method_1562() != null) ClientPlayNetworking.send(new Net.Mode(true));
            McClient.overlay(mc, net.minecraft.class_2561.method_43471("message.tallera.on"));
        } else if (!on && FisterClientState.local != null) {
            FisterClientState.local = null;
            // Falls back to field_26664 when no camera mode was saved.
            mc.field_1690.method_31043(savedCamera != null ? savedCamera : class_5498.field_26664);
            applyStep(mc, false);
            // Resets the feel level so the speed lines start from zero on the next enable.
            FisterFx.localFeel = 0f;
            if (mc.method_1562() != null) ClientPlayNetworking.send(new Net.Mode(false));
            McClient.overlay(mc, net.minecraft.class_2561.method_43471("message.tallera.off"));
        }
    }

    /** A fixed scale factor. */
    static float scale() { return 0.6066734f; }
}
