// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

// Java agent (Premain-Class): boots Mixin with the stand-in service and the mixin configs the mods'
// neoforge.mods.toml name, then hands every class to Mixin's transformer before it is defined.
// Holds no game types, so that nothing of the game is loaded before the transformer is in place.
public final class StandInAgent implements ClassFileTransformer {
    public static boolean installed;
    private static final ThreadLocal<Boolean> BUSY = ThreadLocal.withInitial(() -> false);

    public static void premain(String args, Instrumentation inst) throws ReflectiveOperationException {
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        MixinBootstrap.init();
        for (URL toml : modFiles()) for (Map<String, String> mixins : tomlTables(toml, "mixins")) Mixins.addConfiguration(mixins.get("config"));
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new StandInAgent());
        installed = true;
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || redefined != null || name == null || BUSY.get() || name.startsWith("java/") || name.startsWith("jdk/")
                || name.startsWith("sun/") || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/")
                || (bytes[7] & 0xff) > 68) return null; // class files newer than Mixin reads are no game classes
        if (name.equals(StandInGlfw.NAME)) return StandInGlfw.transform(bytes); // GLFW without its native library
        BUSY.set(true);
        try {
            String className = name.replace('/', '.');
            byte[] out = StandInMixinService.transformer.transformClassBytes(className, className, bytes);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            // the JVM drops errors thrown here silently, so show them (the game would crash)
            System.err.println("Mixin failed on " + name + ":");
            t.printStackTrace();
            return null;
        } finally {
            BUSY.set(false);
        }
    }

    // The META-INF/neoforge.mods.toml files on the class path: one per mod file.
    public static List<URL> modFiles() {
        try {
            return Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The [[table]] entries of a mods.toml, as key -> value (plain one-line values).
    public static List<Map<String, String>> tomlTables(URL toml, String table) {
        List<Map<String, String>> out = new ArrayList<>();
        Map<String, String> current = null;
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.strip();
                if (line.startsWith("[")) {
                    // Only the exact header matches; TOML also allows spaces inside the brackets.
                    current = line.equals("[[" + table + "]]") ? new HashMap<>() : null;
                    if (current != null) out.add(current);
                } else if (current != null && !line.startsWith("#") && line.contains("=")) {
                    int eq = line.indexOf('=');
                    String value = line.substring(eq + 1).strip();
                    // A quoted value ends at its next double quote: escapes and single-quoted
                    // strings are not decoded as TOML decodes them.
                    value = value.startsWith("\"") ? value.substring(1, value.indexOf('"', 1)) : value.split("#")[0].strip();
                    current.put(line.substring(0, eq).strip(), value);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }
}
