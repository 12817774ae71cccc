/*
 * Queues short-lived world effects, steps them once per rendered frame, and draws them as
 * camera-relative quads. Spawn entry points (spawn, burst, impact, punchHit, body and the rest)
 * push Effect objects through add into the shared EFFECTS list, and body also keeps per-entity
 * BodyFx state in BODIES until forget is called. Each render call computes a capped frame time and
 * refreshes AimLine. It then updates every effect, removing those that report done, and lets the
 * survivors write quads into a Sink bucketed by render type before drawing each bucket. Last, it
 * decays the static shake and flash values and eases fovFeel toward localFeel.
 */
package tallera.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import tallera.Units;
import tallera.client.body.BodyRenderer;
import tallera.client.compat.McClient;
import tallera.client.fx.Meshes;
import tallera.compat.Mc;
import tallera.server.FisterWorld.Fx;
import tallera.sim.FMath;
import tallera.sim.K;
import tallera.sim.Sim;
import tallera.sim.SimView;
import tallera.sim.Vec3;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * World-space effects drawn as hand-built quads through the level collector:
 * motes, rings, blasts, shockwaves, decals, debris, sprites, body particles and
 * the aim line, plus camera shake and screen flash.
 */
@Environment(EnvType.CLIENT)
public final class FisterFx {
	private FisterFx() {
	}

	/**
	 * One generator shared by every random spawn jitter and by the per-frame shake offsets.
	 */
	private static final Random RAND = new Random();

	// ------------------------------------------------------------------ helpers
	private static final float S = Units.S;

	/**
	 * A missing config counts as enabled. This gates add and body, so turning effects off stops
	 * new effects from being queued while already queued ones still play out in render.
	 */
	private static boolean enabled() {
		return FisterClient.config == null || FisterClient.config.effects;
	}

	private static float r() {
		return RAND.nextFloat();
	}

	// ------------------------------------------------------------------- tints
	private static final int[] FIRE = {0xFFF3B0, 0xFFC93A, 0xFF7A1A, 0xE2410F, 0x6D5148};
	private static final int[] SPARK = {0xFFFFFF, 0xFFF27A, 0xFFD52E, 0xFFA51F};
	private static final int[] SMOKE = {0x8A6A5E, 0x6B5750, 0x57504D, 0x4A4644};
	private static final int[] STEAM = {0xFFFFFF, 0xEEF1F3, 0xD3D8DC, 0xB3BAC0};

	/**
	 * Spreads t over the gaps between entries and blends the two neighbours per channel. With FIRE
	 * (5 entries), t = 0.5 gives 2.0, so i = 2, f = 0 and the result is the third entry. At t = 1
	 * the value is 4.0, but min keeps i at 3 with f = 1, so i + 1 stays in range and the last
	 * entry is returned. The array needs at least two entries.
	 */
	private static int ramp(int[] ramp, float t) {
		t = FMath.clamp(t, 0, 1) * (ramp.length - 1);
		int i = Math.min(ramp.length - 2, (int) t);
		float f = t - i;
		int a = ramp[i], b = ramp[i + 1];
		int r = (int) (((a >> 16) & 255) + (((b >> 16) & 255) - ((a >> 16) & 255)) * f);
		int g = (int) (((a >> 8) & 255) + (((b >> 8) & 255) - ((a >> 8) & 255)) * f);
		int bl = (int) ((a & 255) + ((b & 255) - (a & 255)) * f);
		return (r << 16) | (g << 8) | bl;
	}

	/**
	 * Per-channel linear blend with t taken as given, without clamping. Shard uses lerpColour(0,
	 * colour, k) to darken a tint to k of each channel, for example k = 0.8 turns 0x888888 into
	 * 0x6C6C6C.
	 */
	static int lerpColour(int a, int b, float t) {
		int ar = (a >> 16) & 255, ag = (a >> 8) & 255, ab = a & 255;
		int br = (b >> 16) & 255, bg = (b >> 8) & 255, bb = b & 255;
		return ((int) (ar + (br - ar) * t) << 16) | ((int) (ag + (bg - ag) * t) << 8) | (int) (ab + (bb - ab) * t);
	}

	// ------------------------------------------------------------------- sink
	/** Collects this frame's camera-relative quads per render type. */
	@Environment(EnvType.CLIENT)
	static final class Sink {
		/**
		 * Every vertex position has this subtracted, so the stored floats are relative to the
		 * camera and the draw in render needs no further translation.
		 */
		final class_243 cam;
		/**
		 * The LinkedHashMap keeps render types in first-use order, so buckets are drawn in the
		 * order effects first touched them. Each float[] holds one quad: 4 vertices of 10 slots
		 * (x, y, z, r, g, b, a, u, v, then one unused slot).
		 */
		final Map<class_1921, List<float[]>> quads = new LinkedHashMap<>();

		Sink(class_243 cam) {
			this.cam = cam;
		}

		/**
		 * Creates the bucket the first time a render type is seen, so callers such as Shockwave
		 * can add raw quads directly.
		 */
		List<float[]> list(class_1921 type) {
			return quads.computeIfAbsent(type, t -> new ArrayList<>());
		}

		/** Adds a triangle mesh (9 floats per triangle) transformed by m, in one flat colour. */
		void mesh(class_1921 type, float[] tris, Matrix4f m, int rgb, float alpha) {
			// tris is read 9 floats at a time. Corner j takes triangle vertex min(j, 2), so
			// corners 0..3 map to vertices 0, 1, 2, 2. The transform m already carries position,
			// rotation and scale. The uv is fixed at 0.5, 0.5, so the flat-colour types sample a
			// single texel.
			List<float[]> out = list(type);
			org.joml.Vector3f p = new org.joml.Vector3f();
			for (int i = 0; i < tris.length; i += 9) {
				float[] q = new float[40];
				// each triangle becomes a degenerate quad (third vertex repeated)
				for (int j = 0; j < 4; j++) {
					int o = i + Math.min(j, 2) * 3;
					m.transformPosition(p.set(tris[o], tris[o + 1], tris[o + 2]));
					put(q, j, p.x - (float) cam.field_1352, p.y - (float) cam.field_1351, p.z - (float) cam.field_1350,
							rgb, alpha, 0.5f, 0.5f);
				}
				out.add(q);
			}
		}

		/** One explicit quad with uvs: corners in world order, uv per corner. */
		void quad(class_1921 type, class_243[] c, float[] uv, int rgb, float alpha) {
			// c must hold 4 corners and uv 8 values (u, v per corner) in the same winding order.
			// Callers pass world positions and the camera is subtracted here.
			float[] q = new float[40];
			for (int j = 0; j < 4; j++)
				put(q, j, (float) (c[j].field_1352 - cam.field_1352), (float) (c[j].field_1351 - cam.field_1351),
						(float) (c[j].field_1350 - cam.field_1350), rgb, alpha, uv[j * 2], uv[j * 2 + 1]);
			list(type).add(q);
		}

		/**
		 * Slot b + 9 is left at zero and is never read by render. Colour bytes become 0..1 floats
		 * and alpha is clamped to 0..1, so fade formulas that overshoot below zero simply vanish.
		 */
		static void put(float[] q, int j, float x, float y, float z, int rgb, float alpha, float u, float v) {
			int b = j * 10;
			q[b] = x;
			q[b + 1] = y;
			q[b + 2] = z;
			q[b + 3] = ((rgb >> 16) & 255) / 255f;
			q[b + 4] = ((rgb >> 8) & 255) / 255f;
			q[b + 5] = (rgb & 255) / 255f;
			q[b + 6] = FMath.clamp(alpha, 0, 1);
			q[b + 7] = u;
			q[b + 8] = v;
		}
	}

	/**
	 * flat and solid are two render types built from different factories over the same white
	 * texture. Only Mote uses solid; everything else goes through flat, so the two land in
	 * separate Sink buckets.
	 */
	private static class_1921 flat() {
		return class_1921.method_42600(BodyRenderer.WHITE);
	}

	private static class_1921 solid() {
		return class_1921.method_23578(BodyRenderer.WHITE);
	}

