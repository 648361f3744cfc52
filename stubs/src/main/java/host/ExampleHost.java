// Example host (a stand-in for the game, not the game): loads the mod as Forge does, runs the
// stand-in server and client on one thread, and takes the players' input one line at a time.
package host;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.authlib.GameProfile;

import io.github.classgraph.AnnotationInfo;
import io.github.classgraph.AnnotationEnumValue;
import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.DrawnText;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Players are named on the command line; the first is this process's own client (it has the
 * mod's channel unless --without-channel comes first), the others play on clients without the
 * mod. See the README for the input lines.
 */
public class ExampleHost {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final Map<String, Integer> KEYS = Map.of("escape", 256, "enter", 257, "tab", 258,
            "backspace", 259, "space", 32);

    private final Consumer<String> out;
    /**
     * Every loaded mod shares this one mod bus, unlike Forge, which gives each mod its own bus.
     */
    private final EventBus modBus = new EventBus();
    private final Minecraft client;
    private final MinecraftServer server;
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private final Map<ServerPlayer, int[]> seen = new HashMap<>();
    private final Map<ServerPlayer, AbstractContainerMenu> seenMenus = new HashMap<>();
    private ServerPlayer current;
    private Screen seenScreen;

    public static void main(String[] args) throws Exception {
        List<String> names = new ArrayList<>(Arrays.asList(args));
        boolean withChannel = !names.remove("--without-channel");
        ExampleHost host = new ExampleHost(Path.of("run"), names.isEmpty() ? List.of("Player") : names, withChannel, System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                host.input(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        host.stop();
    }

    public ExampleHost(Path runDir, List<String> playerNames, boolean ownClientHasChannel, Consumer<String> out) throws Exception {
        this.out = out;
        ((EventBus) MinecraftForge.EVENT_BUS).clear();
        Path configDir = runDir.resolve("config");
        Files.createDirectories(configDir);
        FMLPaths.setConfigDir(configDir);
        client = new Minecraft();
        List<String> modIds = loadMods();
        // Posted once here, while Forge posts a RegisterEvent once for each registry.
        modBus.post(new RegisterEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        for (String modId : modIds) {
            modBus.post(new RegisterGuiOverlaysEvent(modId, client.gui()));
        }
        server = new MinecraftServer();
        server.start();
        for (String name : playerNames) {
            GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
            ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
            if (name.equals(playerNames.get(0))) {
                player.permissionLevel = 4;
                client.joinWorld(server.overworld(), profile);
                if (ownClientHasChannel) {
                    player.f_8906_.f_9742_.remoteChannels.putAll(NetworkRegistry.channelVersions());
                }
            } else {
                client.m_91403_().addPlayer(profile);
            }
            try {
                server.m_6846_().login(player);
            } catch (IllegalStateException e) {
                out.accept("[" + name + "] " + e.getMessage());
                continue;
            }
            players.put(name.toLowerCase(), player);
            if (current == null) {
                current = player;
            }
        }
        settle();
    }

    /** Constructs each @Mod class found beside a META-INF/mods.toml and registers its client-side event subscribers. */
    private List<String> loadMods() throws Exception {
        List<String> modIds = new ArrayList<>();
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modBus);
        for (URL url : Collections.list(getClass().getClassLoader().getResources("META-INF/mods.toml"))) {
            String toml;
            try (InputStream in = url.openStream()) {
                toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Only the [[mods]] entries: the modId lines of [[dependencies.*]] name other mods.
            Matcher m = MOD_ID.matcher(toml.split("\\[\\[dependencies", 2)[0]);
            while (m.find()) {
                modIds.add(m.group(1));
            }
            String root = url.toString().substring(0, url.toString().length() - "META-INF/mods.toml".length());
            try (ScanResult scan = new ClassGraph().overrideClasspath(root.replaceFirst("^jar:", "").replaceFirst("!/$", ""))
                    .enableClassInfo().enableAnnotationInfo().scan()) {
                for (ClassInfo info : scan.getClassesWithAnnotation(Mod.class.getName())) {
                    Class<?> modClass = load(info);
                    try {
                        modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
                    } catch (NoSuchMethodException e) {
                        modClass.getConstructor().newInstance();
                    }
                }
                for (ClassInfo info : scan.getClassesWithAnnotation(Mod.EventBusSubscriber.class.getName())) {
                    AnnotationInfo annotation = info.getAnnotationInfo(Mod.EventBusSubscriber.class.getName());
                    Object dists = annotation.getParameterValues(true).getValue("value");
                    boolean onClient = dists == null || Arrays.stream((Object[]) dists)
                            .anyMatch(d -> ((AnnotationEnumValue) d).getValueName().equals(Dist.CLIENT.name()));
                    Object bus = annotation.getParameterValues(true).getValue("bus");
                    boolean modBusSide = bus != null && ((AnnotationEnumValue) bus).getValueName().equals("MOD");
                    if (onClient) {
                        (modBusSide ? modBus : MinecraftForge.EVENT_BUS).register(load(info));
                    }
                }
            }
        }
        return modIds;
    }

    private Class<?> load(ClassInfo info) throws ClassNotFoundException {
        return Class.forName(info.getName(), true, getClass().getClassLoader());
    }

    public MinecraftServer server() {
        return server;
    }

    public Minecraft client() {
        return client;
    }

    public ServerPlayer player(String name) {
        return players.get(name.toLowerCase());
    }

    /** Runs one line of input, then prints what the players got. */
    public void input(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        if (line.startsWith("/")) {
            server.runCommand(current, line);
            settle();
            return;
        }
        String[] a = line.split("\\s+");
        String rest = line.substring(a[0].length()).strip();
        boolean local = current.m_20148_().equals(client.f_91074_.m_20148_());
        switch (a[0]) {
            case "as" -> {
                ServerPlayer p = player(a[1]);
                if (p == null) {
                    out.accept("no player " + a[1]);
                } else {
                    current = p;
                }
            }
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) {
                    server.tick();
                    settle();
                    client.tick();
                    settle();
                }
            }
            case "move" -> current.m_8999_(current.m_284548_(), d(a[1]), d(a[2]), d(a[3]),
                    a.length > 4 ? (float) d(a[4]) : current.m_146908_(), a.length > 5 ? (float) d(a[5]) : current.m_146909_());
            case "hold" -> {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(a[1]));
                current.setMainHandItem(item == null ? ItemStack.f_41583_ : new ItemStack(item, a.length > 2 ? Integer.parseInt(a[2]) : 1));
            }
            case "leftclick" -> current.gameMode.leftClickBlock(pos(a));
            case "rightclick" -> current.gameMode.rightClickBlock(pos(a));
            case "break" -> current.gameMode.destroyBlock(pos(a));
            case "place" -> current.gameMode.placeBlock(pos(a));
            case "chat" -> current.f_8906_.chat(rest);
            case "drop" -> current.dropHeldItem(rest.equals("all"));
            case "hurt" -> current.hurt(source(a, 2), (float) d(a[1]));
            case "heal" -> current.m_5634_((float) d(a[1]));
            case "attack" -> {
                double x = d(a[1]), y = d(a[2]), z = d(a[3]);
                current.m_9236_().getAllEntities().stream()
                        .filter(e -> e instanceof LivingEntity && !(e instanceof Player) && e.m_6084_() && e.m_20275_(x, y, z) <= 4.0)
                        .min(Comparator.comparingDouble(e -> e.m_20275_(x, y, z)))
                        .ifPresentOrElse(e -> ((LivingEntity) e).hurt(DamageSource.attackBy(current), (float) d(a[4])),
                                () -> out.accept("nothing living to attack there"));
            }
            case "die" -> current.die(source(a, 1));
            case "respawn" -> server.m_6846_().m_11236_(current, false);
            case "explode" -> current.m_9236_().explode(d(a[1]), d(a[2]), d(a[3]), a.length > 4 ? (float) d(a[4]) : 4.0f);
            case "click" -> {
                if (local) {
                    client.click(d(a[1]), d(a[2]), 0);
                } else {
                    out.accept("click is for " + client.f_91074_.m_6302_() + "'s screen; use slot N");
                }
            }
            case "key", "keydown", "keyup" -> {
                int code = key(rest);
                if (a[0].equals("key")) {
                    client.pressKey(code);
                } else {
                    client.setKeyDown(code, a[0].equals("keydown"));
                }
            }
            case "type" -> client.typeText(rest);
            case "slot" -> {
                if (current.f_36096_ == current.f_36095_) {
                    out.accept("no container menu is open for " + current.m_6302_());
                } else {
                    current.f_36096_.m_150399_(Integer.parseInt(a[1]), 0, ClickType.PICKUP, current);
                }
            }
            case "show" -> show(local);
            default -> out.accept("unknown input: " + line);
        }
        settle();
    }

