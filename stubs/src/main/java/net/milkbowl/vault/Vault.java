// Stand-in for Vault: the plug-in itself, so that a plug-in named "Vault" is enabled and owns the providers registered for it.
package net.milkbowl.vault;

import java.lang.reflect.Method;
import java.util.Arrays;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import standin.server.StandInServer;

public class Vault extends JavaPlugin {

    /** Verb "vault <method> <args...>": another plug-in's call on the registered Permission or Chat provider (String arguments). */
    @Override
    public void onEnable() {
        StandInServer.registerVerb("vault", (server, args) -> server.sync(() -> {
            for (Class<?> type : new Class<?>[] {Permission.class, Chat.class}) {
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(args[0]) && method.getParameterCount() == args.length - 1
                            && Arrays.stream(method.getParameterTypes()).allMatch(String.class::equals)) {
                        try {
                            Object result = method.invoke(Bukkit.getServicesManager().load(type), (Object[]) Arrays.copyOfRange(args, 1, args.length));
                            server.print("[vault] ", args[0] + " = " + (result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
                        } catch (ReflectiveOperationException e) {
                            server.print("[vault] ", args[0] + " failed: " + e.getCause());
                        }
                        return;
                    }
                }
            }
            server.print("[vault] ", "no such call: " + args[0]);
        }));
    }
}
