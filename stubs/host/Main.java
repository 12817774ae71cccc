// Stand-in for the host (Minecraft 1.21.1 single player): the example. It opens a game and reads
// commands, one a line, that stand for what a player does.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_8710;
import tallera.net.Net;

public final class Main {
    private static final String HELP = "commands: press|release|click KEY, look YAW PITCH, move forward|back|left|right|stop, "
        + "egg X Y Z, zombie X Y Z, join NAME X Y Z, rule NAME true|false, place BLOCK X Y Z, tick N, status, quit";
    private final Game game;
    private int messages, sounds, broken;

    private Main(Game game) {
        this.game = game;
    }

    public static void main(String[] args) throws Exception {
        Main m = new Main(Game.start(Path.of(args.length > 0 ? args[0] : "run/config")));
        System.out.println("World ready. " + HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line.trim());
            if (line.trim().equals("quit")) break;
            try {
                System.out.println(m.run(line.trim().split("\\s+")));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                System.out.println("missing or wrong argument; " + HELP);
            }
        }
        m.game.close();
    }

    private String run(String[] a) {
        switch (a[0]) {
            case "press", "release", "click" -> {
                if (!game.key(a[1], !a[0].equals("release"))) return "no key mapping " + a[1];
                if (a[0].equals("click")) {
                    game.tick(1);
                    game.key(a[1], false);
                }
                return "ok";
            }
            case "look" -> {
                game.look(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
                return "ok";
            }
            case "move" -> {
                for (String k : List.of("forward", "back", "left", "right")) game.key("key." + k, k.equals(a[1]));
                return List.of("forward", "back", "left", "right", "stop").contains(a[1]) ? "ok" : "move forward|back|left|right|stop";
            }
            case "egg" -> {
                return game.use("tallera:john_fister_spawn_egg", pos(a, 1)) ? "John Fister spawned" : "nothing spawned";
            }
            case "zombie" -> {
                class_2338 p = pos(a, 1);
                return "spawned " + game.zombie(p.method_10263() + 0.5, p.method_10264() + 1, p.method_10260() + 0.5);
            }
            case "join" -> {
                class_2338 p = pos(a, 2);
                return "joined " + game.join(a[1], p.method_10263() + 0.5, p.method_10264() + 1, p.method_10260() + 0.5).player;
            }
            case "rule" -> {
                return game.world.method_8450().set(a[1], Boolean.parseBoolean(a[2])) ? "ok" : "no game rule " + a[1];
            }
            case "place" -> {
                class_2248 b = class_2246.BY_NAME.get(a[1]);
                if (b == null) return "blocks: " + class_2246.BY_NAME.keySet();
                game.place(b, pos(a, 2));
                return "ok";
            }
            case "tick" -> {
                game.tick(Integer.parseInt(a[1]));
                return "ok";
            }
            case "status" -> {
                return status();
            }
            default -> {
                return "unknown command " + a[0] + "; " + HELP;
            }
        }
    }

    private static class_2338 pos(String[] a, int from) {
        return new class_2338(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private String status() {
        List<String> out = new ArrayList<>();
        var p = game.serverPlayer;
        out.add(String.format(Locale.ROOT, "player at %s health %.1f, fister mode %s", p.method_19538(), p.method_6032(),
            tallera.client.FisterClientState.local != null ? "on" : "off"));
        for (class_1297 e : game.world.entities())
            if (e instanceof class_1309 l && e != p)
                out.add(String.format(Locale.ROOT, "%s at %s health %.1f%s", e, e.method_19538(), l.method_6032(),
                    tallera.server.FisterWorld.isRagdolled(e) ? ", limp" : ""));
        var hud = game.mc.field_1705.overlayMessages;
        var played = game.mc.method_1483().played;
        var log = game.world.brokenLog;
        out.add("blocks broken: " + log.subList(broken, log.size()));
        out.add("messages: " + hud.subList(messages, hud.size()));
        out.add("sounds: " + played.subList(sounds, played.size()));
        out.add("effects drawn: " + game.mc.field_1769.effectVertices + " vertices");
        for (Game.Peer peer : game.peers) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (class_8710 payload : peer.received) counts.merge(label(payload), 1, Integer::sum);
            peer.received.clear();
            List<String> kinds = new ArrayList<>();
            counts.forEach((kind, n) -> kinds.add(kind + " x" + n));
            out.add(peer.player.method_5477().getString() + " received: " + String.join(", ", kinds));
        }
        broken = log.size();
        messages = hud.size();
        sounds = played.size();
        game.mc.field_1769.effectVertices = 0;
        return String.join("\n", out);
    }

    /** What a payload is, for status: states by entity (the short one turns fister mode off), Fx by kind as the client reads it. */
    private static String label(class_8710 payload) {
        if (payload instanceof Net.State s) return (s.snapshot().length < 72 ? "off state of #" : "state of #") + s.entityId();
        if (payload instanceof Net.Fx f) return f.kind() == 0 ? "fx" : f.kind() == 2 ? "anim" : "sound";
        return payload.method_56479().id().toString();
    }
}