    /** Logs the players out and stops the server. */
    public void stop() {
        server.stop();
        settle();
    }

    private void show(boolean local) {
        if (!local) {
            AbstractContainerMenu menu = current.f_36096_;
            if (menu == current.f_36095_) {
                out.accept("no container menu is open for " + current.m_6302_());
                return;
            }
            for (Slot slot : menu.f_38839_) {
                if (slot.m_6657_()) {
                    out.accept("  slot " + slot.f_40219_ + ": " + slot.m_7993_().m_41786_().getString());
                }
            }
            return;
        }
        if (client.f_91080_ != null) {
            print("screen", client.renderScreen());
        } else {
            print("hud", client.renderHud());
            print("label", client.renderLevel());
        }
    }

    private void print(String kind, List<DrawnText> texts) {
        for (DrawnText text : texts) {
            out.accept("  " + kind + " " + text);
        }
    }

    /** Runs both sides' queued tasks until none are left, mirrors the local player to the client, then prints what is new. */
    private void settle() {
        do {
            server.runAllTasks();
            syncLocalPlayer();
            client.runAllTasks();
        } while (server.hasTasks() || client.hasTasks());
        for (ServerPlayer p : players.values()) {
            int[] n = seen.computeIfAbsent(p, k -> new int[3]);
            n[0] = report(p, "chat", p.systemMessages, n[0]);
            n[1] = report(p, "actionbar", p.actionBarMessages, n[1]);
            n[2] = report(p, "title", p.titles, n[2]);
            if (p.f_36096_ != seenMenus.get(p)) {
                seenMenus.put(p, p.f_36096_);
                if (p.f_36096_ != p.f_36095_) {
                    out.accept("[" + p.m_6302_() + "] menu: " + (p.containerTitle == null ? "" : p.containerTitle.getString()));
                }
            }
        }
        if (client.f_91080_ != seenScreen) {
            seenScreen = client.f_91080_;
            out.accept("[" + client.f_91074_.m_6302_() + "] screen: " + (seenScreen == null ? "none" : seenScreen.getClass().getSimpleName()));
        }
    }

