// Stand-in for the game's host (Forge's loader, the server and the client): the console that loads the canjuanzhi mod and plays it.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Loads the mod the way Forge does (client dist, the @Mod class of META-INF/mods.toml, the mod-bus events),
 * starts the server, logs in player Dev at op level 4 at 0 64 0, then plays one console line at a time.
 * The mod is loaded once per JVM; each Host is a fresh server with a fresh Dev.
 */
public final class Host {

    private static final String USAGE = "lines: /<command> | tick [n] | spawn <type> [x y z] | attack <id> [damage] | shoot <id> [damage]"
            + " | hurt <amount> [<id>|fall|lava|fire|magic|void|generic] | fall <blocks> | use [slot] | give <item> [count] [key=value]"
            + " | sneak on|off | jump | tp <x> <y> <z> | dim <id> | time day|night | weather clear|rain|thunder"
            + " | explode [radius] | fish | grow | mine | open | loot <table> | key activate|panel|ability | screen"
            + " | click <index> | click <x> <y> | type <text> | scroll <amount> | esc | relog | respawn | status [id] | entities | inv | stop";
    private static final UUID DEV_UUID = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));
    private static Object mod;

    public final MinecraftServer server;
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public ServerPlayer dev;

    public Host() {
        loadMod();
        server = new MinecraftServer();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        dev = login(server.m_129783_(), 0, 64, 0);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(dev));
    }

    /** The @Mod class named by META-INF/mods.toml, constructed once, then the mod-bus events fired. */
    public static synchronized Object loadMod() {
        if (mod != null) {
            return mod;
        }
        // The dist is always the client here, so client-side mod code runs in the same process as
        // the server; Forge sets it to the side the game actually runs on.
        FMLEnvironment.dist = Dist.CLIENT;
        try {
            URL toml = Host.class.getClassLoader().getResource("META-INF/mods.toml");
            // Only the first modId in mods.toml is read, and by a regular expression rather than a
            // TOML parser.
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) {
                throw new IllegalStateException("no modId in " + toml);
            }
            mod = findModClass(Paths.get(toml.toURI()).getParent().getParent(), m.group(1)).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | java.io.IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("cannot load the mod", e);
        }
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        DeferredRegister.fireRegistration();
        // Only these mod-bus events follow registration here; Forge also posts others, such as
        // FMLCommonSetupEvent before client setup.
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new FMLClientSetupEvent());
        return mod;
    }

    // Forge scans the mod's own classes (those beside its mods.toml) for @Mod(modId); so does the host.
    private static Class<?> findModClass(Path root, String modId) throws java.io.IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(p).toString().replace(java.io.File.separatorChar, '.').replaceAll("\\.class$", "");
                try {
                    Class<?> c = Class.forName(name, false, Host.class.getClassLoader());
                    Mod a = c.getAnnotation(Mod.class);
                    if (a != null && a.value().equals(modId)) {
                        return c;
                    }
                } catch (ClassNotFoundException | LinkageError ignored) {
                    // not loadable here: not the mod class
                }
            }
        }
        throw new IllegalStateException("no @Mod(\"" + modId + "\") class found");
    }

    private ServerPlayer login(ServerLevel level, double x, double y, double z) {
        ServerPlayer p = new ServerPlayer(server, level, new GameProfile(DEV_UUID, "Dev"));
        p.setPos(x, y, z);
        level.m_7967_(p);
        server.m_6846_().add(p);
        return p;
    }

    /** Runs one console line and returns what it printed (the same text goes to the real console when it runs). */
    public String run(String line) {
        PrintStream real = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            exec(line.trim());
        } catch (RuntimeException e) {
            System.out.println("error: " + e);
        } finally {
            System.setOut(real);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws java.io.IOException {
        Host host = new Host();
        System.out.println("canjuanzhi loaded; Dev is in the world. " + USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) {
                continue;
            }
            if (line.trim().equals("stop")) {
                break;
            }
            System.out.print(host.run(line));
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(host.server));
    }

    private void exec(String line) {
        if (line.startsWith("/")) {
            try {
                // Every command runs from Dev with permission level 4 here; in the game the level
                // comes from the player's operator status.
                dispatcher.execute(line.substring(1), new CommandSourceStack(dev, 4));
            } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
                System.out.println("[fail] " + e.getMessage());
            }
            return;
        }
        String[] a = line.split("\\s+");
        try {
            if (!exec(a)) {
                System.out.println("? unknown line: " + line + " (try: tick, spawn zombie, attack <id>, /cjz tiers, key ability, screen, stop)");
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            System.out.println("? cannot read: " + line + " (the lines and their arguments are in README.md)");
        }
    }

    private boolean exec(String[] a) {
        ServerLevel level = dev.m_284548_();
        switch (a[0]) {
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "spawn" -> spawn(a);
            case "attack" -> {
                LivingEntity t = living(a[1]);
                System.out.println(dev.attack(t, a.length > 2 ? Float.parseFloat(a[2]) : 4f) ? "hit " + describe(t) : "no damage");
            }
            case "shoot" -> shoot(living(a[1]), a.length > 2 ? Float.parseFloat(a[2]) : 4f);
            case "hurt" -> {
                DamageSource s = a.length > 2 ? source(a[2]) : level.m_269111_().source("generic");
                System.out.println(dev.m_6469_(s, Float.parseFloat(a[1])) ? "hurt: " + describe(dev) : "no damage");
            }
            case "fall" -> fall(Float.parseFloat(a[1]));
            case "use" -> use(a.length > 1 ? Integer.parseInt(a[1]) : dev.m_150109_().selected);
            case "give" -> give(a);
            case "sneak" -> dev.setShiftKeyDown(a[1].equals("on"));
            case "jump" -> { // jump power 0.42, and 0.1 more for each level of jump boost
                MobEffectInstance boost = dev.m_21124_(MobEffects.f_19603_);
                // Only the motion is set here; Forge's jump also posts LivingJumpEvent, which no
                // handler receives from this line.
                dev.m_20334_(dev.m_20184_().f_82479_, 0.42 + (boost == null ? 0 : 0.1 * (boost.m_19564_() + 1)), dev.m_20184_().f_82481_);
            }
            case "tp" -> dev.m_6021_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "dim" -> {
                ServerLevel to = server.createLevel(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(a[1])));
                dev.m_8999_(to, dev.m_20185_(), dev.m_20186_(), dev.m_20189_(), 0f, 0f);
                System.out.println("Dev is in " + a[1]);
            }
            // Day is 6000 and night 18000 here, the times vanilla calls noon and midnight;
            // vanilla's /time set day and night use 1000 and 13000.
            case "time" -> level.setDayTime(a[1].equals("night") ? 18000 : 6000);
            case "weather" -> level.setWeather(!a[1].equals("clear"), a[1].equals("thunder"));
            case "explode" -> explode(a.length > 1 ? Float.parseFloat(a[1]) : 4f);
            case "fish" -> {
                // The catch is always one fixed item here, not a roll of the fishing loot table.
                List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(net.minecraft.world.item.Items.f_42526_)));
                ItemFishedEvent e = new ItemFishedEvent(drops, dev);
                System.out.println(post(e) ? "the catch slipped away" : "caught " + e.getDrops());
            }
            case "grow" -> {
                BlockPos pos = dev.m_20183_().m_7918_(1, 0, 0);
                // The crop is always taken to be one block east of Dev, whatever block is there;
                // Forge posts Pre from a crop's own growth tick.
                BlockEvent.CropGrowEvent.Pre e = new BlockEvent.CropGrowEvent.Pre(level, pos, Blocks.f_50092_.m_49966_());
                post(e);
                System.out.println("crop grow: " + e.getResult());
            }
            case "mine" -> {
                // The original speed is always 1.0 here, whatever Dev holds and whatever the block
                // is, so handlers change a speed of 1.0.
                PlayerEvent.BreakSpeed e = new PlayerEvent.BreakSpeed(dev, Blocks.f_50069_.m_49966_(), 1.0f, dev.m_20183_().m_7495_());
                System.out.println(post(e) ? "cannot break" : "break speed " + e.getNewSpeed());
            }
            case "open" -> {
                BlockPos pos = dev.m_20183_().m_7918_(1, 0, 0);
                level.m_7731_(pos, Blocks.f_50087_.m_49966_(), 3);
                RandomizableContainerBlockEntity chest = (RandomizableContainerBlockEntity) level.m_7702_(pos);
                chest.setLootTable(new ResourceLocation("minecraft:chests/simple_dungeon"));
                if (post(new PlayerInteractEvent.RightClickBlock(dev, InteractionHand.MAIN_HAND, pos))) {
                    System.out.println("chest stays shut");
                    return true;
                }
                // opening unpacks the loot table into the chest: the stand-in puts in two stacks
                chest.m_6836_(0, new ItemStack(net.minecraft.world.item.Items.f_42406_, 3));
                chest.m_6836_(1, new ItemStack(net.minecraft.world.item.Items.f_42415_));
                System.out.println("chest opened: " + chest.m_8020_(0) + ", " + chest.m_8020_(1));
            }
            case "loot" -> loot(new ResourceLocation(a[1]));
            case "key" -> key(a[1]);
            case "screen" -> printScreen();
            case "click" -> {
                if (a.length > 2) { // click <x> <y>: a point of the screen, for what the screen handles by coordinates
                    screen().m_6375_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0);
                } else {
                    screen().clickWidget(Integer.parseInt(a[1]));
                }
            }
            case "type" -> screen().typeText(String.join(" ", List.of(a).subList(1, a.length)));
            case "scroll" -> screen().m_6050_(0, 0, Double.parseDouble(a[1]));
            case "esc" -> screen().m_7379_();
            case "relog" -> relog(false);
            case "respawn" -> respawn();
            case "status" -> System.out.println(describe(a.length > 1 ? living(a[1]) : dev));
            case "entities" -> {
                for (Entity e : level.entityList()) {
                    System.out.println(e.getId() + " " + e.m_6095_().id() + " at " + pos(e) + (e.isGlowing() ? " glowing" : ""));
                }
            }
            case "inv" -> {
                List<ItemStack> items = dev.m_150109_().items;
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).m_41619_()) {
                        System.out.println(i + ": " + items.get(i).m_41613_() + " " + ForgeRegistries.ITEMS.getKey(items.get(i).m_41720_())
                                + (items.get(i).m_41783_() != null ? " " + items.get(i).m_41783_() : ""));
                    }
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private static boolean post(Event e) {
        return MinecraftForge.EVENT_BUS.post(e);
    }

    /** n server ticks, each followed by a client tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            // One client tick follows each server tick here; in the game the two run on their own
            // threads and clocks.
            clientTick();
        }
    }

    private void clientTick() {
        Minecraft.m_91087_().tick();
    }

    private void spawn(String[] a) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(a[1]));
        Entity e = type == null ? null : type.m_20615_(dev.m_9236_());
        if (e == null) {
            System.out.println("unknown mob " + a[1]);
            return;
        }
        if (a.length > 4) {
            e.setPos(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
        } else {
            e.setPos(dev.m_20185_() + 3, dev.m_20186_(), dev.m_20189_());
        }
        if (e instanceof Mob mob) {
            MobSpawnEvent.PositionCheck check = new MobSpawnEvent.PositionCheck(mob, dev.m_284548_());
            post(check);
            if (check.getResult() == Event.Result.DENY) {
                System.out.println("spawn denied at " + pos(e));
                return;
            }
        }
        System.out.println(dev.m_9236_().m_7967_(e) ? "spawned " + a[1] + " id " + e.getId() + " at " + pos(e) : "spawn cancelled");
    }

    private void shoot(LivingEntity target, float damage) {
        Projectile arrow = EntityType.ARROW.m_20615_(dev.m_9236_());
        arrow.setOwner(dev);
        arrow.setPos(target.m_20185_(), target.m_20188_(), target.m_20189_());
        arrow.m_20256_(target.m_20182_().m_82546_(dev.m_20182_()).m_82541_().m_82490_(3.0)); // flies as from a full bow draw
        dev.m_9236_().m_7967_(arrow);
        while (post(new ProjectileImpactEvent(arrow, new EntityHitResult(target)))) {
            System.out.println("the arrow passes " + describe(target));
            target = nextInLine(target, arrow.m_20184_());
            if (target == null) {
                return;
            }
            arrow.setPos(target.m_20185_(), target.m_20188_(), target.m_20189_());
        }
        boolean hit = target.m_6469_(dev.m_269291_().m_269390_(arrow, dev), damage);
        arrow.m_146870_();
        System.out.println(hit ? "shot " + describe(target) : "no damage");
    }

    /** A projectile let through flies on: the nearest living mob ahead of the one it passed, within a block of its line. */
    private LivingEntity nextInLine(LivingEntity passed, Vec3 motion) {
        Vec3 dir = motion.m_82541_();
        LivingEntity next = null;
        double nearest = 64;
        for (Entity e : dev.m_284548_().entityList()) {
            Vec3 to = e.m_20182_().m_82546_(passed.m_20182_());
            double ahead = to.m_82526_(dir);
            if (e instanceof LivingEntity le && le != dev && le.m_6084_() && ahead > 0 && ahead < nearest
                    && to.m_82546_(dir.m_82490_(ahead)).m_82553_() < 1.0) {
                next = le;
                nearest = ahead;
            }
        }
        return next;
    }

    private DamageSource source(String what) {
        var sources = dev.m_269291_();
        return switch (what) {
            case "fall", "lava", "magic", "generic" -> sources.source(what);
            case "fire" -> sources.source("in_fire");
            case "void" -> sources.source("out_of_world");
            default -> sources.m_269333_(living(what));
        };
    }

    private void fall(float blocks) {
        float before = dev.m_21223_();
        dev.land(blocks);
        dev.m_183634_();
        System.out.println(dev.m_21223_() < before ? "landed: " + describe(dev) : "landed unhurt");
    }

    private void use(int slot) {
        // Any inventory index is accepted here, while a player can select only hotbar slots 0 to
        // 8.
        dev.m_150109_().selected = slot;
        ItemStack stack = dev.m_21205_();
        if (stack.m_41619_()) {
            System.out.println("nothing in hand");
            return;
        }
        InteractionResultHolder<ItemStack> r = stack.m_41720_().m_7203_(dev.m_9236_(), dev, InteractionHand.MAIN_HAND);
        dev.m_150109_().items.set(slot, r.m_19095_());
    }

    private void give(String[] a) {
        ResourceLocation id = new ResourceLocation(a[1].contains(":") ? a[1] : "canjuanzhi:" + a[1]);
        if (!ForgeRegistries.ITEMS.containsKey(id)) {
            id = new ResourceLocation(a[1]);
        }
        if (!ForgeRegistries.ITEMS.containsKey(id)) {
            System.out.println("unknown item " + a[1]);
            return;
        }
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(id), a.length > 2 && !a[2].contains("=") ? Integer.parseInt(a[2]) : 1);
        for (String kv : a) {
            if (kv.contains("=")) {
                stack.m_41784_().m_128359_(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
        }
        int count = stack.m_41613_();
        dev.m_150109_().m_36054_(stack);
        System.out.println("gave " + count + " " + id);
    }

    private void explode(float radius) {
        Vec3 center = dev.m_20182_().m_82520_(2, 0, 0);
        List<Entity> affected = new ArrayList<>(dev.m_9236_().m_45933_(null, new AABB(center, center).m_82400_(radius * 2)));
        ExplosionEvent.Detonate e = new ExplosionEvent.Detonate(dev.m_9236_(), center, radius, affected);
        post(e);
        for (BlockPos p : e.getAffectedBlocks()) {
            dev.m_9236_().m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
        }
        System.out.println("explosion breaks " + e.getAffectedBlocks().size() + " blocks, reaches " + e.getAffectedEntities().size() + " entities");
        for (Entity t : e.getAffectedEntities()) {
            if (t instanceof LivingEntity l) {
                // Each reached living entity takes a flat radius times two, for example 8 for
                // radius 4; vanilla damage falls off with distance and with how much of the entity
                // the blast can see.
                l.m_6469_(dev.m_269291_().source("explosion"), radius * 2);
                System.out.println("  " + describe(l));
            }
        }
    }

    private void loot(ResourceLocation table) {
        LootTable t = new LootTable();
        post(new LootTableLoadEvent(table, t));
        System.out.println(table + ": " + t.pools().size() + " added pools");
        for (LootPool pool : t.pools()) {
            System.out.println("pool " + pool.getName() + " rolls " + pool.rolls() + " chance " + pool.chance());
            pool.entries().forEach(en -> System.out.println("  " + en));
        }
    }

    private void key(String which) {
        int code = switch (which) {
            case "activate" -> 86;
            case "panel" -> 77;
            case "ability" -> 39;
            default -> throw new ArrayIndexOutOfBoundsException(which);
        };
        KeyMapping.byKeyCode(code).press();
        clientTick();
    }

    private Screen screen() {
        Screen s = Minecraft.m_91087_().f_91080_;
        if (s == null) {
            throw new IllegalStateException("no screen is open");
        }
        return s;
    }

    private void printScreen() {
        Screen s = Minecraft.m_91087_().f_91080_;
        if (s == null) {
            System.out.println("no screen");
            return;
        }
        GuiGraphics g = new GuiGraphics();
        s.m_88315_(g, 0, 0, 0f);
        System.out.println("screen " + s.getClass().getSimpleName() + " \"" + s.f_96539_.getString() + "\"");
        for (GuiGraphics.Text t : g.texts) {
            System.out.println("  text " + t.x() + "," + t.y() + " \"" + t.text() + "\"");
        }
        for (int i = 0; i < s.widgets().size(); i++) {
            System.out.println("  [" + i + "] " + s.widgets().get(i));
        }
    }

    /** Logs Dev out and in again (or, after a death, respawns it): a new player, its data moved over by PlayerEvent.Clone. */
    private void relog(boolean wasDeath) {
        ServerPlayer old = dev;
        if (!wasDeath) {
            post(new PlayerEvent.PlayerLoggedOutEvent(old));
        }
        server.m_6846_().remove(old);
        old.m_146870_();
        // After a death Dev always comes back at 0 64 0 in the overworld here, not at the world
        // spawn or a bed.
        dev = login(wasDeath ? server.m_129783_() : old.m_284548_(), wasDeath ? 0 : old.m_20185_(), wasDeath ? 64 : old.m_20186_(), wasDeath ? 0 : old.m_20189_());
        dev.restoreFrom(old, !wasDeath);
        old.reviveCaps();
        // Clone is posted on a relog too here; Forge posts it only when a player is respawned,
        // after death or on leaving the End, while a relog reloads the player from saved data.
        post(new PlayerEvent.Clone(dev, old, wasDeath));
        old.invalidateCaps();
        if (!wasDeath) {
            post(new PlayerEvent.PlayerLoggedInEvent(dev));
        }
        System.out.println(wasDeath ? "Dev respawned" : "Dev logged in again");
    }

    private void respawn() {
        // The death comes from a void hit of Float.MAX_VALUE and the respawn follows at once; in
        // the game the client asks for the respawn from the death screen.
        dev.m_6469_(dev.m_269291_().source("out_of_world"), Float.MAX_VALUE);
        if (dev.m_6084_()) {
            System.out.println("Dev lives on: " + describe(dev));
            return;
        }
        relog(true);
    }

    /** The living entity with that id, in any level. */
    public LivingEntity living(String id) {
        for (ServerLevel l : server.m_129785_()) {
            for (Entity e : l.entityList()) {
                if (String.valueOf(e.getId()).equals(id) && e instanceof LivingEntity le) {
                    return le;
                }
            }
        }
        throw new IllegalArgumentException("no living entity " + id);
    }

    private static String pos(Entity e) {
        return String.format("%.1f %.1f %.1f", e.m_20185_(), e.m_20186_(), e.m_20189_());
    }

    /** Health, effects and attributes of an entity. */
    public static String describe(LivingEntity e) {
        StringBuilder sb = new StringBuilder(e.m_7755_().getString()).append(" #").append(e.getId())
                .append(String.format(" hp %.1f/%.1f", e.m_21223_(), e.m_21233_()))
                .append(e.m_6084_() ? "" : " dead").append(e.isGlowing() ? " glowing" : "").append(" at ").append(pos(e));
        for (MobEffectInstance i : e.m_21220_()) {
            sb.append(" ").append(i);
        }
        e.attributes().forEach((attr, inst) -> {
            if (!inst.modifiers().isEmpty()) {
                sb.append(String.format(" %s=%.2f", attr.id(), inst.m_22135_()));
            }
        });
        return sb.toString();
    }
}