	/**
	 * Rotates local +Z onto dir and then scales, so sx and sy size a mesh across dir and sz along
	 * it. A near-zero dir falls back to straight up instead of normalising a zero vector into
	 * NaNs.
	 */
	private static Matrix4f frame(class_243 pos, class_243 dir, float sx, float sy, float sz) {
		org.joml.Vector3f d = new org.joml.Vector3f((float) dir.field_1352, (float) dir.field_1351, (float) dir.field_1350);
		if (d.lengthSquared() < 1.0e-8f)
			d.set(0, 1, 0);
		d.normalize();
		Quaternionf q = new Quaternionf().rotationTo(new org.joml.Vector3f(0, 0, 1), d);
		return new Matrix4f().translate((float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350)
				.rotate(q).scale(sx, sy, sz);
	}

	// --------------------------------------------------------------- particles
	private static final class_2960 CRACK = Mc.id("tallera", "textures/entity/crack.png");
	private static final class_2960 EXPLOSION = Mc.id("tallera", "textures/entity/explosion_sheet.png");
	private static final class_2960 CRIT = Mc.id("tallera", "textures/entity/criticalfist.png");

	/**
	 * Contract used by render: update adds dt to age and returns false once finished, in which
	 * case the effect is removed without emitting. emit runs only right after an update that
	 * returned true, in the same frame.
	 */
	@Environment(EnvType.CLIENT)
	static abstract class Effect {
		float age;

		abstract boolean update(float dt);

		abstract void emit(Sink s);
	}

	/** A generic spark/smoke/fire mote: damped drift with lift, colour by age. */
	@Environment(EnvType.CLIENT)
	static final class Mote extends Effect {
		class_243 pos;
		double vx, vy, vz;
		final float size0, life0, lift;
		final int[] ramp;
		final Quaternionf rot;

		/**
		 * The direction is a random point in a cube, normalised. Speed is scaled by 0.45..1.0, and
		 * vy gets an extra upward bias of a quarter of speed. Size varies 0.6..1.2 times. Life
		 * varies 0.7..1.2 times and is floored at 0.05 s, so age / life0 in emit never divides by
		 * zero.
		 */
		Mote(int[] ramp, class_243 pos, float speed, float size, float life, float lift) {
			this.ramp = ramp;
			this.pos = pos;
			org.joml.Vector3f dir = new org.joml.Vector3f(r() * 2 - 1, r() * 2 - 1, r() * 2 - 1);
			if (dir.lengthSquared() < 1e-6f)
				dir.set(0, 1, 0);
			dir.normalize();
			float sp = speed * (0.45f + r() * 0.55f);
			vx = dir.x * sp;
			vy = dir.y * sp + speed * 0.25f;
			vz = dir.z * sp;
			this.size0 = size * (0.6f + r() * 0.6f);
			this.life0 = Math.max(0.05f, life * (0.7f + r() * 0.5f));
			this.lift = lift;
			this.rot = new Quaternionf().rotateAxis(r() * 6.283f, new org.joml.Vector3f(
					r() - 0.5f, r() - 0.5f, r() - 0.5f).normalize());
		}

		@Override
		boolean update(float dt) {
			age += dt;
			if (age >= life0)
				return false;
			// With dt = 1/60 the damping is about 0.947 per frame; at the 0.1 s cap from render it
			// is 0.68. max(0, …) stops it from going negative for larger steps. lift is added
			// after damping, so it acts as a steady upward acceleration.
			float damp = Math.max(0, 1 - 3.2f * dt);
			vx *= damp;
			vz *= damp;
			vy = vy * damp + lift * dt;
			pos = pos.method_1031(vx * dt * S, vy * dt * S, vz * dt * S);
			return true;
		}

		@Override
		void emit(Sink s) {
			// Normalised age drives both size and colour.
			float t = age / life0;
			// swell then shrink
			float grow = t < 0.18f ? 0.45f + (t / 0.18f) * 0.55f : 1f - (float) Math.pow((t - 0.18f) / 0.82f, 1.6f);
			float scale = size0 * Math.max(0, grow) * S;
			Matrix4f m = new Matrix4f().translate((float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350)
					.rotate(rot).scale(scale);
			s.mesh(solid(), Meshes.OCTA, m, ramp(ramp, t), 1f);
		}
	}

	/** Expanding torus ring facing along facing. */
	@Environment(EnvType.CLIENT)
	static final class Ring extends Effect {
		final class_243 pos, facing;
		final int colour;
		final float from, to, dur, opacity;

		Ring(class_243 pos, class_243 facing, int colour, float from, float to, float durMs, float opacity) {
			this.pos = pos;
			this.facing = facing;
			this.colour = colour;
			this.from = from;
			this.to = to;
			// Constructor durations are in milliseconds, while age and dt are in seconds.
			this.dur = durMs / 1000f;
			this.opacity = opacity;
		}

		@Override
		boolean update(float dt) {
			age += dt;
			return age < dur;
		}

		@Override
		void emit(Sink s) {
			// Cubic ease-out: at p = 0.5, e = 0.875, so the ring is already seven eighths of the
			// way from 'from' to 'to'. Opacity falls as 1 − p², which is 0.75 at the same moment,
			// so most of the fade happens late.
			float p = age / dur;
			float e = 1f - (float) Math.pow(1 - p, 3);
			float sc = (from + (to - from) * e) * S;
			s.mesh(flat(), Meshes.TORUS, frame(pos, facing, sc, sc, sc), colour, opacity * (1f - p * p));
		}
	}

	/** Expanding filled sphere that fades. */
	@Environment(EnvType.CLIENT)
	static final class Pulse extends Effect {
		final class_243 pos;
		final int colour;
		final float from, to, opacity, dur;

		Pulse(class_243 pos, int colour, float from, float to, float opacity, float durMs) {
			this.pos = pos;
			this.colour = colour;
			this.from = from;
			this.to = to;
			this.opacity = opacity;
			this.dur = durMs / 1000f;
		}

		@Override
		boolean update(float dt) {
			age += dt;
			return age < dur;
		}

		@Override
		void emit(Sink s) {
			// Same cubic ease-out growth as Ring, but opacity falls linearly with p.
			float p = age / dur;
			float e = 1f - (float) Math.pow(1 - p, 3);
			float sc = (from + (to - from) * e) * S;
			s.mesh(flat(), Meshes.SPHERE, new Matrix4f().translate((float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350).scale(sc),
					colour, opacity * (1f - p));
		}
	}

	/** Forward cone that stretches out along its axis, then pinches away. */
	@Environment(EnvType.CLIENT)
	static final class Blast extends Effect {
		final class_243 pos, dir;
		final float length, radius, dur;
		final int outer, inner;

		Blast(class_243 pos, class_243 dir, float length, float radius, float durMs, int outer, int inner) {
			this.pos = pos;
			this.dir = dir;
			this.length = length;
			this.radius = radius;
			this.dur = durMs / 1000f;
			this.outer = outer;
			this.inner = inner;
		}

		@Override
		boolean update(float dt) {
			age += dt;
			return age < dur;
		}

		@Override
		void emit(Sink s) {
			// reach hits 1 at p = 0.25, so the cone grows from 35% to full length in the first
			// quarter. pinch stays at 1 until then and falls linearly to 0 at p = 1, shrinking
			// both radius and opacity. The inner cone uses half the radius and 85% of the length
			// so it sits inside the outer one.
			float p = age / dur;
			float reach = Math.min(1f, p * 4f); // races out then holds
			float pinch = 1f - Math.max(0, (p - 0.25f) / 0.75f);
			float rr = radius * pinch * S;
			float ll = length * (0.35f + 0.65f * reach) * S;
			s.mesh(flat(), Meshes.CONE, frame(pos, dir, rr, rr, ll), outer, 0.9f * pinch);
			s.mesh(flat(), Meshes.CONE, frame(pos, dir, rr * 0.5f, rr * 0.5f, ll * 0.85f), inner, 1f * pinch); // hot core
		}
	}

	/** Flat expanding shockwave disc in the plane facing normal. */
	@Environment(EnvType.CLIENT)
	static final class Shockwave extends Effect {
		final class_243 pos, normal;
		final float maxRadius;

		Shockwave(class_243 pos, class_243 normal, float maxRadius) {
			this.pos = pos;
			this.normal = normal;
			this.maxRadius = maxRadius;
		}

		@Override
		boolean update(float dt) {
			age += dt;
			// Lifetime is fixed at 0.5 s regardless of maxRadius.
			return age < 0.5f;
		}

		@Override
		void emit(Sink s) {
			// concentric bands on a unit disc: faint inside, a bright rim at the outer edge
			float p = age / 0.5f;
			// Quadratic ease-out: at p = 0.5 the radius is 75% of maxRadius. The frame scales by 2
			// × big, so local radii 0.3..0.5 map to 0.6..1.0 of the current radius, giving two
			// bands (0.3–0.4 and 0.4–0.5) drawn as 40 segments each.
			float ease = 1f - (1f - p) * (1f - p);
			float big = maxRadius * ease * S;
			float opacity = 0.8f * (1f - p);
			Matrix4f m = frame(pos, normal, big * 2f, big * 2f, 1f);
			final int seg = 40;
			float[] radii = {0.3f, 0.4f, 0.5f};
			org.joml.Vector3f a = new org.joml.Vector3f(), b = new org.joml.Vector3f(),
					c = new org.joml.Vector3f(), d = new org.joml.Vector3f();
			for (int ring = 0; ring < 2; ring++) {
				float r0 = radii[ring], r1 = radii[ring + 1];
				for (int i = 0; i < seg; i++) {
					double t0 = 2 * Math.PI * i / seg, t1 = 2 * Math.PI * (i + 1) / seg;
					m.transformPosition(a.set((float) Math.cos(t0) * r0, (float) Math.sin(t0) * r0, 0));
					m.transformPosition(b.set((float) Math.cos(t1) * r0, (float) Math.sin(t1) * r0, 0));
					m.transformPosition(c.set((float) Math.cos(t1) * r1, (float) Math.sin(t1) * r1, 0));
					m.transformPosition(d.set((float) Math.cos(t0) * r1, (float) Math.sin(t0) * r1, 0));
					// corner colour by its local radius: faint inside, the bright rim at the outer radius
					float[] q = new float[40];
					edge(q, 0, a, r0, opacity, s);
					edge(q, 1, b, r0, opacity, s);
					edge(q, 2, c, r1, opacity, s);
					edge(q, 3, d, r1, opacity, s);
					s.list(flat()).add(q);
				}
			}
		}

		private static void edge(float[] q, int j, org.joml.Vector3f p, float r, float opacity, Sink s) {
			// Traced per corner radius: r = 0.3 gives e = 0 and alpha 0; r = 0.4 gives e = 0.5,
			// the darker colour and alpha 0.25 × opacity; r = 0.5 gives e = 1, the bright colour
			// and alpha 0.85 × opacity. Each band therefore fades in toward the outer rim.
			float e = FMath.clamp((r - 0.3f) / 0.2f, 0, 1);
			int rgb = e > 0.9f ? 0xF7F2E6 : 0xDBD4C7;
			float alpha = (e > 0.9f ? 0.85f : e * 0.5f) * opacity;
			Sink.put(q, j, p.x - (float) s.cam.field_1352, p.y - (float) s.cam.field_1351,
					p.z - (float) s.cam.field_1350, rgb, alpha, 0.5f, 0.5f);
		}
	}

	/** Impact crack: the crack texture at the landing point with a random spin, fading out. */
	@Environment(EnvType.CLIENT)
	static final class Decal extends Effect {
		final class_243 pos, normal;
		final float size, spin;

		Decal(class_243 pos, class_243 normal, float size) {
			// Pushed 0.055 × S out along the normal so the crack sits just off the surface it
			// marks.
			this.pos = pos.method_1019(normal.method_1021(0.055 * S));
			this.normal = normal;
			this.size = size;
			this.spin = r() * 6.283f;
		}

		@Override
		boolean update(float dt) {
			age += dt;
			// Lives 6 s: opacity holds at 0.9 until 5.5 s, then falls linearly to 0 over the last
			// half second.
			return age < 6f;
		}

		@Override
		void emit(Sink s) {
			float opacity = age < 5.5f ? 0.9f : 0.9f * (1f - (age - 5.5f) / 0.5f);
			// frame turns local Z onto the normal, and rotateZ then spins the square within the
			// surface plane by the random angle.
			Matrix4f m = frame(pos, normal, 1, 1, 1).rotateZ(spin);
			float h = size * S * 0.5f;
			org.joml.Vector3f v = new org.joml.Vector3f();
			class_243[] c = new class_243[4];
			float[][] corners = {{-h, -h}, {h, -h}, {h, h}, {-h, h}};
			for (int i = 0; i < 4; i++) {
				m.transformPosition(v.set(corners[i][0], corners[i][1], 0));
				c[i] = new class_243(v.x, v.y, v.z);
			}
			// crack texture, untinted
			s.quad(class_1921.method_42600(CRACK), c, new float[]{0, 1, 1, 1, 1, 0, 0, 0},
					0xFFFFFF, opacity);
		}
	}

	/** A hard debris shard that tumbles, arcs and bounces to rest on the floor. */
	@Environment(EnvType.CLIENT)
	static final class Shard extends Effect {
		class_243 pos;
		double vx, vy, vz;
		final float life, scale;
		final int colour;
		final double floorY;
		final org.joml.Vector3f spin = new org.joml.Vector3f();
		final org.joml.Vector3f rate;

		Shard(class_243 pos, class_243 normal, float strength, int colour, double floorY) {
			this.pos = pos;
			// Throw direction is the normal plus up to ±0.6 jitter per axis and a +0.3 upward
			// bias, normalised. Speed is 2..5 plus 6 × strength. At strength 1 shards leave at
			// 8..11 and live 1.5..2.5 s.
			class_243 d = normal.method_1031((r() - 0.5) * 1.2, (r() - 0.5) * 1.2 + 0.3, (r() - 0.5) * 1.2)
					.method_1029().method_1021(2f + r() * 3f + 6f * strength);
			this.vx = d.field_1352;
			this.vy = d.field_1351;
			this.vz = d.field_1350;
			this.life = 1f + r() + 0.5f * strength;
			this.scale = 0.6f + 1.2f * strength;
			float k = 0.8f + r() * 0.4f;
			// k ranges 0.8..1.2, and min caps it at 1, so each shard is 80–100% of the tint, with
			// about half at full brightness.
			this.colour = lerpColour(0, colour, Math.min(1f, k));
			this.floorY = floorY;
			this.spin.set(r() * 6.28f, r() * 6.28f, r() * 6.28f);
			float sr = 6f + 12f * strength;
			this.rate = new org.joml.Vector3f((r() - 0.5f) * sr, (r() - 0.5f) * sr, (r() - 0.5f) * sr);
		}

		@Override
		boolean update(float dt) {
			age += dt;
			if (age >= life)
				return false;
			// Gravity of 9.82 applies in unscaled units, while displacement is multiplied by S
			// like every other effect here.
			vy -= 9.82 * dt;
			pos = pos.method_1031(vx * dt * S, vy * dt * S, vz * dt * S);
			if (pos.field_1351 < floorY) { // bounce on the floor captured at spawn
				pos = new class_243(pos.field_1352, floorY, pos.field_1350);
				// A landing faster than 1.2 bounces back at 30% vertical speed, with 60% of the
				// horizontal speed and half the spin rate. Slower contacts stop vertically and
				// slide with friction 1 − 7dt per frame, clamped at zero.
				if (vy < -1.2) {
					vy *= -0.3;
					vx *= 0.6;
					vz *= 0.6;
					rate.mul(0.5f);
				} else {
					vy = 0;
					double k = Math.max(0f, 1f - 7f * dt);
					vx *= k;
					vz *= k;
				}
			}
			spin.add(rate.x * dt, rate.y * dt, rate.z * dt);
			return true;
		}

		@Override
		void emit(Sink s) {
			Matrix4f m = new Matrix4f().translate((float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350)
					.rotateXYZ(spin.x, spin.y, spin.z).scale(scale * S);
			// Opacity falls linearly to 0 at the end of the shard's life, whether or not it has
			// come to rest.
			s.mesh(flat(), Meshes.SHARD, m, colour, 1f - age / life);
		}
	}

	/** Explosion animation: spritesheet frames on a camera-facing plane. */
	@Environment(EnvType.CLIENT)
	static final class Explosion extends Effect {
		final class_243 pos;
		final float size;

		Explosion(class_243 pos, float size) {
			// size is multiplied by S for both the offset and the drawn quad.
			this.pos = pos.method_1031(0, size * 0.3 * S, 0); // centred a bit above the contact point
			this.size = size;
		}

		@Override
		boolean update(float dt) {
			age += dt;
			return age < 0.6f;
		}

		@Override
		void emit(Sink s) {
			float p = age / 0.6f;
			float opacity = p < 0.7f ? 1f : 1f - (p - 0.7f) / 0.3f;
			// One cell per 0.1 s, capped at cell 5, so frames 0..5 of the 3×3 sheet play and the
			// last one holds for the final 0.1 s. Cell 4 gives u0 = 1/3, v0 = 1/3. Height is
			// 234/200 of the width.
			int cell = Math.min(5, (int) (age / 0.1f));
			float u0 = (cell % 3) / 3f, v0 = (cell / 3) / 3f, d = 1f / 3f;
			// 3x3 sheet cells, one frame per 0.1 s
			billboard(s, class_1921.method_42600(EXPLOSION), pos, size * S,
					size * 234f / 200f * S, new float[]{u0, v0 + d, u0 + d, v0 + d, u0 + d, v0, u0, v0}, 0xFFFFFF, opacity);
		}
	}

	/** Critical-hit icon above the owner's head, rising and fading. */
	@Environment(EnvType.CLIENT)
	static final class CritIcon extends Effect {
		final class_1297 owner;

		CritIcon(class_1297 owner) {
			this.owner = owner;
		}

		@Override
		boolean update(float dt) {
			age += dt;
			// Ends after 0.9 s, or earlier once owner.method_31481() reports true, so the icon
			// never trails a gone entity.
			return age < 0.9f && !owner.method_31481();
		}

		@Override
		void emit(Sink s) {
			float p = age / 0.9f;
			float opacity = p <= 0.65f ? 1f : 1f - (p - 0.65f) / 0.35f;
			float sc = 1.1f * (1f + 0.35f * p) * S;
			// Re-read from the owner each frame, so the icon follows it. It rises from 0.35 to 0.7
			// × S above owner.method_17682() plus a fixed 0.3, while growing by 35% and fading
			// over the last 35% of its life.
			class_243 at = owner.method_19538().method_1031(0,
					owner.method_17682() + (0.35 + 0.35 * p) * S + 0.3, 0);
			billboard(s, class_1921.method_42600(CRIT), at, sc, sc, new float[]{0, 1, 1, 1, 1, 0, 0, 0}, 0xFFFFFF, opacity);
		}
	}

	/** A camera-facing quad centred at a point with explicit size. */
	private static void billboard(Sink s, class_1921 type, class_243 centre, float w, float h,
			float[] uv, int rgb, float alpha) {
		// Corners are centre ± half-width along the camera's left vector and ± half-height along
		// its up vector. The corner order matches the uv arrays the callers pass, so images are
		// not mirrored.
		class_4184 cam = McClient.camera(class_310.method_1551());
		org.joml.Vector3fc left = McClient.cameraLeft(cam), up = McClient.cameraUp(cam);
		class_243 l = new class_243(left.x(), left.y(), left.z()).method_1021(w * 0.5);
		class_243 u = new class_243(up.x(), up.y(), up.z()).method_1021(h * 0.5);
		s.quad(type, new class_243[]{centre.method_1019(l).method_1020(u), centre.method_1020(l).method_1020(u),
				centre.method_1020(l).method_1019(u), centre.method_1019(l).method_1019(u)}, uv, rgb, alpha);
	}

	/** Short-lived fire wisps shed by a charged or dashing body. */
	@Environment(EnvType.CLIENT)
	static final class Fire extends Effect {
		class_243 pos;
		double vx, vy, vz;
		final float base;
		float rx, rz;

		Fire(class_243 pos) {
			// Spawns within ±0.075 × S of root, raised by 0.1 × S.
			this.pos = pos.method_1031((r() - 0.5) * 0.15 * S, (0.1 + (r() - 0.5) * 0.15) * S, (r() - 0.5) * 0.15 * S);
			// Elevation spans −0.3π..0.7π, and vy gets +1, so most wisps head upward. Speed is
			// 2.5..4.5.
			double a = r() * 2 * Math.PI, e = (r() - 0.3) * Math.PI, sp = 2.5 + r() * 2;
			vx = Math.cos(a) * Math.cos(e) * sp;
			vy = Math.sin(e) * sp + 1;
			vz = Math.sin(a) * Math.cos(e) * sp;
			base = 0.8f + r() * 0.4f;
			rx = r() * 3.14f;
			rz = r() * 3.14f;
		}

		@Override
		boolean update(float dt) {
			age += dt;
			if (age >= 0.35f)
				return false;
			pos = pos.method_1031(vx * dt * S, vy * dt * S, vz * dt * S);
			// Drag is not clamped, but render caps dt at 0.1, so k stays at or above 0.7. Gravity
			// here is 4, a gentler pull than the shards get.
			double k = 1 - 3.0 * dt;
			vx *= k;
			vz *= k;
			vy = vy * k - 4.0 * dt;
			rx += 4f * dt;
			rz += 3f * dt;
			return true;
		}

		@Override
		void emit(Sink s) {
			float r = age / 0.35f;
			// Size shrinks linearly with age but never below 5% of base.
			float sc = Math.max(0.05f, (1 - r) * base) * 0.35f * S;
			// Red goes from 255 down to about 178 and green from 0.6 × 255 to 0 by r = 2/3, with
			// no blue, so wisps go from orange to red. Adding | 0 for blue would change nothing.
			int rgb = ((int) ((1 - r * 0.3f) * 255) << 16) | ((int) (Math.max(0, 0.6f * (1 - r * 1.5f)) * 255) << 8);
			Matrix4f m = new Matrix4f().translate((float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350)
					.rotateXYZ(rx, 0, rz).scale(sc);
			s.mesh(flat(), Meshes.OCTA, m, rgb, 0.95f);
		}
	}

	/** Ground smoke while the overcharge dash charges: upward plumes that swell with intensity. */
	@Environment(EnvType.CLIENT)
	static final class Smoke extends Effect {
		class_243 pos;
		double vx, vy, vz;
		final float life;
		final float base;
		final int grey;

		Smoke(class_243 feet, float intensity) {
			// Intensity is clamped to 0.2..9. At i = 1 life is 0.55 s, and at i = 9 it is 1.65 s.
			// Sideways speed, rise speed and size all grow with i.
			float i = FMath.clamp(intensity, 0.2f, 9f);
			life = 0.55f * (0.75f + 0.25f * i);
			pos = feet.method_1031((r() - 0.5) * 0.36 * S, (0.06 + r() * 0.16) * S, (r() - 0.5) * 0.36 * S);
			double a = r() * 2 * Math.PI, h = 0.35 + r() * 0.9 * i;
			vx = Math.cos(a) * h;
			vy = 0.8 + r() * 1.6 * i;
			vz = Math.sin(a) * h;
			base = 0.45f + r() * 0.45f * i;
			float g = 0.34f + r() * 0.24f;
			grey = ((int) (g * 255) << 16) | ((int) (g * 255) << 8) | (int) (g * 0.95f * 255);
		}

		@Override
		boolean update(float dt) {
			age += dt;
			if (age >= life)
				return false;
			pos = pos.method_1031(vx * dt * S, vy * dt * S, vz * dt * S);
			double k = Math.max(0, 1 - 2.4 * dt);
			vx *= k;
			vy = vy * k + 0.2 * dt;
			vz *= k;
			return true;
		}

		@Override
		void emit(Sink s) {
			float r = age / life;
			// Grows from 0.5 to 1.4 times base over the life. In the last third, tail shrinks it
			// linearly to zero instead of fading alpha, which stays at 0.72.
			float tail = r > 0.66f ? Math.max(0, (1 - r) / 0.34f) : 1f;
			float sc = base * (0.5f + 0.9f * r) * tail * 0.28f * S;
			s.mesh(flat(), Meshes.SPHERE, new Matrix4f().translate((float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350).scale(sc),
					grey, 0.72f);
		}
	}

	/** A streak painted on the ground (scorch marks for the overcharge dash), fading where it was left. */
	@Environment(EnvType.CLIENT)
	static final class Mark extends Effect {
		final class_243 a, b;
		final float halfWidth, life, opacity;
		final boolean burnout;

		Mark(class_243 a, class_243 b, float halfWidth, float life, float opacity, boolean burnout) {
			this.a = a;
			this.b = b;
			this.halfWidth = halfWidth;
			this.life = life;
			this.opacity = opacity;
			this.burnout = burnout;
		}

		@Override
		boolean update(float dt) {
			age += dt;
			return age < life;
		}

		@Override
		void emit(Sink s) {
			class_243 d = b.method_1020(a);
			// side is the horizontal perpendicular of b − a, made halfWidth long, so the strip
			// lies flat however a and b differ in height.
			class_243 side = new class_243(-d.field_1350, 0, d.field_1352).method_1029().method_1021(halfWidth);
			class_243 p0 = a.method_1020(side), p1 = b.method_1020(side);
			class_243 p2 = b.method_1019(side), p3 = a.method_1019(side);
			// Burnout marks start orange and fall back to 0x222222 over their first second along a
			// squared curve; at age 0.5 the orange weight is 0.25. Opacity fades linearly over the
			// whole life.
			int rgb = burnout ? lerpColour(0x222222, 0xFF731A, (float) Math.pow(Math.max(0, 1 - age), 2)) : 0x222222;
			s.quad(flat(), new class_243[]{p0, p1, p2, p3}, new float[]{0, 0, 1, 0, 1, 1, 0, 1}, rgb,
					opacity * (1f - age / life));
		}
	}

	/** A glowing tube between two points that thins out over its life. */
	@Environment(EnvType.CLIENT)
	static final class Tube extends Effect {
		final class_243 from, to;
		final float radius0, dur;
		final int glow;

		Tube(class_243 from, class_243 to, float radius, float durMs, int glow) {
			this.from = from;
			this.to = to;
			this.radius0 = radius;
			this.dur = durMs / 1000f;
			this.glow = glow;
		}

		@Override
		boolean update(float dt) {
			age += dt;
			return age < dur;
		}

		@Override
		void emit(Sink s) {
			// The radius thins linearly to zero. A glow tube at 0.75 alpha wraps a fixed bright
			// core at 45% radius. Tubes shorter than 1e-4 are skipped.
			float p = age / dur, rad = radius0 * (1f - p) * S;
			class_243 d = to.method_1020(from);
			float len = (float) d.method_1033();
			if (len < 1e-4)
				return;
			s.mesh(flat(), Meshes.TUBE, frame(from, d, rad, rad, len), glow, 0.75f);
			s.mesh(flat(), Meshes.TUBE, frame(from, d, rad * 0.45f, rad * 0.45f, len), 0xEEFAFF, 1f);
		}
	}

	/** Dashed aim line to the first surface hit, with a reticle where it lands. */
	@Environment(EnvType.CLIENT)
	public static final class AimLine {
		/**
		 * Written by update and read by emit within the same render call. show is false whenever
		 * the last update found no active aim mode.
		 */
		public static class_243 from, to;
		public static int colour;
		public static float opacity;
		public static boolean show;

		/** Per-frame aim ray for the local fister. */
		public static void update(LocalFister local, class_1297 p, float partial) {
			// show is cleared before any early return, so a frame with no aim mode hides the line.
			Sim sim = local.sim;
			show = false;
			float pitch = FMath.clamp(Units.simPitch(p.method_5695(partial)), -1.5707964f, 1.5707964f);
			float yaw = Units.simYaw(p.method_5705(partial));
			// Kick aim needs near-full charge (≥ 0.995), an airborne full-charge punch state, no
			// air-kick dash in progress, and a pitch between the dive and rocket-punch limits.
			// Rail aim only needs overcharge charging with some charge.
			boolean kickAim = sim.charge() >= 0.995f && sim.isAirborneForFullChargePunch()
					&& !sim.isAirKickDashing() && pitch <= K.ROCKET_PUNCH_LOOK_UP_PITCH && pitch > K.DIVE_STRAIGHT_DOWN_PITCH;
			boolean railAim = sim.isOverchargeDashCharging() && sim.charge() > 0f;
			if (!kickAim && !railAim)
				return;
			class_243 feet = p.method_30950(partial);
			// Rail aim uses the flat yaw direction only; kick aim also includes pitch.
			Vec3 d = railAim ? FMath.yawForward(yaw) : FMath.aimDirection(yaw, pitch);
			class_243 dir = Units.dirToMc(d);
			from = feet.method_1031(0, (railAim ? 1.75 : 1.9) * S, 0);
			double range = (railAim ? 240.0 : 192.1) * S;
			// The raycast starts at the unshifted origin. from is moved 0.6 × S forward only
			// afterwards, so the hit point is unaffected by that shift.
			class_3965 hit = surface(from, dir, range); // block raycast
			to = hit != null ? hit.method_17784() : from.method_1019(dir.method_1021(range));
			from = from.method_1019(dir.method_1021(0.6 * S)); // start past the model
			if (railAim) {
				// prog maps charge time 1..10 to 0..1. At prog 0.5 the smoothstep is 0.5, giving
				// opacity 0.62 + 0.16 = 0.78. From charge time 10 on, opacity is 1.
				float prog = FMath.clamp((sim.chargeTime() - 1f) / 9f, 0, 1);
				colour = 0xA8FF3D;
				opacity = sim.chargeTime() >= 10f ? 1f
						: 0.62f + 0.32f * (prog * prog * (3f - 2f * prog)); // smoothstep
			} else {
				// The kick line turns red once lock progress reaches 1.
				colour = sim.airKickLockProgress() >= 1f ? 0xFF334C : 0xA8FF3D;
				opacity = 0.96f;
			}
			show = true;
		}

		static void emit(Sink s, LocalFister local, class_1297 p) {
			if (!show)
				return;
			class_243 d = to.method_1020(from);
			double len = d.method_1033();
			// Lines shorter than 0.1 are not drawn.
			if (len < 0.1)
				return;
			class_243 dir = d.method_1021(1 / len);
			// dashed line + pulsing endpoint reticle
			final double dash = 0.35 * S, gap = 0.22 * S;
			final float w = 0.04f;
			// Dashes start every dash + gap along the line, and the last one is clipped at len so
			// it never passes the hit point.
			for (double t = 0; t < len; t += dash + gap) {
				class_243 a = from.method_1019(dir.method_1021(t));
				class_243 b = from.method_1019(dir.method_1021(Math.min(len, t + dash)));
				s.mesh(flat(), Meshes.TUBE, frame(a, dir, w, w, (float) a.method_1022(b)), colour, opacity);
			}
			// Scales the reticle by ±6% at 7.5 rad/s of wall-clock time, independent of dt.
			float pulse = 1f + 0.06f * (float) Math.sin(7.5 * (System.nanoTime() / 1e9));
			s.mesh(flat(), Meshes.TORUS, frame(to.method_1020(dir.method_1021(0.04)), dir,
					0.51f * S * pulse, 0.51f * S * pulse, 0.3f), colour, 0.82f);
			s.mesh(flat(), Meshes.SPHERE, new Matrix4f().translate((float) to.field_1352, (float) to.field_1351, (float) to.field_1350)
					.scale(0.12f * S), 0xF4FFD6, 0.95f);
		}
	}

	private static class_3965 surface(class_243 pos, class_243 dir, double range) {
		// Without a level there is nothing to hit, so null is returned.
		class_638 level = class_310.method_1551().field_1687;
		if (level == null)
			return null;
		class_239 h = level.method_17742(new class_3959(pos, pos.method_1019(dir.method_1021(range)),
				class_3959.class_3960.field_17558, class_3959.class_242.field_1348, class_310.method_1551().field_1724));
		// Only a result of type field_1332 is returned; any other result gives null, which callers
		// treat as no surface.
		return h.method_17783() == class_239.class_240.field_1332 ? (class_3965) h : null;
	}

	// --------------------------------------------------------------- manager
	private static final List<Effect> EFFECTS = new ArrayList<>();

	/**
	 * Every queued effect goes through here, so the enabled check also covers burst and the spawn
	 * helpers.
	 */
	private static void add(Effect e) {
		if (!enabled())
			return;
		// hard cap: the oldest effect is dropped when full
		if (EFFECTS.size() > 1_500)
			EFFECTS.remove(0);
		EFFECTS.add(e);
	}

	/** A burst of generic motes at a point. */
	public static void burst(int[] ramp, class_243 pos, int count, float speed, float size, float life, float lift) {
		for (int i = 0; i < count; i++)
			add(new Mote(ramp, pos, speed, size, life, lift));
	}

	/** Finds the nearest surface around pos and spawns an impact on it; open air gets debris without a decal. */
	public static void impactFind(class_243 pos, float strength, int colour, boolean skipFloorDecal) {
		// Casts six axis rays of length 0.5 + S and keeps the hit closest to pos by squared
		// distance. Ties keep the earlier ray, with down tried first.
		class_3965 best = null;
		for (class_243 d : new class_243[]{new class_243(0, -1, 0), new class_243(1, 0, 0), new class_243(-1, 0, 0),
				new class_243(0, 0, 1), new class_243(0, 0, -1), new class_243(0, 1, 0)}) {
			class_3965 h = surface(pos, d, 0.5 + S);
			if (h != null && (best == null || h.method_17784().method_1025(pos) < best.method_17784().method_1025(pos)))
				best = h;
		}
		// Nothing close by: a longer downward ray of 3.5 × S looks for a floor below.
		if (best == null) {
			class_3965 down = surface(pos, new class_243(0, -1, 0), 3.5 * S);
			if (down != null)
				best = down;
		}
		if (best != null) {
			class_243 n = Mc.normal(best.method_17780());
			// skipFloorDecal only suppresses the decal when the chosen surface faces mostly up
			// (normal y above 0.7); wall hits still get a crack.
			impact(best.method_17784(), n, strength, colour, skipFloorDecal && n.field_1351 > 0.7);
		} else
			impact(pos, new class_243(0, 1, 0), strength, colour, true); // no surface nearby: debris only, no decal
	}

	/** An impact on a surface: an optional crack decal plus debris shards thrown off it. */
	public static void impact(class_243 pos, class_243 normal, float strength, int colour, boolean skipDecal) {
		// At strength 1 this gives 0.8 + 1.2 + 0.9 = 2.9. The extra term only starts above 0.7,
		// and the decal then varies 0.6..1.4 times that.
		float base = 0.8f + 1.2f * strength + Math.max(0, strength - 0.7f) * 3f; // bigger crater as the blow grows
		if (!skipDecal)
			add(new Decal(pos, normal, base * (0.6f + r() * 0.8f)));
		// round(2 + 4s), capped at 6: strength 0.25 gives 3 shards and strength 1 gives 6.
		int count = Math.min(6, Math.round(2 + 4 * strength));
		// The floor is found once and shared by every shard of this impact, and shards start 0.05
		// off the surface.
		double floor = floorBelow(pos);
		for (int i = 0; i < count; i++)
			add(new Shard(pos.method_1019(normal.method_1021(0.05)), normal, strength, colour, floor));
	}

	/** Ground shockwave: snapped to the floor just below pos if there is one, else left at pos. */
	public static void shockwave(class_243 pos, float maxRadius) {
		// Casts down 6 × S from 2.5 × S above pos, so floors up to 3.5 × S below pos are found.
		// The wave is then lifted 0.045 × S off the hit.
		class_3965 h = surface(pos.method_1031(0, 2.5 * S, 0), new class_243(0, -1, 0), 6f * S);
		if (h != null)
			add(new Shockwave(h.method_17784().method_1031(0, 0.045 * S, 0), new class_243(0, 1, 0), maxRadius));
		else
			add(new Shockwave(pos, new class_243(0, 1, 0), maxRadius)); // nothing below: stays at pos
	}

	private static double floorBelow(class_243 pos) {
		// Casts 6 units down from 0.2 above pos, without S. With no hit, the floor sits 6 below
		// pos.
		class_3965 h = surface(pos.method_1031(0, 0.2, 0), new class_243(0, -1, 0), 6);
		return h != null ? h.method_17784().field_1351 : pos.field_1351 - 6;
	}

	public static float shake, flash;
	public static int flashColour = 0xFFB36B;

	public static void shake(float amount) {
		// max keeps the strongest pending shake rather than adding calls together. The config
		// scale is applied before comparing.
		float k = FisterClient.config != null ? FisterClient.config.shake : 1f;
		shake = Math.max(shake, amount * k);
	}

	public static void flash(int colour, float intensity) {
		// Unlike shake, a later flash replaces the earlier one, both intensity and colour.
		float k = FisterClient.config != null ? FisterClient.config.shake : 1f;
		flash = intensity * k;
		flashColour = colour;
	}

	/** Punch hit: a pulse, a forward blast, sparks, and smoke below at full strength. */
	public static void punchHit(class_243 point, class_243 dir, float strength) {
		// At strength 1: the pulse grows 0.12→1.35 over 140 ms, the blast is 3.0 long and 0.42
		// wide for 170 ms, and 12 sparks fly at speed 9. Smoke is added only from 0.95, 0.8 × S
		// below the hit.
		add(new Pulse(point, 0xFFFFFF, 0.12f, 0.45f + 0.9f * strength, 0.85f, 80 + 60 * strength));
		add(new Blast(point, dir, 0.7f + 2.3f * strength, 0.10f + 0.32f * strength, 100 + 70 * strength, 0xDFE8FF, 0xFFFFFF));
		burst(SPARK, point, Math.round(3 + 9 * strength), 4f + 5f * strength, 0.05f, 0.25f, 1f);
		if (strength >= 0.95f)
			burst(SMOKE, point.method_1031(0, -0.8f * S, 0), 7, 2.2f, 0.25f, 0.65f, 0.8f);
	}

	/** Crit icon over the local player. */
	public static void criticalIcon() {
		// With no local player entity nothing is queued.
		class_1297 p = class_310.method_1551().field_1724;
		if (p != null)
			add(new CritIcon(p));
	}

	public static void criticalIcon(class_1297 owner) {
		if (owner != null)
			add(new CritIcon(owner));
	}

	/** Air-kick launch: a blast trailing behind the torso and a puff of steam. */
	public static void airKickStart(class_1297 e, class_243 dir) {
		// The blast sits 1.5 × S up and 0.4 × S behind the entity and points away from the kick
		// direction.
		class_243 back = dir.method_1021(-1);
		class_243 torso = e.method_19538().method_1031(0, 1.5 * S, 0).method_1019(back.method_1021(0.4 * S));
		add(new Blast(torso, back, 2.2f, 0.7f, 180, 0xDFF4FF, 0xEEFAFF));
		burst(STEAM, torso, 7, 3f, 0.10f, 0.35f, 0.3f);
	}

	// ----------------------------------------------------------- trigger map
	/**
	 * Maps an effect id to its effects. The owner is the entity that caused it,
	 * if any; several effects only play for, or only skip, the local player.
	 */
	public static void spawn(int type, class_243 pos, float strength, float value, class_1297 owner) {
		// Ids without a case do nothing. Comparisons with field_1724 pick out effects caused by
		// the local player, which get screen shake, flash or the player-bound crit icon.
		switch (type) {
		case Fx.IMPACT:
			// Impacts only show above strength 0.2.
			if (strength * 15f > 3f)
				impactFind(pos, strength, 0x888888, false);
			break;
		case Fx.PUNCH_HIT: { // the local player's own hit is drawn elsewhere
			if (owner == class_310.method_1551().field_1724) break;
			punchHit(pos, new class_243(0, 0.2, 1), strength);
			break;
		}
		case Fx.WALL_PUNCH:
			impactFind(pos, strength, 0x888888, false);
			if (owner == class_310.method_1551().field_1724)
				shake(0.1f + 0.15f * strength);
			break;
		case Fx.DIVE_LAND: {
			float s = FMath.clamp(strength, 0, 1.35f);
			// Strength is clamped to 1.35, so the wave radius ranges 5..14.45, while the impact
			// itself uses the unclamped strength.
			shockwave(pos, 5f + 7f * s);
			impact(pos.method_1031(0, 0.05, 0), new class_243(0, 1, 0),
					0.8f + 0.2f * strength, 0x888888, false);
			break;
		}
		case Fx.KILL:
			add(new Explosion(pos, 2f));
			break;
		case Fx.EXPLODE:
			shockwave(pos, 8f);
			// The shockwave always plays, but the explosion sprite is left out when the local
			// player caused it.
			if (owner != class_310.method_1551().field_1724) add(new Explosion(pos, 4f));
			break;
		case Fx.PARRY:
			if (owner == class_310.method_1551().field_1724) shake(0.12f);
			break;
		case Fx.AIRKICK_HIT: {
			float st = strength;
			// Points the rings from the owner's position plus one unit up toward the hit. With no
			// owner the rings face +Z.
			class_243 dir = owner != null ? pos.method_1020(owner.method_19538().method_1031(0, 1, 0)).method_1029()
					: new class_243(0, 0, 1);
			add(new Ring(pos, dir, 0xEEFAFF, 0.3f, 1.6f + 1.2f * st, 240f, 1f));
			add(new Ring(pos, dir, 0x7FD6FF, 0.2f, 1.0f + 0.8f * st, 320f, 0.7f));
			burst(SPARK, pos, Math.round(12 * st), 6f + 3f * st, 0.06f, 0.35f, 1f);
			impactFind(pos, 0.8f + 0.3f * st, 0x7FD6FF, true);
			if (owner == class_310.method_1551().field_1724) {
				flash(0xFFD36A, 0.14f + 0.16f * Math.min(1, st));
				criticalIcon();
			} else
				criticalIcon(owner);
			break;
		}
		case Fx.RAILING_HIT: {
			// st is clamped to 1..2.35, so the flash (from 2) only appears for the stronger hits,
			// and shake tops out at 1.2.
			float st = FMath.clamp(strength, 1f, 2.35f);
			add(new Ring(pos, new class_243(0, 0, 1), 0xFFF2C0, 0.3f, 2.2f, 220f, 1f));
			impactFind(pos, FMath.clamp(0.85f * st, 1f, 1.8f), 0xFF4A1F, true);
			burst(FIRE, pos, 10, 7f, 0.12f, 0.5f, 1f);
			burst(SPARK, pos, 12, 8f, 0.06f, 0.35f, 0f);
			shockwave(pos, 6f + 4f * st);
			if (owner == class_310.method_1551().field_1724) {
				shake(Math.min(1.2f, 0.35f + 0.22f * st));
				if (st >= 2f) flash(0xFF4A1F, 0.32f);
				criticalIcon();
			} else
				criticalIcon(owner);
			break;
		}
		case Fx.GROUND_HOP:
			// The radius never drops below 1.5, and only hops at strength 1 or more shake the
			// local view.
			shockwave(pos, 3f * Math.max(0.5f, strength));
			if (strength >= 1f && owner == class_310.method_1551().field_1724)
				shake(0.15f);
			break;
		case Fx.AIRKICK_WHIFF:
			add(new Ring(pos, new class_243(0, 1, 0), 0xD8CBB0, 0.3f, 1.2f + 1.1f * strength, 300f, 0.85f));
			burst(SMOKE, pos, 7, 2.5f, 0.25f, 0.7f, 1.2f);
			burst(SPARK, pos, 6, 5f, 0.05f, 0.3f, 1f);
			impactFind(pos, FMath.clamp(strength, 0.65f, 1f), 0x888888, false);
			break;
		case Fx.RAILING_BOUNCE:
			impactFind(pos, FMath.clamp(0.85f * strength, 1f, 1.8f), 0xFF4A1F, false);
			shockwave(pos, 6f + 4f * strength);
			break;
		case Fx.MEGA_BOOST: { // shockwave facing the owner's motion
			// Without an owner, or with near-zero owner velocity, the wave faces +Z.
			class_243 dir = owner != null ? owner.method_18798() : new class_243(0, 0, 1);
			add(new Shockwave(pos, dir.method_1027() > 1e-6 ? dir.method_1029() : new class_243(0, 0, 1), 12f));
			if (owner == class_310.method_1551().field_1724) { shake(0.24f); flash(0xDFF8FF, 0.16f); }
			break;
		}
		case Fx.DEATH:
			add(new Explosion(pos, 4f));
			break;
		}
	}

	// -------------------------------------------------------- body particles
	/** Per-entity body effect state, dropped with the entity. */
	@Environment(EnvType.CLIENT)
	static final class BodyFx {
		/**
		 * fireTimer, smokeTimer and markTimer carry leftover time between frames. The last*
		 * positions come from the previous call, and the was* flags let body fire one-shot effects
		 * on the frame a state turns on.
		 */
		float fireTimer;
		class_243 lastRoot;
		class_243 lastTorso;
		float feel;
		float smokeTimer;
		float markTimer;
		class_243 lastFeet;
		boolean wasKick, wasRailing, wasReady, wasFull;
	}

	/**
	 * Keyed by entity id. Entries live until forget removes them, so leftover state would carry
	 * over if an id were reused.
	 */
	private static final Map<Integer, BodyFx> BODIES = new HashMap<>();

	public static void body(class_1297 e, SimView sim, class_243 feet, float dt, boolean local) {
		if (!enabled())
			return;
		// root and torso are fixed heights above the feet and anchor the fire wisps and the trail.
		BodyFx b = BODIES.computeIfAbsent(e.method_5628(), k -> new BodyFx());
		class_243 root = feet.method_1031(0, S, 0);
		class_243 torso = feet.method_1031(0, 1.5 * S, 0);
		Vec3 v = sim.velocity();
		boolean kick = sim.isAirKickDashing();
		boolean railing = sim.isOverchargeDashing();
		boolean special = sim.isRocketPunchDiving() || sim.isRocketPunchAscending() || kick || railing
				|| sim.isPiledriving();
		// fire wisps during special moves, or while fully charged and moving
		boolean moving = b.lastRoot != null && b.lastRoot.method_1022(root) > 0.1213346838951111;
		if ((special || (sim.charge() >= 1f && moving))) {
			b.fireTimer += dt;
			// One wisp per 0.05 s of accumulated time, with the remainder kept. A 0.1 s frame
			// spawns 2, while 1/60 s frames spawn one about every third frame.
			while (b.fireTimer >= 0.05f) {
				b.fireTimer -= 0.05f;
				add(new Fire(root));
			}
		} else
			b.fireTimer = 0;
		b.lastRoot = root;

		// speed feel: smoothstep of speed above 13, drives the torso trail and the view
		float vyEff = v.z < 0 ? 0.5f * v.z : v.z; // descent counts half
		float speed = (float) Math.sqrt(v.x * v.x + vyEff * vyEff + v.y * v.y);
		// Speed 13 maps to 0 and 45 to 1. At speed 29, t = 0.5 and the smoothstep target is 0.5.
		float t = FMath.clamp((speed - 13f) / 32f, 0, 1);
		float target = t * t * (3 - 2 * t);
		if (railing || kick)
			target = 1f;
		if (sim.isLimp())
			target = 0f;
		// asymmetric follow: rises faster than it falls
		if (railing || kick)
			b.feel = 1f; // snap to full while dashing
		else {
			// The exponential form makes the follow independent of frame rate. At 60 fps a rise
			// covers about 11% of the gap per frame and a fall about 6%.
			float rate = target > b.feel ? 7f : 4f;
			b.feel += (target - b.feel) * (1f - (float) Math.exp(-rate * dt));
			if (b.feel < 0.005f)
				b.feel = 0; // settle instead of chasing a residual forever
		}
		if (local)
			localFeel = b.feel;
		// torso trail: each segment starts where the last one ended
		if (b.feel < 0.03f) {
			b.lastTorso = torso; // settled: restart from here
		} else {
			if (b.lastTorso == null) b.lastTorso = torso;
			// The gap is measured in units of S. Segments are laid once the gap passes 0.5 (at low
			// feel) down to 0.3 (at full feel), so faster bodies get denser trails.
			double gap = b.lastTorso.method_1022(torso) / S;
			if (gap > 12) {
				b.lastTorso = torso; // respawn/teleport: never bridge
			} else if (gap >= lerpF(0.5f, 0.3f, b.feel)) {
				// As feel rises, tubes grow thicker (0.025→0.16), last longer (45→170 ms) and
				// shift toward blue.
				add(new Tube(b.lastTorso, torso, lerpF(0.025f, 0.16f, b.feel), lerpF(45f, 170f, b.feel),
						lerpColour(0xE6EEF4, 0x7FD6FF, b.feel)));
				b.lastTorso = torso;
			}
		}
		if (kick && !b.wasKick) {
			// launch burst on the first air-kick tick
			airKickStart(e, Units.dirToMc(sim.airKickDirection()));
		}
		b.wasKick = kick;
		// overcharge smoke: denser and bigger with charge time, a far bigger cloud once ready
		boolean charging = sim.isOverchargeDashCharging() && sim.charge() > 0f;
		// Same charge-time progress as the rail aim line: charge time 1..10 maps to 0..1.
		float prog = FMath.clamp((sim.chargeTime() - 1f) / 9f, 0, 1);
		boolean ready = charging && sim.chargeTime() >= 10f;
		if (charging) {
			// At prog 0 intensity is 0.38 and at prog 1 it is 1.37. Once ready it jumps to 5 ×
			// max(1.25, 1 + 0.65 prog), which is 8.25 at prog 1.
			float intensity = Math.max(0.38f, 0.32f + 1.05f * prog);
			if (ready) intensity = 5f * Math.max(1.25f, 1f + 0.65f * prog);
			b.smokeTimer += dt;
			// The spawn interval shrinks with intensity: 0.0767 s at 0.38, floored at 0.018 s once
			// ready. A second offset plume is added only above intensity 1.25.
			float every = Math.max(0.018f, 0.09f - 0.035f * intensity);
			while (b.smokeTimer >= every) {
				b.smokeTimer -= every;
				add(new Smoke(feet.method_1031(0, 0.28 * S, 0), intensity));
				if (intensity > 1.25f)
					add(new Smoke(feet.method_1031((r() - 0.5) * 0.45 * S, 0.28 * S,
							(r() - 0.5) * 0.45 * S), intensity * 0.85f));
			}
		}
		if (ready && !b.wasReady) { // first ready frame: ring + sparks
			add(new Ring(feet.method_1031(0, 0.05, 0), new class_243(0, 1, 0), 0xFFF2C0, 0.5f, 2.4f, 260f, 1f));
			burst(SPARK, feet.method_1031(0, 0.1, 0), 12, 5f, 0.06f, 0.4f, 2f);
		}
		b.wasReady = ready;
		if (railing && !b.wasRailing) {
			// dash start: blast along the horizontal motion (or the kick direction when still), ring and smoke
			Vec3 hv = new Vec3(v.x, v.y, 0);
			// Below a horizontal speed of 0.1 the blast follows the air-kick direction instead.
			class_243 aim = hv.length() > 0.1f ? Units.dirToMc(hv.normalized()) : Units.dirToMc(sim.airKickDirection());
			add(new Blast(torso.method_1019(aim.method_1021(0.6 * S)), aim, 3.4f, 1.1f, 210f,
					0xDFF8FF, 0xFFFFFF));
			add(new Ring(feet.method_1031(0, 0.05, 0), new class_243(0, 1, 0), 0xD8CBB0, 0.5f, 2.4f, 300f, 0.85f));
			burst(SMOKE, feet.method_1031(0, 0.1, 0), 10, 4f, 0.30f, 0.80f, 1f);
		}
		b.wasRailing = railing;
		// ground marks while sliding, dashing or charging on the ground; scorch while dashing
		boolean sliding = sim.isSliding() && Math.hypot(v.x, v.y) >= 1.0;
		boolean marks = (sliding || railing || charging) && sim.isGrounded();
		b.markTimer += dt;
		if (marks) {
			class_243 at = feet.method_1031(0, 0.025 * S, 0);
			// A jump of 12 × S or more between frames restarts the track instead of drawing a long
			// streak across it.
			if (b.lastFeet != null && b.lastFeet.method_1022(at) < 12 * S) {
				if (b.markTimer >= 0.03f) {
					// h is the heading of travel on the ground, and side is a horizontal offset of
					// 0.35 × S to one side of it, giving two parallel streaks per step.
					double h = Math.atan2(at.field_1352 - b.lastFeet.field_1352,
							at.field_1350 - b.lastFeet.field_1350);
					class_243 side = new class_243(Math.cos(h) * 0.35 * S, 0, -Math.sin(h) * 0.35 * S);
					boolean burn = railing;
					// Dash marks burn for 7 s at 0.8 opacity. Charging marks last 3 s at 0.7, and
					// plain slides last 3 s at 0.22.
					add(new Mark(b.lastFeet.method_1019(side), at.method_1019(side), 0.21f * S,
							burn ? 7f : 3f, burn ? 0.8f : (charging ? 0.7f : 0.22f), burn));
					add(new Mark(b.lastFeet.method_1020(side), at.method_1020(side), 0.21f * S,
							burn ? 7f : 3f, burn ? 0.8f : (charging ? 0.7f : 0.22f), burn));
					b.lastFeet = at;
					b.markTimer = 0f;
				}
			} else if (b.lastFeet == null || b.lastFeet.method_1022(at) >= 12 * S)
				b.lastFeet = at; // first contact or a jump: tracks start here
		} else
			b.lastFeet = null;
		// sparks the moment a full-charge air punch becomes available
		boolean full = sim.charge() >= 1f && sim.isAirborneForFullChargePunch();
		if (full && !b.wasFull)
			burst(SPARK, torso.method_1031(0, -0.85 * S, 0), 10, 4f, 0.05f, 0.3f, 1f);
		b.wasFull = full;
	}

	private static float lerpF(float a, float b, float t) {
		return a + (b - a) * t;
	}

	/**
	 * Must be called when an entity goes away, otherwise its BodyFx stays in the map.
	 */
	public static void forget(int entityId) {
		BODIES.remove(entityId);
	}

	// ============================================================ the pass
	private static long lastNanos;
	/** Camera shake offsets for this frame. */
	public static float shakeX, shakeY;

	/** Speed feel of the local body, and its eased copy used for the field of view. */
	public static float localFeel;
	public static float fovFeel;

	public static void render(class_4587 poseStack, class_4597 collector) {
		long now = System.nanoTime();
		// The first frame assumes 1/60 s, and longer pauses are capped at 0.1 s so effects do not
		// jump forward after a stall.
		float dt = lastNanos == 0 ? 1f / 60f : Math.min(0.1f, (now - lastNanos) / 1e9f);
		lastNanos = now;
		class_310 mc = class_310.method_1551();
		// With no level loaded, every queued effect is dropped. BODIES is left alone.
		if (mc.field_1687 == null) {
			EFFECTS.clear();
			return;
		}
		// update the local fister's aim line once per frame
		LocalFister local = FisterClientState.local;
		// Runs before the effect loop so AimLine.emit later in this same call uses this frame's
		// aim.
		if (local != null && mc.field_1724 != null)
			AimLine.update(local, mc.field_1724, McClient.partialTick(mc));
		Sink sink = new Sink(McClient.cameraPosition(McClient.camera(mc)));
		Iterator<Effect> it = EFFECTS.iterator();
		while (it.hasNext()) {
			Effect e = it.next();
			// An effect that reports done is removed through the iterator and not drawn this
			// frame.
			if (!e.update(dt))
				it.remove();
			else
				e.emit(sink);
		}
		if (local != null && mc.field_1724 != null)
			AimLine.emit(sink, local, mc.field_1724);
		for (Map.Entry<class_1921, List<float[]>> en : sink.quads.entrySet()) {
			List<float[]> quads = en.getValue();
			// Each bucket is drawn in one call. Every stored quad contributes its 4 vertices,
			// passing slots 0..8 and a fixed final argument.
			McClient.draw(collector, poseStack, en.getKey(), out -> {
				for (float[] q : quads)
					for (int j = 0; j < 4; j++) {
						int b = j * 10;
						out.vertex(q[b], q[b + 1], q[b + 2], q[b + 3], q[b + 4], q[b + 5], q[b + 6], q[b + 7], q[b + 8], 0xF000F0);
					}
			});
		}
		// shake: jittered, decaying offsets
		if (shake > 0.01f) {
			// Offsets are random within ±shake/4 × S on each axis. Decay is per frame, not per
			// second: a shake of 1 drops below 0.01 after 29 frames (0.85^29 ≈ 0.009).
			shakeX = (r() - 0.5f) * shake * 0.5f * S;
			shakeY = (r() - 0.5f) * shake * 0.5f * S;
			shake *= 0.85f;
		} else
			shake = shakeX = shakeY = 0;
		// flash: decays each frame
		if (flash > 0.01f)
			flash *= 0.85f;
		else
			flash = 0;
		// fovFeel trails localFeel with its own exponential ease, which is slower than
		// BodyFx.feel.
		float rate = localFeel > fovFeel ? 3.2f : 2.4f; // eases in faster than out
		fovFeel += (localFeel - fovFeel) * (1f - (float) Math.exp(-rate * dt));
		// Cleared after use, so the eased fovFeel relaxes back to zero when there is no local
		// fister.
		if (local == null) localFeel = 0f; // no local fister: drop the feel
	}
}
