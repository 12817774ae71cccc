package tallera.client.body;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import tallera.sim.Pose;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Baked body part geometry and per-part boxes, loaded once from
 * {@code john_fister.json}.
 */
@Environment(EnvType.CLIENT)
public final class BodyModel {

	/**
	 * One batch of baked vertices for a body part, with its kind, optional
	 * texture tag (null when the data has none) and tint colour.
	 */
	@Environment(EnvType.CLIENT)
	public static final class Batch {
		public final String kind;
		public final String tex;
		public final float r, g, b;
		public final float[] verts;

		Batch(String kind, String tex, float r, float g, float b, float[] verts) {
			this.kind = kind;
			this.tex = tex;
			this.r = r;
			this.g = g;
			this.b = b;
			this.verts = verts;
		}

		/** Face, shirt front and badge batches are overlays. */
		public boolean isOverlay() {
			return kind.equals("face") || kind.equals("shirtFront") || kind.equals("badge");
		}

		/** Batches that belong to the shirt. */
		public boolean isShirt() {
			return kind.equals("shirt") || kind.equals("shirtFront");
		}
	}

	public final List<List<Batch>> parts = new ArrayList<>();
	/** Per part: the box size and centre from the body data. */
	public final float[][] boxSize = new float[6][];

	public final float[][] boxCentre = new float[6][];

	/**
	 * Cached on first use by get(); no synchronisation, so the first call must come from a single
	 * thread.
	 */
	private static BodyModel instance;

	public static BodyModel get() {
		if (instance == null)
			instance = load();
		return instance;
	}

	private static float[] floats(JsonArray a) {
		float[] out = new float[a.size()];
		for (int i = 0; i < out.length; i++)
			out[i] = a.get(i).getAsFloat();
		return out;
	}

	/**
	 * Any missing resource, absent key or wrong JSON type ends up as an IllegalStateException, so
	 * a broken data file fails loudly at first use.
	 */
	private static BodyModel load() {
		try (Reader r = new InputStreamReader(
				BodyModel.class.getResourceAsStream("/assets/tallera/body/john_fister.json"), StandardCharsets.UTF_8)) {
			JsonObject doc = JsonParser.parseReader(r).getAsJsonObject();
			BodyModel m = new BodyModel();
			JsonObject parts = doc.getAsJsonObject("parts");
			JsonObject boxes = doc.getAsJsonObject("boxes");
			// Exactly six parts, taken in Pose.PART_NAMES order, so parts, boxSize and boxCentre
			// share the same index for a given part.
			for (int p = 0; p < 6; p++) {
				String name = Pose.PART_NAMES[p];
				List<Batch> bs = new ArrayList<>();
				for (JsonElement e : parts.getAsJsonArray(name)) {
					JsonObject b = e.getAsJsonObject();
					// Only the first three colour entries are read; any alpha or extra values are
					// ignored.
					JsonArray c = b.getAsJsonArray("color");
					bs.add(new Batch(
							b.get("kind").getAsString(),
							b.get("tex").isJsonNull() ? null : b.get("tex").getAsString(),
							c.get(0).getAsFloat(),
							c.get(1).getAsFloat(),
							c.get(2).getAsFloat(),
							floats(b.getAsJsonArray("verts"))));
				}
				// Added even when the batch list is empty, so parts.get(p) always lines up with p.
				m.parts.add(bs);
				JsonObject box = boxes.getAsJsonObject(name);
				m.boxSize[p] = floats(box.getAsJsonArray("size"));
				m.boxCentre[p] = floats(box.getAsJsonArray("centre"));
			}
			return m;
		} catch (Exception e) {
			throw new IllegalStateException("John Fister body data missing or broken", e);
		}
	}
}
