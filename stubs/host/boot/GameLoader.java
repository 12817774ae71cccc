// Stand-in for the host (Fabric Loader's class loader): loads the stand-in game, the Fabric API
// stand-ins and the mod through the mixin transformer; everything else comes from the parent.
package host.boot;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class GameLoader extends ClassLoader {
    private static final List<String> GAME = List.of("net.minecraft.", "net.fabricmc.fabric.", "net.fabricmc.loader.api.",
        "net.fabricmc.api.", "tallera.", "host.");
    private static GameLoader instance;

    static {
        ClassLoader.registerAsParallelCapable();
    }

    private GameLoader(ClassLoader parent) {
        super(parent);
    }

    /**
     * The one loader of this process, made on first use: sponge-mixin and MixinExtras are booted and
     * the mixin configs that fabric.mod.json names are added, with their required injections on.
     */
    public static synchronized GameLoader get() {
        if (instance != null) return instance;
        instance = new GameLoader(GameLoader.class.getClassLoader());
        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (JsonElement config : modJson().getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
        try {
            Method goTo = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            goTo.setAccessible(true);
            goTo.invoke(null, MixinEnvironment.Phase.INIT);
            goTo.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("could not start mixin", e);
        }
        return instance;
    }

    /** The mod's fabric.mod.json. */
    public static JsonObject modJson() {
        try (InputStream in = GameLoader.class.getResourceAsStream("/fabric.mod.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("fabric.mod.json missing", e);
        }
    }

    /** Runs {@code owner.method()}, a static method with no arguments, as loaded by this loader. */
    public static void run(Class<?> owner, String method) throws Throwable {
        try {
            Method m = Class.forName(owner.getName(), true, get()).getDeclaredMethod(method);
            m.setAccessible(true);
            m.invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Starts the example: {@code host.Main} as this loader loads it. */
    public static void main(String[] args) throws Throwable {
        try {
            Class.forName("host.Main", true, get()).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    boolean isLoaded(String name) { return findLoadedClass(name) != null; }

    byte[] bytes(String name) throws IOException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null && !name.startsWith("host.boot.") && GAME.stream().anyMatch(name::startsWith)) {
                try {
                    byte[] b = bytes(name);
                    if (b != null) {
                        b = MixinHost.transformer.transformClassBytes(name, name, b);
                        c = defineClass(name, b, 0, b.length);
                    }
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
            if (c == null) c = getParent().loadClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