    private int report(ServerPlayer p, String kind, List<Component> list, int from) {
        if (list.size() < from) {
            from = 0;
        }
        String last = null;
        int repeats = 0;
        for (int i = from; i <= list.size(); i++) {
            String text = i < list.size() ? list.get(i).getString() : null;
            if (text != null && text.equals(last)) {
                repeats++;
                continue;
            }
            if (last != null) {
                out.accept("[" + p.m_6302_() + "] " + kind + ": " + last + (repeats > 0 ? " (x" + (repeats + 1) + ")" : ""));
            }
            last = text;
            repeats = 0;
        }
        return list.size();
    }

    /** The client's view of its own player follows the server: position, look, health and game mode; death shows the death screen. */
    private void syncLocalPlayer() {
        LocalPlayer view = client.f_91074_;
        ServerPlayer p = server.m_6846_().m_11259_(view.m_20148_());
        if (p == null) {
            return;
        }
        boolean wasAlive = view.m_6084_();
        view.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_());
        view.m_21153_(p.getHealth());
        view.gameMode = p.gameMode.getGameModeForPlayer();
        if (wasAlive && !p.m_6084_()) {
            client.execute(() -> client.m_91152_(new DeathScreen(Component.m_237113_(p.m_6302_() + " died"), false)));
        }
    }

    private DamageSource source(String[] a, int at) {
        if (a.length > at + 1 && a[at].equals("by")) {
            ServerPlayer killer = player(a[at + 1]);
            if (killer != null) {
                return DamageSource.attackBy(killer);
            }
        }
        return DamageSource.generic();
    }

    private static int key(String name) {
        Integer code = KEYS.get(name.toLowerCase());
        if (code != null) {
            return code;
        }
        KeyMapping mapping = KeyMapping.byName(name);
        if (mapping != null) {
            return mapping.getKeyCode();
        }
        return name.length() == 1 ? Character.toUpperCase(name.charAt(0)) : Integer.parseInt(name);
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }
}
