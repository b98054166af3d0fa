// Stand-in for Fabric Loader's launcher: loads the given mods, applies their mixins and starts the game.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Starts the game with the mods named on the command line, each a jar or classes folder holding a
 * fabric.mod.json, the way a mods folder is loaded.
 */
public final class FabricLauncher {
    /** Packages the game class loader leaves to its parent: the JDK, the libraries and this launcher. */
    private static final String[] SHARED = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.", "com.llamalad7.", "com.google.", "net.fabricmc.", "org.lwjgl.", "org.joml.", "org.slf4j."};

    private FabricLauncher() {
    }

    public static void main(String[] args) throws Exception {
        List<JsonObject> mods = new ArrayList<>();
        URL[] urls = new URL[args.length];
        // Each argument is taken as one mod, with no dependency check, whereas Fabric Loader finds
        // mods in the mods folder and checks their dependencies.
        for (int i = 0; i < args.length; i++) {
            urls[i] = Path.of(args[i]).toUri().toURL();
            JsonObject mod = readModJson(urls[i]);
            mods.add(mod);
            FabricLoader.getInstance().modIds.add(mod.get("id").getAsString());
        }
        GameClassLoader loader = new GameClassLoader(urls);
        Thread.currentThread().setContextClassLoader(loader);
        LauncherMixinService.classLoader = loader;

        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        for (JsonObject mod : mods) {
            for (JsonElement config : list(mod, "mixins")) {
                // This takes each entry as a plain string, whereas Fabric Loader also accepts an
                // object that names the config and its environment.
                Mixins.addConfiguration(config.getAsString());
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        // Only "client" entrypoints run, whereas Fabric Loader runs each mod's "main" entrypoints
        // first.
        for (JsonObject mod : mods) {
            for (JsonElement entrypoint : list(mod.getAsJsonObject("entrypoints"), "client")) {
                ((ClientModInitializer) loader.loadClass(entrypoint.getAsString()).getConstructor().newInstance())
                        .onInitializeClient();
            }
        }
        Class<?> minecraft = loader.loadClass("net.minecraft.client.Minecraft");
        minecraft.getMethod("run").invoke(minecraft.getMethod("getInstance").invoke(null));
    }

    private static JsonObject readModJson(URL mod) throws IOException {
        try (URLClassLoader modLoader = new URLClassLoader(new URL[]{mod}, null);
             InputStream in = modLoader.getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IOException("no fabric.mod.json in " + mod);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static Iterable<JsonElement> list(JsonObject object, String key) {
        return object != null && object.has(key) ? object.getAsJsonArray(key) : List.of();
    }

    /**
     * Loads the game's and the mods' classes itself, passing their bytes through Mixin; a mod's
     * resources are found before the game's, so a mod can replace a game file.
     */
    static final class GameClassLoader extends URLClassLoader {
        static {
            registerAsParallelCapable();
        }

        GameClassLoader(URL[] mods) {
            super(mods, FabricLauncher.class.getClassLoader());
        }

        @Override
        public URL getResource(String name) {
            URL url = findResource(name);
            return url != null ? url : getParent().getResource(name);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            for (String shared : SHARED) {
                if (name.startsWith(shared)) {
                    return super.loadClass(name, resolve);
                }
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    byte[] bytes = classBytes(name);
                    if (bytes == null) {
                        throw new ClassNotFoundException(name);
                    }
                    bytes = LauncherMixinService.transformer.transformClassBytes(name, name, bytes);
                    loaded = defineClass(name, bytes, 0, bytes.length);
                    logMixins(name, bytes);
                }
                return loaded;
            }
        }

        byte[] classBytes(String name) {
            try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
                return in == null ? null : in.readAllBytes();
            } catch (IOException e) {
                return null;
            }
        }

        /** Logs the mixins whose methods Mixin merged into a class, as it marks each of them. */
        private static void logMixins(String name, byte[] bytes) {
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
            Set<String> mixins = new TreeSet<>();
            for (MethodNode method : node.methods) {
                for (AnnotationNode annotation : method.visibleAnnotations == null ? List.<AnnotationNode>of()
                        : method.visibleAnnotations) {
                    if (annotation.desc.equals("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;")) {
                        mixins.add((String) annotation.values.get(annotation.values.indexOf("mixin") + 1));
                    }
                }
            }
            if (!mixins.isEmpty()) {
                System.out.println("[fabric] mixins applied to " + name + ": " + mixins);
            }
        }
    }
}
