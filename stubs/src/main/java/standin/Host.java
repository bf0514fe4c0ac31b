// Stand-in host (stubs/): does the game's and the loader's part for Permission Manager, written from the mod's calls.
// The example and the tests boot through these calls: load the mods, start the integrated server, join players,
// and do what players do (chat commands, crafting, clicks on blocks, spawns, taming, key presses, screen input).
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.AnimalTameEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

public final class Host {
    private static final Map<String, ModContainer> CONTAINERS = new LinkedHashMap<>();
    private static boolean booted;
    private static MinecraftServer server;
    private static Path worldFolder;

    private Host() { }

    /** Loads every mod whose META-INF/neoforge.mods.toml is on the classpath, as the client (singleplayer) does. */
    public static synchronized void boot() {
        if (booted) return;
        booted = true;
        System.setProperty("java.awt.headless", "true");
        FMLEnvironment.dist = Dist.CLIENT;
        ModList.get().getMods().add(new ModList.ModInfo("minecraft", "Minecraft", "Minecraft"));
        ModList.get().getMods().add(new ModList.ModInfo("neoforge", "NeoForge", "NeoForge"));
        try {
            for (URL url : Collections.list(Host.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) loadModFile(url);
        } catch (Exception e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        // Each mod gets every registration and setup event before the next mod gets any, whereas
        // FML dispatches each phase to all mods before starting the next phase.
        for (ModContainer container : CONTAINERS.values()) {
            IEventBus bus = container.getEventBus();
            bus.post(new RegisterEvent(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, NeoForgeRegistries.ATTACHMENT_TYPES));
            bus.post(new RegisterCapabilitiesEvent());
            bus.post(new RegisterPayloadHandlersEvent());
            bus.post(new FMLCommonSetupEvent());
            bus.post(new RegisterKeyMappingsEvent());
            bus.post(new FMLClientSetupEvent());
        }
    }

    private static void loadModFile(URL url) throws Exception {
        List<String> ids = new ArrayList<>();
        try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            List<Config> mods = TomlFormat.instance().createParser().parse(reader).get("mods");
            for (Config mod : mods) {
                ModList.ModInfo info = new ModList.ModInfo(mod.get("modId"), mod.getOrElse("displayName", ""), mod.getOrElse("description", ""));
                ModList.get().getMods().add(info);
                CONTAINERS.put(info.getModId(), new ModContainer(BusBuilder.builder().build()));
                ids.add(info.getModId());
            }
        }
        URI uri = url.toURI();
        Path root = "jar".equals(uri.getScheme()) ? FileSystems.newFileSystem(uri, Map.of()).getPath("/") : Path.of(uri).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.').replaceAll("\\.class$", "");
                if (name.endsWith("module-info") || name.endsWith("package-info")) continue;
                try {
                    classes.add(Class.forName(name, false, Host.class.getClassLoader()));
                } catch (Throwable ignored) {
                }
            }
        }
        for (Class<?> cls : classes) {
            Mod mod = cls.getAnnotation(Mod.class);
            if (mod != null) construct(cls, CONTAINERS.get(mod.value()));
        }
        for (Class<?> cls : classes) {
            EventBusSubscriber sub = cls.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !List.of(sub.value()).contains(FMLEnvironment.dist)) continue;
            ModContainer container = CONTAINERS.get(sub.modid().isEmpty() ? ids.get(0) : sub.modid());
            (sub.bus() == EventBusSubscriber.Bus.MOD ? container.getEventBus() : NeoForge.EVENT_BUS).register(cls);
        }
    }

    private static void construct(Class<?> cls, ModContainer container) throws Exception {
        // Only the first public constructor is used and only IEventBus, ModContainer and Dist
        // parameters are filled, whereas FML also fills an FMLModContainer parameter.
        Constructor<?> constructor = cls.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = constructor.getParameterTypes()[i];
            args[i] = type == IEventBus.class ? container.getEventBus() : type == ModContainer.class ? container : type == Dist.class ? FMLEnvironment.dist : null;
            if (args[i] == null) throw new IllegalStateException("Mod constructor parameter not supported: " + type);
        }
        constructor.newInstance(args);
    }

    /** Starts the integrated server on a world folder: server configs, commands, then its levels load. */
    public static MinecraftServer startServer(Path worldFolder) {
        boot();
        Host.worldFolder = worldFolder;
        server = new MinecraftServer(worldFolder);
        Minecraft.getInstance().setSingleplayerServer(server);
        for (ModContainer container : CONTAINERS.values()) {
            for (ModConfig config : container.getConfigs()) {
                if (config.type() == ModConfig.Type.SERVER) config.spec().load(worldFolder.resolve("serverconfig").resolve(config.fileName()));
            }
        }
        // No ServerAboutToStartEvent, ServerStartingEvent or ServerStartedEvent is posted in this
        // stub, though a NeoForge server posts them while it starts.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        for (ServerLevel level : server.getAllLevels()) NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        return server;
    }

    /**
     * Everyone leaves, their saved attachments going to <world>/playerdata/<uuid>.dat; saved data is written,
     * server configs unload and the client returns to the title screen.
     */
    public static void stopServer() {
        // The file holds only the attachments compound in this stub, whereas the game's player
        // file holds the whole saved player, with attachments as one entry in it.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) NbtIo.write(player.saveAttachments(), playerFile(player.getUUID()));
        // Players leave without a PlayerLoggedOutEvent and levels close without a
        // LevelEvent.Unload in this stub, whereas a stopping NeoForge server posts both.
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) player.level().removeEntity(player);
        server.getPlayerList().getPlayers().clear();
        for (ServerLevel level : server.getAllLevels()) level.getDataStorage().save();
        for (ModContainer container : CONTAINERS.values()) container.getConfigs().forEach(c -> c.spec().unload());
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        mc.player = null;
        mc.setSingleplayerServer(null);
        server = null;
    }

    public static MinecraftServer server() { return server; }

    private static Path playerFile(UUID uuid) { return worldFolder.resolve("playerdata").resolve(uuid + ".dat"); }

    /** A player logs in (offline UUID from the name) with their saved attachments; the client, when bound, plays as them. */
    public static ServerPlayer join(String name, int permissionLevel, boolean bindClient) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server.overworld(), uuid, name, permissionLevel);
        // Every join starts at 0, 64, 0 in this stub, whereas the game places a player at their
        // saved position or at the world spawn.
        player.setPos(0, 64, 0);
        CompoundTag saved = NbtIo.read(playerFile(uuid));
        if (saved != null) player.loadAttachments(saved);
        if (bindClient) bindClient(player);
        server.getPlayerList().getPlayers().add(player);
        server.overworld().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** The client now plays as this player. */
    public static void bindClient(ServerPlayer player) {
        Minecraft.getInstance().player = new LocalPlayer(player.getUUID(), player.getScoreboardName(), player.getPermissionLevel());
        Minecraft.getInstance().chat.clear();
    }

    /** A line typed in chat starting with '/'. */
    public static int command(ServerPlayer player, String line) {
        return server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** What tab completion offers for the end of a partly typed command. */
    public static List<String> suggest(ServerPlayer player, String partial) {
        return server.getCommands().getDispatcher().getCompletionSuggestions(partial.startsWith("/") ? partial.substring(1) : partial, player.createCommandSourceStack());
    }

    /** The texts a player was told (chat and action bar), in order. */
    public static List<String> told(ServerPlayer player) {
        List<String> out = new ArrayList<>();
        for (Object sent : player.connection.sent) if (sent instanceof ClientboundSystemChatPacket chat) out.add(chat.content().getString());
        return out;
    }

    /**
     * Only PlayerTickEvent.Post is posted, once per player per tick, whereas the game also posts
     * PlayerTickEvent.Pre and level and server tick events.
     */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
                player.tickCount++;
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            }
        }
    }

    /**
     * No EntityTravelToDimensionEvent is posted first in this stub, so no handler can cancel the
     * move, as one can in NeoForge.
     */
    public static void changeDimension(ServerPlayer player, ResourceKey<Level> to) {
        player.level().removeEntity(player);
        server.getLevel(to).addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
    }

    /** The player takes a crafting result; what the handlers leave of it is returned. */
    public static ItemStack craft(ServerPlayer player, ItemStack result) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, result));
        return result;
    }

    /** Right-clicks the block at pos; false when the click was cancelled. */
    public static boolean useBlock(ServerPlayer player, BlockPos pos) {
        return !NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos)).isCanceled();
    }

    /** A mob spawns: FinalizeSpawnEvent, then it joins the level unless cancelled. */
    public static boolean spawn(ServerLevel level, Mob mob, MobSpawnType type) {
        mob.setLevel(level);
        if (NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, type)).isSpawnCancelled()) return false;
        return level.addFreshEntity(mob);
    }

    /** A player tames an animal that stands in the level. */
    public static boolean tame(ServerPlayer player, TamableAnimal animal) {
        if (NeoForge.EVENT_BUS.post(new AnimalTameEvent(animal, player)).isCanceled()) return false;
        animal.tame(player);
        return true;
    }

    public static void clientTick() { NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()); }

    /** Presses a key (GLFW code) and lets a client tick pass. */
    public static void pressKey(int key) {
        KeyMapping.click(key);
        clientTick();
    }

    public static void click(double x, double y) {
        Minecraft.getInstance().screen.mouseClicked(x, y, 0);
        Minecraft.getInstance().screen.mouseReleased(x, y, 0);
    }

    public static void type(String text) {
        for (char c : text.toCharArray()) Minecraft.getInstance().screen.charTyped(c, 0);
    }

    /** Draws the open screen with the mouse at (mouseX, mouseY). */
    public static GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        Minecraft.getInstance().screen.render(graphics, mouseX, mouseY, 0);
        return graphics;
    }
}
