// The stand-in host's world: a server level with a flat floor, one player, a boss spawned through
// the Twilight Forest registry, and the player's part that boss jobs need (a raised shield,
// strikes with a chosen attack damage, SenDimS parries while the boss's window is open).
package standin.host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.cyvebex.slashblade_sendims.api.leader.LeaderApi;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import twilightforest.block.entity.GhastTrapBlockEntity;
import twilightforest.entity.boss.KnightPhantom;
import twilightforest.init.TFEntities;

public final class Host {
    /** What the start was asked for. */
    public static final class Options {
        public String boss = "hydra";
        public Path gameDir = Path.of(".");
        public boolean sendims;
        public boolean client;
        public boolean newModels;
        public boolean shield;
        public int strikeInterval;
        public double healthFraction = 1.0D;
        public double attackDamage;
        public int reloadTick;
        public double playerDistance = 8.0D;
    }

    public final Options options;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final List<Mob> bosses = new ArrayList<>();
    public Mob boss;
    /** The client's side of the run, when started as a client. */
    public final ClientHost client;

    private Host(Options options) {
        this.options = options;
        level = new ServerLevel(new MinecraftServer(), new RegistryAccess());
        player = new ServerPlayer(ServerPlayer.TYPE, level);
        player.m_7678_(0.0D, 0.0D, -options.playerDistance, 0.0F, 0.0F);
        level.m_7967_(player);
        if (options.shield) player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42740_));
        if (options.attackDamage > 0.0D) player.m_21051_(Attributes.f_22281_).m_22100_(options.attackDamage);
        spawnBosses();
        client = options.client ? new ClientHost(Minecraft.m_91087_(), level.m_9598_()) : null;
    }

    public static Host start(Options options) throws Exception {
        ModLoader.load(options.gameDir, options.sendims, options.client, options.newModels);
        return new Host(options);
    }

    public static EntityType<?> bossType(String name) {
        return switch (name) {
            case "naga" -> TFEntities.NAGA.get();
            case "lich" -> TFEntities.LICH.get();
            case "hydra" -> TFEntities.HYDRA.get();
            case "minoshroom" -> TFEntities.MINOSHROOM.get();
            case "knight_phantom" -> TFEntities.KNIGHT_PHANTOM.get();
            case "ur_ghast" -> TFEntities.UR_GHAST.get();
            case "alpha_yeti" -> TFEntities.ALPHA_YETI.get();
            case "snow_queen" -> TFEntities.SNOW_QUEEN.get();
            default -> throw new IllegalArgumentException("Unknown boss " + name);
        };
    }

    private void spawnBosses() {
        if (options.boss.equals("ur_ghast")) {
            // The Ur-Ghast's arena: four ghast traps round its home, one of them behind the
            // player; the Ur-Ghast flies, so it starts above the floor.
            for (BlockPos trap : List.of(new BlockPos(0, 0, -20), new BlockPos(20, 0, 0), new BlockPos(0, 0, 20), new BlockPos(-20, 0, 0))) {
                level.addBlockEntity(new GhastTrapBlockEntity(trap));
            }
            boss = spawn(bossType(options.boss), 0.0D, 10.0D, 0.0D);
            boss.m_21446_(BlockPos.f_121853_, 32);
            return;
        }
        if (!options.boss.equals("knight_phantom")) {
            boss = spawn(bossType(options.boss), 0.0D, 0.0D, 0.0D);
            if (options.boss.equals("minoshroom")) {
                // A low stone wall across the Minoshroom's way to the player, for it to break through.
                for (int x = -2; x <= 1; x++) {
                    for (int y = 0; y <= 1; y++) level.m_7731_(new BlockPos(x, y, -3), Blocks.f_50069_.m_49966_(), 3);
                }
            }
            if (options.boss.equals("alpha_yeti")) {
                // Stone posts on both sides of the Alpha Yeti's way to the player, inside the box it
                // breaks in its pursuit and rampage but clear of its body and its sight of the player.
                for (int z = -4; z >= -24; z -= 4) {
                    for (int x : new int[] {-3, 2}) level.m_7731_(new BlockPos(x, 0, z), Blocks.f_50069_.m_49966_(), 3);
                }
            }
            if (options.boss.equals("snow_queen")) {
                // Arena ice across the Snow Queen's way to the player, for her to fly through.
                for (int x = -1; x <= 0; x++) {
                    for (int y = 0; y <= 2; y++) level.m_7731_(new BlockPos(x, y, -4), Blocks.f_50354_.m_49966_(), 3);
                }
            }
            return;
        }
        // The knight phantoms come as a group of six, numbered 0-5, on a ring two blocks up around
        // the home point they share, where the player stands; knight 0 is at (0, 2, 0).
        GlobalPos home = GlobalPos.m_122643_(level.m_46472_(), player.m_20183_());
        for (int number = 0; number < 6; number++) {
            double angle = number * Math.PI / 3.0D;
            KnightPhantom knight = (KnightPhantom) spawn(TFEntities.KNIGHT_PHANTOM.get(),
                    options.playerDistance * Math.sin(angle), 2.0D, options.playerDistance * (Math.cos(angle) - 1.0D));
            knight.setNumber(number);
            knight.setRestrictionPoint(home);
        }
        boss = bosses.get(0);
    }

    public Mob spawn(EntityType<?> type, double x, double y, double z) {
        Mob mob = (Mob) type.m_20615_(level);
        mob.m_7678_(x, y, z, 0.0F, 0.0F);
        Runnable startHealth = () -> mob.m_21153_((float) (mob.m_21233_() * options.healthFraction));
        startHealth.run();
        level.m_7967_(mob);
        if (options.healthFraction != 1.0D) {
            // SenDimS's health scale sets full health on join, or in a server task queued then: the
            // fraction is taken again of the health the join leaves, now and after that task.
            startHealth.run();
            level.m_7654_().m_6937_(new TickTask(level.m_7654_().m_129921_(), startHealth));
        }
        bosses.add(mob);
        return mob;
    }

    /**
     * Saves every entity but the player and the level's saved data, unloads them, and loads them
     * back, as leaving the world and coming back does.
     */
    public void saveAndReload() {
        List<CompoundTag> saved = new ArrayList<>();
        for (Entity entity : level.entities()) {
            if (entity == player) continue;
            CompoundTag tag = new CompoundTag();
            if (entity.m_20223_(tag)) saved.add(tag);
            entity.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        }
        level.m_8895_().reload();
        EntityType<?> bossType = bossType(options.boss);
        bosses.clear();
        boss = null;
        for (CompoundTag tag : saved) {
            Entity entity = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(tag.m_128461_("id"))).m_20615_(level);
            entity.m_20258_(tag);
            level.m_7967_(entity);
            if (entity.m_6095_() == bossType) {
                bosses.add((Mob) entity);
                if (boss == null) boss = (Mob) entity;
            }
        }
    }

    /** One server tick: the tasks queued before it, then the player's part, then the level's tick. */
    public void tick() {
        level.m_7654_().runTasks();
        playerPart();
        level.tick();
        if (client != null) {
            client.sync(level);
            client.frame();
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    private void playerPart() {
        if (!player.m_6084_()) return;
        // The player faces and strikes the nearest living entity of the started boss's type: each
        // knight of the group in turn, the Lich or a clone of it.
        EntityType<?> bossType = bossType(options.boss);
        LivingEntity target = level.entities().stream().filter(entity -> entity.m_6095_() == bossType && entity.m_6084_())
                .map(LivingEntity.class::cast).min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
        if (target != null) {
            Vec3 toBoss = target.m_20182_().m_82546_(player.m_20182_());
            player.m_146922_((float) (Math.atan2(toBoss.f_82481_, toBoss.f_82479_) * (180.0D / Math.PI)) - 90.0F);
        }
        if (options.shield && !player.m_6117_() && !player.m_36335_().m_41519_(Items.f_42740_)) {
            player.m_6672_(InteractionHand.OFF_HAND);
        }
        if (target != null && options.strikeInterval > 0 && level.m_46467_() % options.strikeInterval == 0) {
            player.m_5706_(target);
            HostLog.add("strike", String.format("%s struck %s, health %.2f/%.2f", player.getName(), target.getName(), target.m_21223_(), target.m_21233_()));
        }
        if (ModList.get().isLoaded("slashblade_sendims")) {
            for (Mob leader : bosses) {
                if (leader.m_6084_() && LeaderApi.isParryable(leader)
                        && LeaderApi.tryParry(player, leader, new ResourceLocation("slashblade_sendims", "parry"))) {
                    HostLog.add("parry", player.getName() + " parried " + leader.getName());
                }
            }
        }
    }

    /** Once a second: each boss's health and its telegraphs. */
    public String status() {
        StringBuilder line = new StringBuilder();
        for (Mob mob : bosses) {
            if (mob.m_213877_()) continue;
            if (line.length() > 0) line.append(" | ");
            line.append(String.format("%s health %.1f/%.1f", mob.getName(), mob.m_21223_(), mob.m_21233_()));
            if (mob instanceof com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess access) {
                access.bossRefactorTF$getAttackTelegraphs().forEach(telegraph -> line.append(" telegraph ").append(telegraph));
            }
        }
        return line.toString();
    }

}
