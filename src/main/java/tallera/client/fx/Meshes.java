/*
 * Builds fixed triangle meshes as flat float arrays at class load, nine floats per triangle (three
 * xyz corners), with no normals, colours or uvs. Each static block collects triangles from tri
 * into a list, and pack concatenates them. The arrays are public and final, so they are built only
 * once.
 */
package tallera.client.fx;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Procedural triangle-soup meshes, built once at class load. */
@Environment(EnvType.CLIENT)
public final class Meshes {
	private Meshes() {}

	/**
	 * Copies the first nine floats of each triangle, so 8 triangles give 72 floats.
	 */
	private static float[] pack(List<float[]> tris) {
		float[] out = new float[tris.size() * 9];
		int i = 0;
		for (float[] t : tris) {
			System.arraycopy(t, 0, out, i, 9);
			i += 9;
		}
		return out;
	}

	/**
	 * Copies the coordinates, so corner arrays shared between triangles are not aliased in the
	 * result.
	 */
	private static float[] tri(float[] a, float[] b, float[] c) {
		return new float[] { a[0], a[1], a[2], b[0], b[1], b[2], c[0], c[1], c[2] };
	}

	/** Unit octahedron (8 facets). */
	public static final float[] OCTA;
	static {
		// Indices 0 to 5 are +x, -x, +y, -y, +z and -z.
		float[][] o = { { 1, 0, 0 }, { -1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 }, { 0, 0, 1 }, { 0, 0, -1 } };
		List<float[]> t = new ArrayList<>();
		// The first four faces meet at +z (index 4) and the last four at -z (index 5), giving 72
		// floats.
		int[][] f = { { 0, 2, 4 }, { 2, 1, 4 }, { 1, 3, 4 }, { 3, 0, 4 }, { 2, 0, 5 }, { 1, 2, 5 }, { 3, 1, 5 }, { 0, 3, 5 } };
		for (int[] x : f)
			t.add(tri(o[x[0]], o[x[1]], o[x[2]]));
		OCTA = pack(t);
	}

	/**
	 * Latitude is measured from the equator, so y = sin(lat) and lat -π/2 gives the pole (0, -1,
	 * 0).
	 */
	private static float[] sph(double lat, double lon) {
		return new float[] { (float) (Math.cos(lat) * Math.cos(lon)), (float) Math.sin(lat), (float) (Math.cos(lat) * Math.sin(lon)) };
	}

	/** Sphere, radius 1, lat×lon quads. */
	public static final float[] SPHERE;
	static {
		List<float[]> t = new ArrayList<>();
		// 8 bands × 12 segments × 2 triangles give 192 triangles. In the pole bands two corners
		// meet, so one triangle of each pair there has zero area.
		int lat = 8, lon = 12;
		for (int i = 0; i < lat; i++) {
			double a0 = Math.PI * i / lat - Math.PI / 2, a1 = Math.PI * (i + 1) / lat - Math.PI / 2;
			for (int j = 0; j < lon; j++) {
				double b0 = 2 * Math.PI * j / lon, b1 = 2 * Math.PI * (j + 1) / lon;
				float[] p00 = sph(a0, b0), p01 = sph(a0, b1), p10 = sph(a1, b0), p11 = sph(a1, b1);
				t.add(tri(p00, p01, p11));
				t.add(tri(p00, p11, p10));
			}
		}
		SPHERE = pack(t);
	}

	/**
	 * r is the distance from the z axis, so the ring lies in the xy plane and the tube's thickness
	 * runs along z.
	 */
	private static float[] torus(int i, int j, int tubular, int radial, float tube) {
		double u = 2 * Math.PI * i / tubular, v = 2 * Math.PI * j / radial;
		double r = 1 + tube * Math.cos(v);
		return new float[] { (float) (r * Math.cos(u)), (float) (r * Math.sin(u)), (float) (tube * Math.sin(v)) };
	}

	/** Torus radius 1, tube 0.08. */
	public static final float[] TORUS;
	static {
		List<float[]> t = new ArrayList<>();
		// 36 × 6 × 2 give 432 triangles. Index i+1 = 36 wraps to angle 2π, the same as index 0,
		// which closes the seam.
		int tubular = 36, radial = 6;
		float tube = 0.08f;
		for (int i = 0; i < tubular; i++)
			for (int j = 0; j < radial; j++) {
				float[] a = torus(i, j, tubular, radial, tube), b = torus(i + 1, j, tubular, radial, tube),
						c = torus(i + 1, j + 1, tubular, radial, tube), d = torus(i, j + 1, tubular, radial, tube);
				t.add(tri(a, b, c));
				t.add(tri(a, c, d));
			}
		TORUS = pack(t);
	}

	/** Cone side, apex at the origin, unit-radius base ring at z = 1. */
	public static final float[] CONE;
	static {
		List<float[]> t = new ArrayList<>();
		// 12 triangles around the apex, with no base cap.
		int n = 12;
		for (int i = 0; i < n; i++) {
			double a0 = 2 * Math.PI * i / n, a1 = 2 * Math.PI * (i + 1) / n;
			t.add(tri(new float[] { 0, 0, 0 }, new float[] { (float) Math.cos(a0), (float) Math.sin(a0), 1 },
					new float[] { (float) Math.cos(a1), (float) Math.sin(a1), 1 }));
		}
		CONE = pack(t);
	}

	/** Small flat box, 0.08 x 0.08 x 0.04, centred on the origin. */
	public static final float[] SHARD;
	static {
		List<float[]> t = new ArrayList<>();
		// These are half-extents, giving the 0.08 × 0.08 × 0.04 size.
		float s = 0.04f, h = 0.02f;
		float[][] c = { { -s, -s, -h }, { s, -s, -h }, { s, s, -h }, { -s, s, -h }, { -s, -s, h }, { s, -s, h }, { s, s, h }, { -s, s, h } };
		// Each quad is split along its first-to-third diagonal into two triangles, 12 in all.
		int[][] q = { { 4, 5, 6, 7 }, { 1, 0, 3, 2 }, { 5, 1, 2, 6 }, { 0, 4, 7, 3 }, { 7, 6, 2, 3 }, { 0, 1, 5, 4 } };
		for (int[] x : q) {
			t.add(tri(c[x[0]], c[x[1]], c[x[2]]));
			t.add(tri(c[x[0]], c[x[2]], c[x[3]]));
		}
		SHARD = pack(t);
	}

	/** Unit cylinder along +z (8 sides, unit radius, z 0..1), side faces only. */
	public static final float[] TUBE;
	static {
		List<float[]> t = new ArrayList<>();
		// 16 triangles, with both ends left open.
		int sides = 8;
		for (int i = 0; i < sides; i++) {
			double a0 = 2 * Math.PI * i / sides, a1 = 2 * Math.PI * (i + 1) / sides;
			float[] p0 = { (float) Math.cos(a0), (float) Math.sin(a0), 0 };
			float[] p1 = { (float) Math.cos(a1), (float) Math.sin(a1), 0 };
			float[] q0 = { p0[0], p0[1], 1 };
			float[] q1 = { p1[0], p1[1], 1 };
			t.add(tri(p0, p1, q1));
			t.add(tri(p0, q1, q0));
		}
		TUBE = pack(t);
	}
}
