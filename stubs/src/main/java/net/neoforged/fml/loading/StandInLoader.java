// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.neoforged.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

// Loads the mods as NeoForge's loader does: each mod file's neoforge.mods.toml names its mods; the class annotated
// @Mod(modId) is constructed with the mod's own event bus, the @EventBusSubscriber classes are registered on their bus,
// then the registration, setup and client events are posted. The game is a client with its integrated server.
public final class StandInLoader {
    public static final Dist DIST = Dist.CLIENT;
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    // the game registers its registries in this order (blocks before items); the others follow in the order made
    private static final List<String> VANILLA_ORDER = List.of("minecraft:sound_event", "minecraft:fluid", "minecraft:mob_effect",
            "minecraft:block", "minecraft:entity_type", "minecraft:item", "minecraft:potion", "minecraft:particle_type",
            "minecraft:block_entity_type", "minecraft:menu", "minecraft:attribute", "minecraft:creative_mode_tab");
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static final List<Path> MOD_ROOTS = new ArrayList<>();
    private static boolean loaded;

    private record Subscriber(String className, String modId, boolean modBus, boolean onThisSide) {
    }

    private StandInLoader() {
    }

    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        if (!StandInAgent.installed) System.err.println("[stand-in] Mixins are not applied: start Java with -javaagent:<the stand-in agent jar>");
        Bootstrap.bootStrap();
        try {
            for (URL toml : StandInAgent.modFiles()) {
                Path root = root(toml);
                MOD_ROOTS.add(root);
                Map<String, String> modClasses = new HashMap<>();
                List<Subscriber> subscribers = new ArrayList<>();
                scan(root, modClasses, subscribers);
                for (Map<String, String> mod : StandInAgent.tomlTables(toml, "mods")) construct(mod.get("modId"), modClasses, subscribers);
            }
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod construction failed", e.getCause());
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        postRegistration();
        postModEvent(new FMLCommonSetupEvent());
        postModEvent(new EntityAttributeCreationEvent());
        postModEvent(new RegisterSpawnPlacementsEvent());
        postModEvent(new RegisterPayloadHandlersEvent());
        // Minecraft is built here with no arguments, whereas the game's client takes its launch
        // configuration; it must exist before the key mapping event, which carries its options.
        if (Minecraft.getInstance() == null) new Minecraft();
        postModEvent(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
        postModEvent(new EntityRenderersEvent.RegisterLayerDefinitions());
        postModEvent(new EntityRenderersEvent.RegisterRenderers());
        postModEvent(new RegisterMenuScreensEvent());
    }

    public static <T extends Event & IModBusEvent> T postModEvent(T event) {
        for (IEventBus bus : MOD_BUSES.values()) bus.post(event);
        return event;
    }

    // Starts the integrated server: the overworld and the mods' dimensions, then ServerStartedEvent.
    public static MinecraftServer startServer() {
        load();
        // The game's MinecraftServer is abstract and opens a saved world; this one is made
        // directly, and each level from levelKeys that it lacks is then created.
        MinecraftServer server = new MinecraftServer();
        for (ResourceKey<Level> key : levelKeys()) if (server.getLevel(key) == null) flatGround(server.createLevel(key), key.location());
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    // A dimension file's flat generator: its layers from the dimension type's min_y up, as the game generates them.
    private static void flatGround(Level level, ResourceLocation id) {
        for (Path root : MOD_ROOTS) {
            Path file = root.resolve("data/" + id.getNamespace() + "/dimension/" + id.getPath() + ".json");
            if (!Files.isRegularFile(file)) continue;
            try {
                JsonObject dimension = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                JsonObject generator = dimension.getAsJsonObject("generator");
                // Only a minecraft:flat generator is read; with any other generator the level
                // keeps what createLevel gave it, and later mod roots are not searched.
                if (generator == null || !generator.get("type").getAsString().equals("minecraft:flat")) return;
                ResourceLocation type = ResourceLocation.parse(dimension.get("type").getAsString());
                Path typeFile = root.resolve("data/" + type.getNamespace() + "/dimension_type/" + type.getPath() + ".json");
                // A dimension type outside the mod roots, such as a vanilla one, is not read; its
                // floor is taken as -64, the overworld's min_y.
                int minY = Files.isRegularFile(typeFile) ? JsonParser.parseString(Files.readString(typeFile)).getAsJsonObject().get("min_y").getAsInt() : -64;
                List<BlockState> layers = new ArrayList<>();
                for (JsonElement layer : generator.getAsJsonObject("settings").getAsJsonArray("layers")) {
                    BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(layer.getAsJsonObject().get("block").getAsString())).defaultBlockState();
                    for (int i = layer.getAsJsonObject().get("height").getAsInt(); i > 0; i--) layers.add(state);
                }
                level.setFlatLayers(minY, layers.toArray(BlockState[]::new));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
    }

    // The levels the server makes: the overworld and one per dimension file the mods ship (data/<ns>/dimension/<name>.json).
    public static List<ResourceKey<Level>> levelKeys() {
        List<ResourceKey<Level>> keys = new ArrayList<>(List.of(Level.OVERWORLD));
        for (Path root : MOD_ROOTS) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> files = Files.walk(data, 3)) {
                // Depth 3 reaches only data/<ns>/dimension/<name>.json; the game also loads
                // dimension files in subfolders and keeps the folder in the id. Sorting fixes the
                // order of the mods' dimensions.
                files.filter(p -> p.getNameCount() > 2 && p.getParent().getFileName().toString().equals("dimension") && p.toString().endsWith(".json"))
                        .sorted()
                        .forEach(p -> keys.add(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(
                                data.relativize(p).getName(0).toString(), p.getFileName().toString().replace(".json", "")))));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return keys;
    }

    private static Path root(URL toml) throws IOException {
        URI uri = URI.create(toml.toString());
        if (!uri.getScheme().equals("jar")) return Path.of(uri).getParent().getParent();
        try {
            return FileSystems.newFileSystem(uri, Map.of()).getPath("/");
        } catch (FileSystemAlreadyExistsException e) {
            return FileSystems.getFileSystem(uri).getPath("/");
        }
    }

    // Reads the annotations of the mod file's classes without loading them (as the game's scan does).
    private static void scan(Path root, Map<String, String> modClasses, List<Subscriber> subscribers) throws IOException {
        List<Path> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            ClassNode node = new ClassNode();
            new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            List<AnnotationNode> annotations = new ArrayList<>();
            if (node.visibleAnnotations != null) annotations.addAll(node.visibleAnnotations);
            if (node.invisibleAnnotations != null) annotations.addAll(node.invisibleAnnotations);
            String className = node.name.replace('/', '.');
            for (AnnotationNode annotation : annotations) {
                if (annotation.desc.equals(MOD)) modClasses.put((String) value(annotation, "value"), className);
                if (annotation.desc.equals(SUBSCRIBER)) {
                    Object modId = value(annotation, "modid");
                    Object bus = value(annotation, "bus");
                    Object sides = value(annotation, "value");
                    subscribers.add(new Subscriber(className, modId == null ? "" : (String) modId, bus != null && ((String[]) bus)[1].equals("MOD"),
                            sides == null || ((List<?>) sides).stream().anyMatch(side -> ((String[]) side)[1].equals(DIST.name()))));
                }
            }
        }
    }

    private static Object value(AnnotationNode annotation, String name) {
        if (annotation.values != null) {
            for (int i = 0; i < annotation.values.size(); i += 2) if (annotation.values.get(i).equals(name)) return annotation.values.get(i + 1);
        }
        return null;
    }

    private static void construct(String modId, Map<String, String> modClasses, List<Subscriber> subscribers) throws ReflectiveOperationException {
        String className = modClasses.get(modId);
        if (className == null) throw new IllegalStateException("No class annotated @Mod(\"" + modId + "\") in the mod file of " + modId);
        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).allowPerPhasePost().build();
        MOD_BUSES.put(modId, bus);
        ClassLoader loader = StandInLoader.class.getClassLoader();
        Class<?> modClass = Class.forName(className, true, loader);
        // the constructor may take the mod bus and the side, as NeoForge allows
        Constructor<?> constructor = Stream.of(modClass.getDeclaredConstructors())
                .filter(c -> Stream.of(c.getParameterTypes()).allMatch(t -> t == IEventBus.class || t == Dist.class))
                .max(Comparator.comparingInt(Constructor::getParameterCount))
                .orElseThrow(() -> new IllegalStateException(className + " has no constructor taking (IEventBus, Dist)"));
        // Each IEventBus parameter gets this mod's bus and each Dist parameter the client side;
        // NeoForge also accepts ModContainer parameters, which no constructor here may take.
        Object[] args = Stream.of(constructor.getParameterTypes()).map(t -> t == IEventBus.class ? bus : DIST).toArray();
        constructor.setAccessible(true);
        constructor.newInstance(args);
        for (Subscriber subscriber : subscribers) {
            // A subscriber with no modid is registered for every mod of its file, and one that
            // lists no sides runs on both; its class is loaded without being initialized.
            if (!subscriber.onThisSide() || !(subscriber.modId().equals(modId) || subscriber.modId().isEmpty())) continue;
            (subscriber.modBus() ? bus : NeoForge.EVENT_BUS).register(Class.forName(subscriber.className(), false, loader));
        }
    }

    private static void postRegistration() {
        NeoForgeRegistries.ATTACHMENT_TYPES.key(); // NeoForge's registries exist from here on
        List<MappedRegistry<?>> registries = new ArrayList<>(MappedRegistry.knownRegistries());
        registries.sort(Comparator.comparingInt(r -> {
            // For example, minecraft:block ranks 3 and minecraft:item ranks 5, so blocks register
            // first; a registry not in the list ranks 12, after every listed one, and the stable
            // sort keeps those in creation order.
            int rank = VANILLA_ORDER.indexOf(r.key().location().toString());
            return rank < 0 ? VANILLA_ORDER.size() : rank;
        }));
        for (MappedRegistry<?> registry : registries) postModEvent(new RegisterEvent(registry.key(), registry));
    }
}
