/*
 * Forwards the client code's calls for drawing, payload receiving, camera, overlay text and GUI
 * transforms to Minecraft client classes through static helpers. draw pulls vertices from a
 * Geometry through a Vertices callback into a buffer. The gui helpers act on the matrix stack held
 * by the given graphics object, so each guiPush needs a later guiPop.
 */
package tallera.client.compat;

import java.util.function.Consumer;

import tallera.net.Net;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;
import net.minecraft.class_8710;

import org.joml.Vector3fc;

/** Thin wrappers over the Minecraft client API calls used by the client code. */
@Environment(EnvType.CLIENT)
public final class McClient {
	private McClient() {
	}

	/**
	 * Takes the buffer for the render type and the top pose entry of the stack once, then sends
	 * every vertex that the geometry emits through the same chain. The chain gets the pose matrix
	 * with the position, then the colour, the uv, a fixed constant, the packed light and a fixed
	 * normal of (0, 1, 0) that ignores the facing of each triangle.
	 */
	public static void draw(class_4597 buffers, class_4587 stack, class_1921 renderType, Geometry geometry) {
		class_4588 consumer = buffers.getBuffer(renderType);
		class_4587.class_4665 pose = stack.method_23760();
		geometry.write((x, y, z, r, g, b, a, u, v, packedLight) -> {
			consumer.method_22918(pose.method_23761(), x, y, z)
					.method_22915(r, g, b, a)
					.method_22913(u, v)
					.method_22922(class_4608.field_21444)
					.method_22916(packedLight)
					.method_23763(pose.method_23762(), 0.0f, 1.0f, 0.0f)
					.method_1344();
		});
	}

	public static <T extends Net.Payload> void onClient(class_8710.class_9154<T> type,
			Consumer<T> handler) {
		// Only the payload reaches the handler; the context passed by the networking callback is
		// dropped.
		ClientPlayNetworking.registerGlobalReceiver(type, (packet, context) -> handler.accept(packet));
	}

	/**
	 * The float from the client is returned as it is, with no clamping.
	 */
	public static float partialTick(class_310 client) {
		return client.method_1488();
	}

	public static boolean screenOpen(class_310 client) {
		return client.field_1755 != null;
	}

	/**
	 * Does nothing while the player field is null, for example before a world is joined.
	 */
	public static void overlay(class_310 client, class_2561 text) {
		if (client.field_1724 == null) {
			return;
		}
		client.field_1724.method_7353(text, true);
	}

	public static class_4184 camera(class_310 client) {
		return client.field_1773.method_19418();
	}

	public static class_243 cameraPosition(class_4184 camera) {
		return camera.method_19326();
	}

	public static Vector3fc cameraLeft(class_4184 camera) {
		return camera.method_35689();
	}

	public static Vector3fc cameraUp(class_4184 camera) {
		return camera.method_19336();
	}

	public static Vector3fc cameraForward(class_4184 camera) {
		return camera.method_19335();
	}

	public static void guiPush(class_332 graphics) {
		graphics.method_51448().method_22903();
	}

	public static void guiPop(class_332 graphics) {
		graphics.method_51448().method_22909();
	}

	public static void guiTranslate(class_332 graphics, float x, float y) {
		graphics.method_51448().method_46416(x, y, 0.0f);
	}

	public static void guiRotate(class_332 graphics, float angle) {
		graphics.method_51448().method_22907(class_7833.field_40718.rotation(angle));
	}

	/**
	 * Divides by the window's scale value and then restores the stack after inner runs. With a
	 * value of 2 the scale is 0.5, so inner draws in raw pixels. The pop undoes the scale, so it
	 * does not reach later drawing.
	 */
	public static void inScreenPixels(class_332 graphics, Runnable inner) {
		float scale = 1.0f / (float) class_310.method_1551().method_22683().method_4495();
		graphics.method_51448().method_22903();
		graphics.method_51448().method_22905(scale, scale, 1.0f);
		inner.run();
		graphics.method_51448().method_22909();
	}

	@Environment(EnvType.CLIENT)
	public interface Geometry {
		void write(Vertices vertices);
	}

	@Environment(EnvType.CLIENT)
	public interface Vertices {
		/**
		 * The parameters follow the order of draw's chain: position, RGBA colour, uv and packed
		 * light.
		 */
		void vertex(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v,
				int packedLight);
	}
}
