// Stand-in for the game client, the host's part only: loads the mods and mixins that
// fabric.mod.json names, puts the player into a world and turns each line of standard input into an action, then a tick.
// Arguments: <player name> [<server name>]; without a server the world is singleplayer.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_418;
import net.minecraft.class_642;
import net.minecraft.class_746;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike the real client, this one opens no window or connection: the player and server come from
 * plain arguments rather than launch options, and each event is fired directly from one line of
 * input.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        JsonObject mod = readJson("fabric.mod.json");
        List<Class<?>> mixins = new ArrayList<>();
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            JsonObject mixinConfig = readJson(config.getAsString());
            for (JsonElement name : mixinConfig.getAsJsonArray("client")) {
                mixins.add(Class.forName(mixinConfig.get("package").getAsString() + "." + name.getAsString()));
            }
        }
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance())
                .onInitializeClient();
        }

        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.fire(callback -> callback.registering(dispatcher, null));

        class_310 client = new class_310(new class_746(args[0], 20), args.length > 1 ? new class_642(args[1]) : null);
        ClientPlayConnectionEvents.JOIN.fire(listener -> listener.joined(null, null, client));
        FabricClientCommandSource source = () -> client.field_1724;

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] action = line.split(" ", 2);
            class_2561 text = class_2561.method_43470(action.length > 1 ? action[1] : "");
            try {
                if (line.startsWith("/")) {
                    dispatcher.execute(line.substring(1), source);
                } else switch (action[0]) {
                    case "game" -> ClientReceiveMessageEvents.GAME.fire(listener -> listener.received(text, false));
                    case "actionbar" -> ClientReceiveMessageEvents.GAME.fire(listener -> listener.received(text, true));
                    case "chat" -> ClientReceiveMessageEvents.CHAT.fire(
                        listener -> listener.received(text, null, null, null, Instant.now()));
                    case "deathscreen" -> construct(mixins, class_418.class, action.length > 1 ? text : null, false);
                    case "health" -> client.field_1724.health = Float.parseFloat(text.getString());
                    default -> throw new IllegalArgumentException("Unknown action: " + line);
                }
            } catch (RuntimeException e) {
                System.out.println("[ERROR] " + e.getMessage());
            }
            ClientTickEvents.END_CLIENT_TICK.fire(listener -> listener.ticked(client));
        }
    }

    /** Constructs type, then runs the constructor-return handlers of the mixins that target it. */
    private static void construct(List<Class<?>> mixins, Class<?> type, Object... args) throws ReflectiveOperationException {
        type.getConstructors()[0].newInstance(args);
        Object[] handlerArgs = Arrays.copyOf(args, args.length + 1);
        handlerArgs[args.length] = new CallbackInfo();
        for (Class<?> mixin : mixins) {
            if (mixin.getAnnotation(Mixin.class).value() != type) continue;
            for (Method handler : mixin.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                // Unlike Mixin, which weaves handlers into the target class as it loads, this runs
                // only handlers for the RETURN of <init>, after construction and on a new instance
                // of the mixin class instead of the target.
                if (inject != null && inject.method().equals("<init>") && inject.at().value().equals("RETURN")) {
                    handler.setAccessible(true);
                    handler.invoke(mixin.getDeclaredConstructor().newInstance(), handlerArgs);
                }
            }
        }
    }

    private static JsonObject readJson(String resource) throws Exception {
        try (var reader = new InputStreamReader(Main.class.getResourceAsStream("/" + resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
