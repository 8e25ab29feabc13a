/*
 * Declares every server-side tunable as a static Forge config value and assembles them all into
 * one ForgeConfigSpec. A single shared builder is walked top to bottom during class
 * initialization. Static blocks push and pop named sections, and each field initializer registers
 * one key, with its default and its range or list validator, into whichever section is open at
 * that moment. Java runs static initializers in textual order, so a field's position decides its
 * section, and SPEC has to be built last. Tier tables are kept here as raw string lists; nothing
 * in this class parses them.
 */
package cn.cytavel;

import java.util.List;
import java.util.function.Predicate;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.ForgeConfigSpec.BooleanValue;
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;
import net.minecraftforge.common.ForgeConfigSpec.DoubleValue;
import net.minecraftforge.common.ForgeConfigSpec.IntValue;

/**
 * 服务端配置（SERVER）。按系统分组：领域、召唤、灵魂、各能力、档位表、残卷掉落、规则与融合。
 * 档位表每行一档，格式见各自注释；解析在对应的类里。
 */
public final class ModConfig {

    /**
     * No instances are created; the class only carries static config handles and the spec built
     * from them.
     */
    private ModConfig() {}

    /**
     * Single builder shared by every static initializer below. Its current section path changes
     * with each push and pop, so defining a value registers it under whatever section was last
     * pushed and not yet popped.
     */
    private static final ForgeConfigSpec.Builder B = new ForgeConfigSpec.Builder();
    /**
     * List validator handed to each defineList call. An element is accepted only when it is a
     * String, so a number or nested table in a list entry fails validation; the text of the string
     * itself is not checked here.
     */
    private static final Predicate<Object> STR = o -> o instanceof String;

    // ===================== 冥泽·领域 =====================
    static { B.push("domain"); }
    /**
     * First key after the domain section is opened, so it is stored as domain.radius in the server
     * TOML. The default is 8 blocks, and defineInRange limits the accepted value to 3..32
     * inclusive.
     */
    public static final IntValue RADIUS = B.comment("领域半径（格）").defineInRange("radius", 8, 3, 32);
    /**
     * Counted in ticks at 20 per second: the default 600 lasts 30 seconds, the ceiling 12000 lasts
     * ten minutes, and the floor of 20 keeps the domain up for at least one second.
     */
    public static final IntValue DURATION_TICKS = B.comment("领域持续时间（刻）").defineInRange("durationTicks", 600, 20, 12000);
    /**
     * Zero is allowed here, unlike the duration. The default 1200 ticks is one minute and the
     * maximum 72000 ticks is one hour.
     */
    public static final IntValue COOLDOWN_TICKS = B.comment("领域结束后的冷却（刻）；熟练度圆满时无冷却").defineInRange("cooldownTicks", 1200, 0, 72000);
    /**
     * Step added to the mastery count per cast. At the default 1, the rows of MASTERY_TIERS are
     * reached after 1, 5, 15, 30, 60 and 100 casts. At 2, the same counts come after half as many
     * casts, so the 15 row comes after 8. At 0 the count does not grow from casting.
     */
    public static final IntValue MASTERY_PER_USE = B.comment("每次展开增加的熟练度次数").defineInRange("masteryPerUse", 1, 0, 100);
    /**
     * Each entry is a threshold count, a colon, then comma-separated key=value pairs, and a row
     * names only the keys it sets. The description says rows stack, so at 15 uses the health
     * shares would total 0.1 + 0.1 + 0.15 = 0.35 (+35%), while armor from the 15 row is a flat 2
     * points. STR only checks that each row is a string.
     */
    public static final ConfigValue<List<? extends String>> MASTERY_TIERS = B.comment("熟练度档位：\"次数: 键=值, …\"，逐档累加；键 health damage armor toughness knockback speed attack_speed，"
            + "armor/toughness/knockback 为绝对值，其余为比例（0.1 = +10%）")
            .defineList("masteryTiers", List.of(
                    "1: health=0.1",
                    "5: health=0.1, damage=0.05",
                    "15: health=0.15, damage=0.05, armor=2",
                    "30: health=0.15, damage=0.1, armor=2, toughness=1",
                    "60: health=0.2, damage=0.1, knockback=0.1, speed=0.05",
                    "100: health=0.3, damage=0.1, armor=2, attack_speed=0.1"), STR);
    /**
     * Effect level for allies inside the domain. The description makes 0 the off value, and the
     * range stops at level 5.
     */
    public static final IntValue KEEPER_REGEN = B.comment("领域内友方的生命恢复等级（0 = 关）").defineInRange("keeperRegen", 1, 0, 5);
    public static final BooleanValue KEEPER_CONDUIT = B.comment("领域内友方获得潮涌能量").define("keeperConduit", true);
    public static final BooleanValue SWAMP_SLOW = B.comment("领域内敌方减速").define("swampSlow", true);
    /**
     * Switch and strength are separate keys: swampSlow toggles the slow, while swampSlowLevel
     * (0..5, default 2) holds its level independently of the switch.
     */
    public static final IntValue SWAMP_SLOW_LEVEL = B.comment("领域内敌方的减速等级").defineInRange("swampSlowLevel", 2, 0, 5);
    /**
     * Damage per second. At the default 1.0, an enemy inside for the full default 30-second domain
     * would take 30 points, and 0 disables the damage.
     */
    public static final DoubleValue SWAMP_DAMAGE = B.comment("领域内敌方每秒受到的伤害（0 = 关）").defineInRange("swampDamage", 1.0, 0.0, 20.0);

    // ===================== 召唤与仇恨 =====================
    static { B.pop().push("summon"); }
    /**
     * First key of the summon section. Three caps are separate keys: the total per cast (default
     * 12, may be 0), bosses per cast (1), and the count per species (4, minimum 1). With the
     * defaults, if all three hold at once, filling all 12 slots needs at least three species.
     */
    public static final IntValue SUMMON_CAP = B.comment("一次展开最多召唤的数量").defineInRange("summonCap", 12, 0, 64);
    public static final IntValue BOSS_CAP = B.comment("一次展开最多召唤的 Boss 数量").defineInRange("bossCap", 1, 0, 8);
    public static final IntValue PER_TYPE_CAP = B.comment("同种生物一次最多召唤的数量").defineInRange("perTypeCap", 4, 1, 64);
    /**
     * Entity ids in namespace:path form, checked only for being strings. The default list holds
     * the vanilla ender dragon.
     */
    public static final ConfigValue<List<? extends String>> BOSS_BLACKLIST = B.comment("永不召唤的生物 id")
            .defineList("bossBlacklist", List.of("minecraft:ender_dragon"), STR);
    public static final BooleanValue SUMMON_BUFFS = B.comment("召唤物获得力量与抗性").define("summonBuffs", true);
    /**
     * Follows the vanilla effect amplifier convention, where 0 is level I, so the maximum of 4
     * gives level V.
     */
    public static final IntValue SUMMON_BUFF_LEVEL = B.comment("召唤物增益的效果等级（0 = I 级）").defineInRange("summonBuffLevel", 0, 0, 4);
    /**
     * Search radius in blocks, 4..64. The default 24 is three times the default domain radius of
     * 8.
     */
    public static final IntValue AGGRO_RADIUS = B.comment("召唤物的索敌半径（格）").defineInRange("aggroRadius", 24, 4, 64);
    public static final BooleanValue ATTACK_PLAYERS = B.comment("召唤物会攻击非友方玩家").define("attackPlayers", false);
    public static final BooleanValue SUMMON_HUNTS_ANGER = B.comment("召唤物追杀主人的仇恨目标").define("summonHuntsAnger", true);
    public static final BooleanValue LOYALTY_LEASH = B.comment("走远的召唤物拉回主人身边").define("loyaltyLeash", true);
    public static final BooleanValue LOYALTY_FORCE_TARGET = B.comment("没有目标的召唤物自动找目标").define("loyaltyForceTarget", true);
    /**
     * Counted in ticks: the default 600 is 30 seconds, and the range 20..12000 matches the domain
     * duration range.
     */
    public static final IntValue ANGER_TICKS = B.comment("仇恨标记持续时间（刻）").defineInRange("angerTicks", 600, 20, 12000);
    public static final BooleanValue ANGER_GLOW = B.comment("仇恨目标发光").define("angerGlow", true);

    // ===================== 灵魂 =====================
    static { B.pop().push("soul"); }
    /**
     * First key of the soul section. The pool-wide and per-species limits are ranged independently
     * (both 1..1000), so the per-species value may exceed the pool total. With the defaults of 100
     * and 10, a full pool would hold at least ten species if both limits are enforced.
     */
    public static final IntValue SOUL_POOL_CAP = B.comment("灵魂池总上限").defineInRange("soulPoolCap", 100, 1, 1000);
    public static final IntValue PER_TYPE_SOUL_CAP = B.comment("同种生物在池中最多保留的条数").defineInRange("perTypeSoulCap", 10, 1, 1000);
    public static final BooleanValue SOUL_FROM_SUMMONS = B.comment("召唤物的击杀也入魂").define("soulFromSummons", true);

    // ===================== 替死 / 噬魂 / 血债 / 影遁 / 狂潮 / 不朽 / 折光 =====================
    static { B.pop().push("abilities"); }
    /**
     * First key of the abilities section. A soul cost of 0 is allowed; the description says that
     * leaves only the cooldown from SUBSTITUTE_TIERS as the limit.
     */
    public static final IntValue SUBSTITUTE_SOUL_COST = B.comment("替死烧掉的灵魂数（0 = 只走冷却）").defineInRange("substituteSoulCost", 3, 0, 64);
    /**
     * Health points, 1..20. The default 4.0 equals two hearts.
     */
    public static final DoubleValue SUBSTITUTE_KEEP_HEALTH = B.comment("替死后至少保留的生命值").defineInRange("substituteKeepHealth", 4.0, 1.0, 20.0);
    /**
     * Rows are "count:key=value,..." without spaces, unlike MASTERY_TIERS. Times are in seconds:
     * the 0 row gives a 600 s cooldown (ten minutes, 12000 ticks) and 2 s of invulnerability. Each
     * later default row cuts the cooldown by 120 s, down to 240 s at 15 uses, and adds a second of
     * invulnerability.
     */
    public static final ConfigValue<List<? extends String>> SUBSTITUTE_TIERS = B.comment("替死档位：\"次数:cooldown=秒,invuln=秒\"")
            .defineList("substituteTiers", List.of(
                    "0:cooldown=600,invuln=2", "3:cooldown=480,invuln=3",
                    "8:cooldown=360,invuln=4", "15:cooldown=240,invuln=5"), STR);
    /**
     * Only the last default row sets doubleSoul, so rows need not list every key. Across the rows,
     * the per-kill percent grows from 0.05 to 0.12 while the cap grows from 4 to 10.
     */
    public static final ConfigValue<List<? extends String>> SHIHUN_TIERS = B.comment("噬魂档位：\"击杀数:percent=比例,cap=上限,doubleSoul=概率\"")
            .defineList("shihunTiers", List.of(
                    "0:percent=0.05,cap=4", "20:percent=0.08,cap=6",
                    "60:percent=0.10,cap=8", "150:percent=0.12,cap=10,doubleSoul=0.25"), STR);
    /**
     * In every default row, cap is exactly eight times per (0.06×8 = 0.48, 0.10×8 = 0.80). With a
     * bonus per missing 10% of health, the cap is therefore met at 80% missing health. The first
     * row has no armor key.
     */
    public static final ConfigValue<List<? extends String>> XUEZHAI_TIERS = B.comment("血债档位：\"次数:per=每缺 10% 的增伤,cap=上限,armor=护甲\"")
            .defineList("xuezhaiTiers", List.of(
                    "0:per=0.06,cap=0.48", "10:per=0.07,cap=0.56,armor=2",
                    "30:per=0.08,cap=0.64,armor=4", "60:per=0.10,cap=0.80,armor=6"), STR);
    /**
     * Cooldown is in seconds and shrinks from 6 to 3 across the default rows. Meanwhile move grows
     * from 0.10 to 0.25 and break from 0.60 to 1.25.
     */
    public static final ConfigValue<List<? extends String>> YINGDUN_TIERS = B.comment("影遁档位：\"次数:move=移速,break=破影增伤,cooldown=秒\"")
            .defineList("yingdunTiers", List.of(
                    "0:move=0.10,break=0.60,cooldown=6", "10:move=0.15,break=0.80,cooldown=5",
                    "30:move=0.20,break=1.00,cooldown=4", "60:move=0.25,break=1.25,cooldown=3"), STR);
    /**
     * Cap times atk gives the full-stack attack bonus of each row: 3×0.06 = 0.18 in the first row
     * and 6×0.10 = 0.60 at 250 kills. At the top row, 6×0.03 = 0.18 extra move speed. The window
     * is in seconds.
     */
    public static final ConfigValue<List<? extends String>> KUANGCHAO_TIERS = B.comment("狂潮档位：\"击杀数:cap=层数,atk=每层攻击,move=每层移速,window=秒\"")
            .defineList("kuangchaoTiers", List.of(
                    "0:cap=3,atk=0.06,move=0.02,window=8", "30:cap=4,atk=0.07,move=0.025,window=9",
                    "100:cap=5,atk=0.08,move=0.03,window=10", "250:cap=6,atk=0.10,move=0.03,window=12"), STR);
    /**
     * The widest row format, with eight keys. The default 5 row omits threshold and cd; only the 0
     * and 15 rows set them, as 0.30 with 5 s and 0.35 with 4 s.
     */
    public static final ConfigValue<List<? extends String>> BUXIU_TIERS = B.comment("不朽档位：\"拦死次数:exp=减伤指数,cap=每刻上限,floor=保底,heal=回血比例,threshold=低血线,save=救回血量,window=无敌窗口秒,cd=冷却秒\"")
            .defineList("buxiuTiers", List.of(
                    "0:exp=2.0,cap=0.25,floor=0.20,heal=0.60,threshold=0.30,save=0.30,window=3,cd=5",
                    "5:exp=2.2,cap=0.22,floor=0.22,heal=0.65,save=0.35,window=4",
                    "15:exp=2.5,cap=0.20,floor=0.25,heal=0.70,threshold=0.35,save=0.40,window=5,cd=4"), STR);
    /**
     * The angle narrows from 70 to 45 as the bonus rises from 0.15 to 0.50; the thresholds count
     * backstabs.
     */
    public static final ConfigValue<List<? extends String>> ZHEGUANG_TIERS = B.comment("折光档位：\"背刺次数:angle=角度,bonus=增伤\"")
            .defineList("zheguangTiers", List.of(
                    "0:angle=70,bonus=0.15", "20:angle=60,bonus=0.25",
                    "60:angle=50,bonus=0.35", "150:angle=45,bonus=0.50"), STR);

    // ===================== 处决 / 夺萃 / 破 / 贯 / 棘 / 弑 =====================
    static { B.pop().push("combat"); }
    /**
     * First key of the combat section. The hp threshold rises from 0.30 to 0.40. Read as a
     * fraction of max health, a 100-health target qualifies at 40 health or less in the top row,
     * and chain grows with radius from 1 at 4 blocks to 4 at 8 blocks.
     */
    public static final ConfigValue<List<? extends String>> CHUJUE_TIERS = B.comment("处决档位：\"斩杀数:hp=斩杀线,mult=增幅,chain=连斩,radius=半径\"")
            .defineList("chujueTiers", List.of(
                    "0:hp=0.30,mult=1.6,chain=1,radius=4", "20:hp=0.33,mult=1.8,chain=2,radius=5",
                    "60:hp=0.36,mult=2.0,chain=3,radius=6", "150:hp=0.40,mult=2.2,chain=4,radius=8"), STR);
    /**
     * count is a whole number of effects and mult a duration multiplier. The first two default
     * rows differ only in mult (0.5 against 0.75).
     */
    public static final ConfigValue<List<? extends String>> DUOCUI_TIERS = B.comment("夺萃档位：\"夺取次数:count=个数,mult=时长倍率\"")
            .defineList("duocuiTiers", List.of(
                    "0:count=1,mult=0.5", "10:count=1,mult=0.75", "30:count=2,mult=1.0", "80:count=3,mult=1.25"), STR);
    /**
     * max times each gives the full-stack bonus of each row: 5×0.08 = 0.40 in the first row and
     * 8×0.15 = 1.20 at 80. decay is a window in seconds.
     */
    public static final ConfigValue<List<? extends String>> PO_TIERS = B.comment("破档位：\"破数:each=每层增伤,max=层数上限,decay=节奏窗口秒\"")
            .defineList("poTiers", List.of(
                    "0:each=0.08,max=5,decay=6", "10:each=0.10,max=6,decay=6",
                    "30:each=0.12,max=7,decay=7", "80:each=0.15,max=8,decay=8"), STR);
    /**
     * If keep is applied once per pierced target, the first row leaves 0.8 after one pierce and
     * 0.8×0.8 = 0.64 after its second. The top row keeps 0.9 per pierce over five targets.
     */
    public static final ConfigValue<List<? extends String>> GUAN_TIERS = B.comment("贯档位：\"穿透数:pierce=穿透目标数,keep=每次穿透保留比例\"")
            .defineList("guanTiers", List.of(
                    "0:pierce=2,keep=0.8", "20:pierce=3,keep=0.8", "60:pierce=4,keep=0.85", "150:pierce=5,keep=0.9"), STR);
    /**
     * reflect is a ratio of the damage and bleed a duration in seconds; both grow in step across
     * the four default rows.
     */
    public static final ConfigValue<List<? extends String>> JI_TIERS = B.comment("棘档位：\"反弹次数:reflect=反弹比例,bleed=中毒秒\"")
            .defineList("jiTiers", List.of(
                    "0:reflect=0.2,bleed=3", "25:reflect=0.3,bleed=4", "80:reflect=0.4,bleed=5", "200:reflect=0.5,bleed=6"), STR);
    /**
     * Only the first default row sets bigHp (40). Since each applies per 100 health of the target,
     * a 300-health target in the first row would get 3×0.15 = 0.45, under the 0.6 cap, and a
     * 400-health target would reach the cap.
     */
    public static final ConfigValue<List<? extends String>> SHI_TIERS = B.comment("弑档位：\"大目标击杀数:each=每 100 生命增伤,cap=上限,pierce=每点护甲附伤,bigHp=大目标生命线\"")
            .defineList("shiTiers", List.of(
                    "0:each=0.15,cap=0.6,pierce=0.02,bigHp=40", "5:each=0.18,cap=0.7,pierce=0.03",
                    "15:each=0.22,cap=0.8,pierce=0.04", "40:each=0.25,cap=1.0,pierce=0.05"), STR);

    // ===================== 通用被动（韧 捷 抗 息 寻 饱 拾 护 力） =====================
    static { B.pop().push("common"); }
    /**
     * First key of the common section. A flat max-health bonus: the default 4.0 is two hearts, and
     * the cap is 40.
     */
    public static final DoubleValue TOUGH_HP = B.comment("韧：最大生命加成").defineInRange("toughHp", 4.0, 0.0, 40.0);
    public static final DoubleValue SWIFT_MOVE = B.comment("捷：移速加成比例").defineInRange("swiftMove", 0.1, 0.0, 1.0);
    public static final DoubleValue RESIST_KNOCKBACK = B.comment("抗：击退抗性").defineInRange("resistKnockback", 0.3, 0.0, 1.0);
    public static final DoubleValue SENSE_RADIUS = B.comment("寻：发光感知半径（格）").defineInRange("senseRadius", 16.0, 1.0, 64.0);
    public static final DoubleValue SCAVENGE_CHANCE = B.comment("拾：击杀额外掉落概率").defineInRange("scavengeChance", 0.1, 0.0, 1.0);
    /**
     * Duration in whole seconds, 1..60; the reduction paired with it, wardReduce, tops out at 0.9.
     */
    public static final IntValue WARD_SECONDS = B.comment("护：受击后护佑持续秒数").defineInRange("wardSeconds", 3, 1, 60);
    public static final DoubleValue WARD_REDUCE = B.comment("护：护佑期内减伤比例").defineInRange("wardReduce", 0.2, 0.0, 0.9);
    public static final DoubleValue VIGOR_BONUS = B.comment("力：亲手一击增伤比例").defineInRange("vigorBonus", 0.1, 0.0, 2.0);

    // ===================== 稀有被动（聚 汲 忍 跃 掷 夜） =====================
    public static final DoubleValue GATHER_RADIUS = B.comment("聚：吸取掉落物半径（格）").defineInRange("gatherRadius", 6.0, 1.0, 32.0);
    /**
     * No new section is pushed before the rare passives, so they register under common next to the
     * keys above, as common.gatherRadius and common.siphonRatio.
     */
    public static final DoubleValue SIPHON_RATIO = B.comment("汲：伤害转为回血的比例").defineInRange("siphonRatio", 0.1, 0.0, 1.0);
    /**
     * ENDURE_HP is the health fraction that triggers the passive, and ENDURE_REDUCE below is its
     * reduction. The reduction range ends at 0.9, so it cannot be set to negate all damage.
     */
    public static final DoubleValue ENDURE_HP = B.comment("忍：触发减伤的血量比例").defineInRange("endureHp", 0.3, 0.0, 1.0);
    public static final DoubleValue ENDURE_REDUCE = B.comment("忍：减伤比例").defineInRange("endureReduce", 0.3, 0.0, 0.9);
    public static final DoubleValue LEAP_BONUS = B.comment("跃：跳跃力加成").defineInRange("leapBonus", 0.1, 0.0, 1.0);
    public static final DoubleValue HURL_BONUS = B.comment("掷：远程增伤比例").defineInRange("hurlBonus", 0.2, 0.0, 2.0);
    public static final DoubleValue NOCTURNE_BONUS = B.comment("夜：夜间增伤比例").defineInRange("nocturneBonus", 0.15, 0.0, 2.0);

    // ===================== 史诗（锋 势 裂 蚀 避 连） =====================
    static { B.pop().push("epic"); }
    /**
     * First key of the epic section. With chance 0.2 and crit 0.5, the average extra damage comes
     * to 0.2×0.5 = 0.10 per hit if the crit is a flat bonus ratio.
     */
    public static final DoubleValue KEEN_CHANCE = B.comment("锋：暴击概率").defineInRange("keenChance", 0.2, 0.0, 1.0);
    public static final DoubleValue KEEN_CRIT = B.comment("锋：暴击增伤比例").defineInRange("keenCrit", 0.5, 0.0, 5.0);
    public static final DoubleValue MOMENTUM_BONUS = B.comment("势：高速移动时增伤比例").defineInRange("momentumBonus", 0.25, 0.0, 2.0);
    public static final DoubleValue REND_DAMAGE = B.comment("裂：每秒流血伤害").defineInRange("rendDamage", 1.0, 0.0, 20.0);
    public static final IntValue CORRODE_SECONDS = B.comment("蚀：腐蚀持续秒数").defineInRange("corrodeSeconds", 5, 1, 60);
    /**
     * The evade chance caps at 0.9, while its cooldown in seconds may be 0.
     */
    public static final DoubleValue EVADE_CHANCE = B.comment("避：闪避概率").defineInRange("evadeChance", 0.15, 0.0, 0.9);
    public static final IntValue EVADE_COOLDOWN = B.comment("避：闪避冷却秒数").defineInRange("evadeCooldown", 8, 0, 600);
    /**
     * Five stacks at 0.05 reach +0.25 attack speed at the default comboMax.
     */
    public static final DoubleValue COMBO_ATTACK = B.comment("连：每层攻速加成").defineInRange("comboAttack", 0.05, 0.0, 1.0);
    public static final IntValue COMBO_MAX = B.comment("连：层数上限").defineInRange("comboMax", 5, 1, 20);

    // ===================== 传奇（回响 碎甲 不动 契约 共鸣 决斗） =====================
    static { B.pop().push("legendary"); }
    /**
     * First key of the legendary section. The ratio may exceed 1 (up to 2.0); at 0.3, a 10-damage
     * hit is replayed for 3 a second later.
     */
    public static final DoubleValue ENCORE_RATIO = B.comment("回响：一秒后重放的伤害比例").defineInRange("encoreRatio", 0.3, 0.0, 2.0);
    /**
     * At 1.0 per hit, the 10.0 ceiling in sunderMax is reached after ten hits; sunderMax itself
     * may go to 30.
     */
    public static final DoubleValue SUNDER_PER_HIT = B.comment("碎甲：每击削减护甲").defineInRange("sunderPerHit", 1.0, 0.0, 10.0);
    public static final DoubleValue SUNDER_MAX = B.comment("碎甲：削减护甲上限").defineInRange("sunderMax", 10.0, 0.0, 30.0);
    public static final DoubleValue IMMOVABLE_REDUCE = B.comment("不动：站定后减伤比例").defineInRange("immovableReduce", 0.3, 0.0, 0.9);
    public static final DoubleValue PACT_SHARE = B.comment("契约：分给召唤物的伤害比例").defineInRange("pactShare", 0.3, 0.0, 0.9);
    public static final DoubleValue RESONANCE_PER_BUFF = B.comment("共鸣：每个增益的增伤比例").defineInRange("resonancePerBuff", 0.05, 0.0, 1.0);
    /**
     * 6 buffs × 0.05 = +0.30 damage at the default count limit; the limit may go to 32.
     */
    public static final IntValue RESONANCE_MAX_BUFFS = B.comment("共鸣：计入的增益数上限").defineInRange("resonanceMaxBuffs", 6, 1, 32);
    public static final DoubleValue DUEL_BONUS = B.comment("决斗：对标记目标的增伤比例").defineInRange("duelBonus", 0.3, 0.0, 2.0);
    public static final IntValue DUEL_SECONDS = B.comment("决斗：标记持续秒数").defineInRange("duelSeconds", 15, 1, 300);

    // ===================== 神话（回溯 转生 吞） =====================
    static { B.pop().push("mythic"); }
    /**
     * First key of the mythic section. The rewind and samsara lengths both stop at 30 seconds,
     * matching the snapshot limit given in their descriptions.
     */
    public static final IntValue MYTHIC_REWIND_SECONDS = B.comment("回溯：回到几秒前（快照最多保留 30 秒）").defineInRange("mythicRewindSeconds", 5, 1, 30);
    public static final IntValue MYTHIC_REWIND_COOLDOWN = B.comment("回溯：冷却秒数").defineInRange("mythicRewindCooldown", 60, 0, 3600);
    public static final IntValue MYTHIC_SAMSARA_SECONDS = B.comment("转生：回到几秒前（快照最多保留 30 秒）").defineInRange("mythicSamsaraSeconds", 10, 1, 30);
    /**
     * The default is ten minutes (600 s), and the range reaches ten hours (36000 s).
     */
    public static final IntValue MYTHIC_SAMSARA_COOLDOWN = B.comment("转生：冷却秒数").defineInRange("mythicSamsaraCooldown", 600, 0, 36000);
    /**
     * At 0.005 per counted kill, the default 0.5 cap is reached after 100 counts. The cap itself
     * may go to 10.0, that is +1000%.
     */
    public static final DoubleValue MYTHIC_DEVOUR_PERCENT = B.comment("吞：每次计数的生命上限加成比例").defineInRange("mythicDevourPercent", 0.005, 0.0, 1.0);
    public static final DoubleValue MYTHIC_DEVOUR_MAX_PERCENT = B.comment("吞：生命上限加成比例上限").defineInRange("mythicDevourMaxPercent", 0.5, 0.0, 10.0);
    /**
     * By default only targets with at least 40 max health count, twice a 20-health player.
     */
    public static final DoubleValue MYTHIC_DEVOUR_MIN_HP = B.comment("吞：计数目标的最大生命下限").defineInRange("mythicDevourMinHp", 40.0, 1.0, 1024.0);

    // ===================== 通用档位表 =====================
    static { B.pop().push("tiers"); }
    /**
     * First key of the tiers section. Each row is an ability name, a colon, then count=multiplier
     * pairs. Every default row uses the multipliers 1.1, 1.25 and 1.5; only the thresholds differ
     * by group: 10/30/60, 20/60/150, 10/30/80, 10/40/100 and 3/10/25. For example, a keen count of
     * 60 meets its 1.25 step and 150 its 1.5 step.
     */
    public static final ConfigValue<List<? extends String>> ABILITY_TIER_TABLES = B.comment("各能力的次数→系数档位：\"能力: 次数=系数, …\"")
            .defineList("abilityTierTables", List.of(
                    "tough: 10=1.1, 30=1.25, 60=1.5", "swift: 10=1.1, 30=1.25, 60=1.5",
                    "resist: 10=1.1, 30=1.25, 60=1.5", "breathe: 10=1.1, 30=1.25, 60=1.5",
                    "sense: 10=1.1, 30=1.25, 60=1.5", "sate: 10=1.1, 30=1.25, 60=1.5",
                    "scavenge: 20=1.1, 60=1.25, 150=1.5", "ward: 20=1.1, 60=1.25, 150=1.5",
                    "vigor: 20=1.1, 60=1.25, 150=1.5",
                    "gather: 10=1.1, 30=1.25, 80=1.5", "siphon: 10=1.1, 30=1.25, 80=1.5",
                    "endure: 10=1.1, 30=1.25, 80=1.5", "leap: 10=1.1, 30=1.25, 80=1.5",
                    "hurl: 10=1.1, 30=1.25, 80=1.5", "nocturne: 10=1.1, 30=1.25, 80=1.5",
                    "keen: 20=1.1, 60=1.25, 150=1.5", "momentum: 20=1.1, 60=1.25, 150=1.5",
                    "rend: 20=1.1, 60=1.25, 150=1.5", "corrode: 20=1.1, 60=1.25, 150=1.5",
                    "evade: 20=1.1, 60=1.25, 150=1.5", "combo: 20=1.1, 60=1.25, 150=1.5",
                    "encore: 10=1.1, 40=1.25, 100=1.5", "immovable: 10=1.1, 40=1.25, 100=1.5",
                    "pact: 10=1.1, 40=1.25, 100=1.5", "sunder: 10=1.1, 40=1.25, 100=1.5",
                    "resonance: 10=1.1, 40=1.25, 100=1.5", "duel: 10=1.1, 40=1.25, 100=1.5",
                    "rewind: 3=1.1, 10=1.25, 25=1.5", "samsara: 3=1.1, 10=1.25, 25=1.5",
                    "ironlaw: 3=1.1, 10=1.25, 25=1.5", "devour: 3=1.1, 10=1.25, 25=1.5"), STR);

    // ===================== 残卷掉落 =====================
    static { B.pop().push("loot"); }
    /**
     * First key of the loot section. Entries are vanilla chest loot table ids in namespace:path
     * form, ten by default.
     */
    public static final ConfigValue<List<? extends String>> SCROLL_LOOT_TABLES = B.comment("挂上残卷池的原版宝箱战利品表")
            .defineList("scrollLootTables", List.of(
                    "minecraft:chests/ancient_city", "minecraft:chests/bastion_treasure",
                    "minecraft:chests/end_city_treasure", "minecraft:chests/woodland_mansion",
                    "minecraft:chests/stronghold_library", "minecraft:chests/jungle_temple",
                    "minecraft:chests/igloo_chest", "minecraft:chests/shipwreck_treasure",
                    "minecraft:chests/underwater_ruin_big", "minecraft:chests/pillager_outpost"), STR);
    /**
     * At 0.15 per chest, about 15 scrolls come from every 100 matching chests on average, if one
     * roll is made per chest.
     */
    public static final DoubleValue SCROLL_LOOT_CHANCE = B.comment("每个宝箱出一张残卷的概率").defineInRange("scrollLootChance", 0.15, 0.0, 1.0);
    /**
     * Rows are "id=weight"; the description says 0 stops that scroll from appearing. The defaults
     * name four ids, all at weight 1.
     */
    public static final ConfigValue<List<? extends String>> SCROLL_LOOT_WEIGHTS = B.comment("单个残卷的宝箱权重覆盖：\"能力id=权重\"（0 = 不出）")
            .defineList("scrollLootWeights", List.of("rewind=1", "samsara=1", "ironlaw=1", "devour=1"), STR);

    // ===================== 规则：律 / 终律 / 禁律之地 =====================
    static { B.pop().push("rules"); }
    /**
     * First key of the rules section. The two radius scales multiply: at the defaults 1.5 × 1.25 =
     * 1.875 below half health, so an 8-block radius would become 15.
     */
    public static final DoubleValue ALL_RULES_BONUS = B.comment("律：伤害加成比例").defineInRange("allRulesBonus", 0.25, 0.0, 5.0);
    public static final DoubleValue ALL_RULES_RADIUS_SCALE = B.comment("律：规则半径倍率").defineInRange("allRulesRadiusScale", 1.5, 1.0, 4.0);
    public static final DoubleValue ALL_RULES_LOW_HP_SCALE = B.comment("律：半血以下再乘的半径倍率").defineInRange("allRulesLowHpScale", 1.25, 1.0, 4.0);
    /**
     * Counted in ticks: the default 20 is once a second, and the range is 5..200.
     */
    public static final IntValue ALL_RULES_INTERVAL = B.comment("律：被动结算间隔（刻）").defineInRange("allRulesInterval", 20, 5, 200);
    /**
     * The final-law values mirror the all-rules ones with larger defaults. Below half health, the
     * combined radius scale is 2.0 × 1.5 = 3.0.
     */
    public static final DoubleValue FINAL_LAW_BONUS = B.comment("终律：伤害加成比例").defineInRange("finalLawBonus", 0.5, 0.0, 5.0);
    public static final DoubleValue FINAL_LAW_RADIUS_SCALE = B.comment("终律：规则半径倍率").defineInRange("finalLawRadiusScale", 2.0, 1.0, 4.0);
    public static final DoubleValue FINAL_LAW_LOW_HP_SCALE = B.comment("终律：半血以下再乘的半径倍率").defineInRange("finalLawLowHpScale", 1.5, 1.0, 4.0);
    /**
     * A plain string with no validator or range. The default holds the vanilla End dimension id.
     */
    public static final ConfigValue<String> LAWLESS_DIMENSION = B.comment("禁律之地：该维度里规则失效（持终律除外）；留空 = 没有").define("lawlessDimension", "minecraft:the_end");

    // ===================== 规则：十二条单规则 =====================
    public static final DoubleValue RULE_CHAO_WATER_BONUS = B.comment("潮：水中增伤比例").defineInRange("ruleChaoWaterBonus", 0.2, 0.0, 2.0);
    /**
     * Still inside rules, since no push precedes the twelve single-rule keys, so this key is
     * rules.ruleZhiRadius. The same holds for RULE_CHAO_WATER_BONUS just above.
     */
    public static final DoubleValue RULE_ZHI_RADIUS = B.comment("滞：减速半径（格）").defineInRange("ruleZhiRadius", 8.0, 1.0, 32.0);
    public static final DoubleValue RULE_ZHI_SLOW = B.comment("滞：敌人移速与攻速削减比例").defineInRange("ruleZhiSlow", 0.25, 0.0, 0.9);
    public static final DoubleValue RULE_ZHI_SLOWED_BONUS = B.comment("滞：对减速目标增伤比例").defineInRange("ruleZhiSlowedBonus", 0.15, 0.0, 2.0);
    public static final DoubleValue RULE_YAN_MAX_BONUS = B.comment("焰：满亮度时的增伤比例").defineInRange("ruleYanMaxBonus", 0.3, 0.0, 2.0);
    public static final DoubleValue RULE_YAN_FIRE_DAMAGE = B.comment("焰：每击附加火焰伤害").defineInRange("ruleYanFireDamage", 1.0, 0.0, 20.0);
    /**
     * Seconds of burning; 0 is allowed here, while the fire damage beside it may reach 20.
     */
    public static final IntValue RULE_YAN_BURN_SECONDS = B.comment("焰：点燃秒数").defineInRange("ruleYanBurnSeconds", 3, 0, 60);
    public static final DoubleValue RULE_MO_RADIUS = B.comment("默：暴露出声敌人的半径（格）").defineInRange("ruleMoRadius", 16.0, 1.0, 64.0);
    public static final DoubleValue RULE_MO_SNEAK_BONUS = B.comment("默：潜行或隐身时增伤比例").defineInRange("ruleMoSneakBonus", 0.3, 0.0, 2.0);
    /**
     * Ticks per refresh: the default 30 is 1.5 seconds.
     */
    public static final IntValue RULE_ZHONG_JUMP = B.comment("重：跳跃提升每次续的时长（刻）").defineInRange("ruleZhongJump", 30, 10, 200);
    public static final DoubleValue RULE_ZHONG_KNOCKBACK = B.comment("重：击退倍率（1 = 不加）").defineInRange("ruleZhongKnockback", 1.5, 1.0, 5.0);
    /**
     * Measured in seconds, not ticks, unlike allRulesInterval above.
     */
    public static final IntValue RULE_YUN_INTERVAL = B.comment("云：招雨间隔（秒）").defineInRange("ruleYunInterval", 60, 5, 3600);
    public static final DoubleValue RULE_YUN_RAIN_BONUS = B.comment("云：湿身时增伤比例").defineInRange("ruleYunRainBonus", 0.2, 0.0, 2.0);
    public static final DoubleValue RULE_DING_RADIUS = B.comment("钉：方块钉住的半径（格）").defineInRange("ruleDingRadius", 12.0, 1.0, 64.0);
    public static final DoubleValue RULE_DING_PIN_BONUS = B.comment("钉：对已钉住目标增伤比例").defineInRange("ruleDingPinBonus", 0.3, 0.0, 2.0);
    /**
     * Counted in ticks: the default 30 is 1.5 seconds, and the description makes 0 turn pinning
     * off.
     */
    public static final IntValue RULE_DING_PIN_TICKS = B.comment("钉：命中后钉住时长（刻，0 = 关）").defineInRange("ruleDingPinTicks", 30, 0, 200);
    public static final DoubleValue RULE_SHENG_MAX_HP = B.comment("生：最大生命加成比例").defineInRange("ruleShengMaxHp", 0.2, 0.0, 2.0);
    /**
     * Paid per 2 seconds. The default 1.0 gives 0.5 health per second, and below half health the
     * 2.0 multiplier in ruleShengLowHpMult doubles it to 2.0 per 2 seconds.
     */
    public static final DoubleValue RULE_SHENG_REGEN = B.comment("生：每 2 秒回血量").defineInRange("ruleShengRegen", 1.0, 0.0, 20.0);
    public static final DoubleValue RULE_SHENG_LOW_HP_MULT = B.comment("生：半血以下回血倍率").defineInRange("ruleShengLowHpMult", 2.0, 1.0, 10.0);
    public static final DoubleValue RULE_SHENG_RADIUS = B.comment("生：阻止敌对生物生成的半径（格）").defineInRange("ruleShengRadius", 24.0, 1.0, 128.0);
    public static final IntValue RULE_SHENG_RAGE = B.comment("生：击杀后余怒秒数（期间照常刷怪）").defineInRange("ruleShengRage", 10, 0, 600);
    /**
     * The freeze length is in ticks (40 = 2 s), but its cooldown is in seconds (10 s), so the
     * units differ within this rule.
     */
    public static final IntValue RULE_TING_FREEZE = B.comment("停：受击冻结时长（刻）").defineInRange("ruleTingFreeze", 40, 1, 400);
    public static final IntValue RULE_TING_COOLDOWN = B.comment("停：冻结冷却（秒）").defineInRange("ruleTingCooldown", 10, 1, 600);
    public static final DoubleValue RULE_TING_RADIUS = B.comment("停：冻结半径（格）").defineInRange("ruleTingRadius", 8.0, 1.0, 32.0);
    public static final DoubleValue RULE_TING_COUNTER_BONUS = B.comment("停：受伤后 3 秒内反击增伤比例").defineInRange("ruleTingCounterBonus", 0.3, 0.0, 2.0);
    public static final DoubleValue RULE_LUCK_BONUS = B.comment("运：幸运效果等级").defineInRange("ruleLuckBonus", 1.0, 0.0, 5.0);
    public static final DoubleValue RULE_LUCK_CRIT = B.comment("运：暴击概率").defineInRange("ruleLuckCrit", 0.15, 0.0, 1.0);
    public static final DoubleValue RULE_LUCK_CRIT_MULT = B.comment("运：暴击增伤比例").defineInRange("ruleLuckCritMult", 0.5, 0.0, 5.0);
    public static final DoubleValue RULE_LUCK_DROPS = B.comment("运：击杀复制掉落概率").defineInRange("ruleLuckDrops", 0.2, 0.0, 1.0);
    public static final DoubleValue RULE_XI_REACH = B.comment("隙：触及距离加成（格）").defineInRange("ruleXiReach", 1.0, 0.0, 5.0);
    public static final DoubleValue RULE_XI_STEP = B.comment("隙：跨步高度加成（格）").defineInRange("ruleXiStep", 0.5, 0.0, 2.0);
    public static final DoubleValue RULE_XI_MISS = B.comment("隙：近战闪避概率").defineInRange("ruleXiMiss", 0.1, 0.0, 1.0);
    public static final DoubleValue RULE_SU_MOVE = B.comment("速：移速加成比例").defineInRange("ruleSuMove", 0.15, 0.0, 2.0);
    /**
     * The move, attack-speed and mining values are ratios. The debuff and random-tick chances stop
     * at 1.0, and the tick radius spans 1..16 blocks.
     */
    public static final DoubleValue RULE_SU_HASTE = B.comment("速：攻速加成比例").defineInRange("ruleSuHaste", 0.15, 0.0, 2.0);
    public static final DoubleValue RULE_SU_MINE = B.comment("速：挖掘速度加成比例").defineInRange("ruleSuMine", 0.3, 0.0, 5.0);
    public static final DoubleValue RULE_SU_DEBUFF = B.comment("速：负面效果加速流逝比例").defineInRange("ruleSuDebuff", 0.3, 0.0, 1.0);
    public static final DoubleValue RULE_SU_TICK = B.comment("速：周围方块额外随机刻概率").defineInRange("ruleSuTick", 0.05, 0.0, 1.0);
    public static final DoubleValue RULE_SU_RADIUS = B.comment("速：额外随机刻半径（格）").defineInRange("ruleSuRadius", 4.0, 1.0, 16.0);

    // ===================== 规则：两两融合 =====================
    static { B.pop().push("fusion"); }
    /**
     * First key of the fusion section. Each description names the two parent rules, in brackets or
     * joined by a middle dot.
     */
    public static final DoubleValue RULE_XUN_BONUS = B.comment("汛（潮·云）：湿身目标增伤比例").defineInRange("ruleXunBonus", 0.2, 0.0, 2.0);
    public static final DoubleValue RULE_ZHENG_POWER = B.comment("蒸（潮·焰）：蒸汽弹射力度").defineInRange("ruleZhengPower", 1.2, 0.0, 5.0);
    public static final DoubleValue RULE_JIN_RADIUS = B.comment("烬（滞·焰）：灼烧半径（格）").defineInRange("ruleJinRadius", 6.0, 1.0, 32.0);
    public static final DoubleValue RULE_JIN_DAMAGE = B.comment("烬（滞·焰）：每次灼烧伤害").defineInRange("ruleJinDamage", 1.0, 0.0, 20.0);
    public static final IntValue RULE_ZH_TICKS = B.comment("止（滞·停）：停时时长（刻）").defineInRange("ruleZhTicks", 100, 1, 1200);
    public static final DoubleValue RULE_ZH_STOP_BONUS = B.comment("止（滞·停）：对被停住目标增伤比例").defineInRange("ruleZhStopBonus", 0.3, 0.0, 2.0);
    /**
     * Range 0..15, the vanilla block light range.
     */
    public static final IntValue RULE_ZHAO_LIGHT = B.comment("照（焰·默）：随身光源等级").defineInRange("ruleZhaoLight", 12, 0, 15);
    public static final DoubleValue RULE_ZHAO_BURN_MULT = B.comment("照（焰·默）：对着火目标伤害倍率").defineInRange("ruleZhaoBurnMult", 1.5, 1.0, 5.0);
    /**
     * The description doubles this chance in a thunderstorm, so 0.15 becomes 0.30.
     */
    public static final DoubleValue RULE_LEI_CHANCE = B.comment("雷（焰·云）：湿身出手引雷概率（雷暴翻倍）").defineInRange("ruleLeiChance", 0.15, 0.0, 1.0);
    public static final DoubleValue RULE_LEI_DAMAGE = B.comment("雷（焰·云）：引雷伤害").defineInRange("ruleLeiDamage", 5.0, 0.0, 40.0);
    public static final DoubleValue RULE_BAO_DAMAGE = B.comment("雹（重·云）：雨中每 10 刻伤害").defineInRange("ruleBaoDamage", 1.0, 0.0, 20.0);
    public static final DoubleValue RULE_YUN_IMPACT = B.comment("陨（焰·重）：落地冲击伤害").defineInRange("ruleYunImpact", 4.0, 0.0, 40.0);
    public static final DoubleValue FUSION_DEBUFF_RADIUS = B.comment("融合负面效果的半径（格）").defineInRange("fusionDebuffRadius", 10.0, 1.0, 32.0);
    public static final IntValue FUSION_DEBUFF_SECONDS = B.comment("融合负面效果的时长（秒）").defineInRange("fusionDebuffSeconds", 3, 1, 60);
    public static final DoubleValue FUSION_FROST_BONUS = B.comment("潮·停：对重度减速目标增伤比例").defineInRange("fusionFrostBonus", 0.2, 0.0, 2.0);
    public static final DoubleValue FUSION_BOG_BONUS = B.comment("潮·滞：对重度减速目标增伤比例").defineInRange("fusionBogBonus", 0.2, 0.0, 2.0);
    public static final DoubleValue FUSION_MIST_BONUS = B.comment("滞·云：对失明目标增伤比例").defineInRange("fusionMistBonus", 0.2, 0.0, 2.0);
    public static final DoubleValue FUSION_GATE_BONUS = B.comment("滞·钉：对被压住目标增伤比例").defineInRange("fusionGateBonus", 0.25, 0.0, 2.0);
    public static final DoubleValue FUSION_CAGE_BONUS = B.comment("滞·生：对虚弱目标增伤比例").defineInRange("fusionCageBonus", 0.2, 0.0, 2.0);
    public static final DoubleValue FUSION_HANG_BONUS = B.comment("滞·重：对悬空目标增伤比例").defineInRange("fusionHangBonus", 0.25, 0.0, 2.0);
    public static final DoubleValue FUSION_FIX_BONUS = B.comment("重·停：对悬空目标增伤比例").defineInRange("fusionFixBonus", 0.25, 0.0, 2.0);
    public static final DoubleValue FUSION_FUEL_BONUS = B.comment("焰·生：对着火目标增伤比例").defineInRange("fusionFuelBonus", 0.2, 0.0, 2.0);
    public static final DoubleValue FUSION_FREEZE_BONUS = B.comment("潮·钉：对冻住目标增伤比例").defineInRange("fusionFreezeBonus", 0.25, 0.0, 2.0);
    public static final DoubleValue FUSION_RUN_CRIT = B.comment("运·云：雨中暴击概率提升比例").defineInRange("fusionRunCrit", 0.5, 0.0, 5.0);
    public static final DoubleValue FUSION_RUN_DROPS = B.comment("运·云：雨中额外复制掉落概率").defineInRange("fusionRunDrops", 0.1, 0.0, 1.0);
    /**
     * At 0.1 per point over, the 0.5 cap in fusionPinMax is reached after 5 points of excess
     * attack speed.
     */
    public static final DoubleValue FUSION_PIN_PER_HASTE = B.comment("运·速：每点超出的攻速提升暴击比例").defineInRange("fusionPinPerHaste", 0.1, 0.0, 1.0);
    public static final DoubleValue FUSION_PIN_MAX = B.comment("运·速：暴击提升上限").defineInRange("fusionPinMax", 0.5, 0.0, 5.0);
    public static final DoubleValue FUSION_QIAO_CRIT = B.comment("运·隙：暴击倍率加成").defineInRange("fusionQiaoCrit", 0.25, 0.0, 5.0);
    public static final DoubleValue FUSION_QIE_MULT = B.comment("运·默：静音偷袭增伤比例").defineInRange("fusionQieMult", 0.3, 0.0, 5.0);
    public static final IntValue FUSION_BAO_BURN = B.comment("运·焰：暴击点燃秒数").defineInRange("fusionBaoBurn", 4, 0, 60);
    public static final DoubleValue FUSION_BAO_DAMAGE = B.comment("运·焰：暴击附加伤害").defineInRange("fusionBaoDamage", 2.0, 0.0, 20.0);
    public static final DoubleValue FUSION_YU_WATER_DROPS = B.comment("运·潮：水中击杀额外复制掉落概率").defineInRange("fusionYuWaterDrops", 0.2, 0.0, 1.0);
    public static final IntValue FUSION_YU_GOOD = B.comment("运·潮：每次钓鱼额外好货数").defineInRange("fusionYuGood", 1, 0, 8);
    public static final DoubleValue FUSION_SHANG_CHANCE = B.comment("运·生：掉落目标最值钱装备的概率").defineInRange("fusionShangChance", 0.1, 0.0, 1.0);
    public static final DoubleValue FUSION_DAI_CHANCE = B.comment("运·滞：免疫敌人直接攻击的概率").defineInRange("fusionDaiChance", 0.1, 0.0, 1.0);
    public static final DoubleValue FUSION_DAI_SLOWED = B.comment("运·滞：攻击者被减速时的概率倍率").defineInRange("fusionDaiSlowed", 2.0, 1.0, 10.0);
    public static final DoubleValue FUSION_GUA_CHANCE = B.comment("运·停：削减伤害的概率").defineInRange("fusionGuaChance", 0.25, 0.0, 1.0);
    /**
     * The lower bound is 0.05 rather than 0, so the configured share of damage kept can never be
     * zero.
     */
    public static final DoubleValue FUSION_GUA_MULT = B.comment("运·停：削减后保留的伤害比例").defineInRange("fusionGuaMult", 0.5, 0.05, 1.0);
    /**
     * At 0.5 per block fallen, the 10.0 cap in fusionZhenMax is reached after a 20-block fall.
     */
    public static final DoubleValue FUSION_ZHEN_DAMAGE = B.comment("运·重：每格下落的震荡伤害").defineInRange("fusionZhenDamage", 0.5, 0.0, 10.0);
    public static final DoubleValue FUSION_ZHEN_MAX = B.comment("运·重：震荡伤害上限").defineInRange("fusionZhenMax", 10.0, 0.0, 100.0);
    public static final DoubleValue FUSION_ZHEN_PUSH = B.comment("运·重：震荡推开力度").defineInRange("fusionZhenPush", 0.8, 0.0, 5.0);
    public static final DoubleValue FUSION_ZHEN_RADIUS = B.comment("运·重：震荡半径（格）").defineInRange("fusionZhenRadius", 5.0, 1.0, 32.0);
    public static final IntValue FUSION_SUO_COOLDOWN = B.comment("运·钉：取宝冷却（秒）").defineInRange("fusionSuoCooldown", 60, 0, 3600);
    public static final DoubleValue FUSION_ZONG_KEEP = B.comment("速·重：落地保留的空中水平速度比例").defineInRange("fusionZongKeep", 0.6, 0.0, 1.0);
    public static final IntValue FUSION_ZONG_JUMP = B.comment("速·重：跳跃提升等级（0 = 关）").defineInRange("fusionZongJump", 2, 0, 5);
    public static final DoubleValue FUSION_DU_PUSH = B.comment("隙·潮：水中每次推进").defineInRange("fusionDuPush", 0.05, 0.0, 1.0);
    /**
     * The minimum of 0.05 keeps the cap above zero. With a push of 0.05 and a max of 0.6, reaching
     * the cap from rest takes 12 pushes if pushes add linearly.
     */
    public static final DoubleValue FUSION_DU_MAX = B.comment("隙·潮：水中水平速度上限").defineInRange("fusionDuMax", 0.6, 0.05, 3.0);
    public static final DoubleValue FUSION_HUA_PULL = B.comment("隙·滞：陷在蛛网等方块里时的速度保底倍率").defineInRange("fusionHuaPull", 1.5, 0.0, 5.0);
    public static final DoubleValue FUSION_LIAO_SPREAD = B.comment("隙·焰：每秒引火概率").defineInRange("fusionLiaoSpread", 0.2, 0.0, 1.0);
    public static final DoubleValue FUSION_LIAO_RADIUS = B.comment("隙·焰：引火半径（格）").defineInRange("fusionLiaoRadius", 3.0, 1.0, 16.0);
    public static final DoubleValue FUSION_FENG_PUSH = B.comment("隙·默：撞墙侧滑力度").defineInRange("fusionFengPush", 0.3, 0.0, 2.0);
    public static final DoubleValue FUSION_CHUAN_SLIP = B.comment("隙·钉：撞墙侧滑力度").defineInRange("fusionChuanSlip", 0.4, 0.0, 2.0);
    public static final DoubleValue FUSION_DIAN_RADIUS = B.comment("隙·重：找安全落点的半径（格）").defineInRange("fusionDianRadius", 3.0, 1.0, 8.0);
    /**
     * The step has a floor of 0.02. With radius 3 and step 0.3, ten steps cover the radius.
     */
    public static final DoubleValue FUSION_DIAN_STEP = B.comment("隙·重：每次偏移的步长").defineInRange("fusionDianStep", 0.3, 0.02, 2.0);
    public static final DoubleValue FUSION_YAN_RADIUS = B.comment("隙·云：雨中暴露敌人的半径（格）").defineInRange("fusionYanRadius", 12.0, 1.0, 64.0);
    public static final DoubleValue FUSION_SHAN_DISTANCE = B.comment("隙·停：受击闪避的距离（格）").defineInRange("fusionShanDistance", 4.0, 1.0, 16.0);
    public static final DoubleValue FUSION_BU_MAX = B.comment("隙·速：地面水平速度上限").defineInRange("fusionBuMax", 0.4, 0.05, 3.0);
    /**
     * At 0.03 per push and a cap of 0.4, it takes about 14 pushes from a standstill to reach the
     * cap if pushes add up.
     */
    public static final DoubleValue FUSION_BU_PUSH = B.comment("隙·速：每次推进").defineInRange("fusionBuPush", 0.03, 0.0, 1.0);
    public static final DoubleValue FUSION_GE_SCALE = B.comment("隙·生：「生」的半径倍率").defineInRange("fusionGeScale", 1.5, 1.0, 4.0);
    public static final DoubleValue FUSION_LIU_SWIM = B.comment("速·潮：水中移速加成比例").defineInRange("fusionLiuSwim", 0.3, 0.0, 2.0);
    public static final DoubleValue FUSION_LIU_FLOW = B.comment("速·潮：顺水流推动力度").defineInRange("fusionLiuFlow", 0.05, 0.0, 1.0);
    public static final IntValue FUSION_CHA_MAX = B.comment("速·滞：施加减速等级上限").defineInRange("fusionChaMax", 3, 1, 10);
    public static final DoubleValue FUSION_CHA_RADIUS = B.comment("速·滞：减速半径（格）").defineInRange("fusionChaRadius", 6.0, 1.0, 32.0);
    public static final DoubleValue FUSION_CHI_RADIUS = B.comment("速·焰：灼烧半径（格）").defineInRange("fusionChiRadius", 4.0, 1.0, 16.0);
    public static final DoubleValue FUSION_CHI_DAMAGE = B.comment("速·焰：对着火敌人的伤害").defineInRange("fusionChiDamage", 1.0, 0.0, 20.0);
    public static final DoubleValue FUSION_CHI_SPREAD = B.comment("速·焰：每秒引火概率").defineInRange("fusionChiSpread", 0.2, 0.0, 1.0);
    public static final DoubleValue FUSION_QIAN_SNEAK = B.comment("速·默：潜行移速加成比例").defineInRange("fusionQianSneak", 0.3, 0.0, 2.0);
    public static final DoubleValue FUSION_ZHOU_MOVE = B.comment("速·云：雨中移速加成比例").defineInRange("fusionZhouMove", 0.15, 0.0, 2.0);
    public static final DoubleValue FUSION_ZHOU_STORM = B.comment("速·云：雷暴时的倍率").defineInRange("fusionZhouStorm", 1.5, 1.0, 5.0);
    public static final IntValue FUSION_DUAN_PER_PASS = B.comment("速·钉：每次结算最多冶炼件数").defineInRange("fusionDuanPerPass", 2, 1, 64);
    public static final DoubleValue FUSION_DUAN_RADIUS = B.comment("速·钉：熔炉搜索半径（格）").defineInRange("fusionDuanRadius", 6.0, 1.0, 16.0);
    /**
     * Two items per pass and eight per fuel mean one fuel covers four passes at the defaults.
     */
    public static final IntValue FUSION_DUAN_PER_FUEL = B.comment("速·钉：每个燃料冶炼件数").defineInRange("fusionDuanPerFuel", 8, 1, 64);
    /**
     * Ticks of growth added per pass; the maximum 24000 is twenty minutes of game time.
     */
    public static final IntValue FUSION_FAN_SPEED = B.comment("速·生：每次结算推进的成长刻数").defineInRange("fusionFanSpeed", 200, 0, 24000);
    public static final DoubleValue FUSION_FAN_RADIUS = B.comment("速·生：催熟动物的半径（格）").defineInRange("fusionFanRadius", 8.0, 1.0, 32.0);
    public static final DoubleValue FUSION_XU_MOVE = B.comment("速·停：冻结期间移速加成比例").defineInRange("fusionXuMove", 0.2, 0.0, 2.0);
    /**
     * Ticks added per extension, 0..200; 0 adds nothing.
     */
    public static final IntValue FUSION_XU_EXTEND = B.comment("速·停：冻结期间每次延长增益的刻数").defineInRange("fusionXuExtend", 10, 0, 200);

    // ===================== 规则：复合（合一） =====================
    static { B.pop().push("composite"); }
    /**
     * First key of the composite section, which is popped just before the spec is built.
     */
    public static final DoubleValue COMP_FENGYU_SPEED = B.comment("风雨：雨中移速与攻速加成比例（召唤物同享）").defineInRange("compFengyuSpeed", 0.2, 0.0, 2.0);
    public static final DoubleValue COMP_FENGYU_GIFT = B.comment("风雨：雨中额外掉落/多钓一件的概率").defineInRange("compFengyuGift", 0.25, 0.0, 1.0);
    public static final DoubleValue COMP_FENGYU_GLOW = B.comment("风雨：敌人发光半径（格）").defineInRange("compFengyuGlow", 24.0, 1.0, 64.0);
    public static final DoubleValue COMP_SHUANGTIAN_CHILL = B.comment("霜天：每秒寒气伤害").defineInRange("compShuangtianChill", 1.0, 0.0, 20.0);
    public static final DoubleValue COMP_SHUANGTIAN_SLOW = B.comment("霜天：按目标损失生命的最大减速比例").defineInRange("compShuangtianSlow", 0.5, 0.0, 1.0);
    public static final DoubleValue COMP_SHUANGTIAN_FREEZE_RADIUS = B.comment("霜天：积累寒气的半径（格）").defineInRange("compShuangtianFreezeRadius", 10.0, 1.0, 32.0);
    public static final DoubleValue COMP_SHUANGTIAN_FREEZE_NEAR = B.comment("霜天：近身加速积累的距离（格）").defineInRange("compShuangtianFreezeNear", 4.0, 0.0, 16.0);
    /**
     * Ten stacks are needed. At 1 per pass that takes 10 passes, and at the near gain of 2 only 5.
     * Decay of 1 per pass outside the range means 10 passes to clear a full stack. The freeze
     * lasts 60 ticks (3 s).
     */
    public static final IntValue COMP_SHUANGTIAN_FREEZE_STACKS = B.comment("霜天：冰封所需寒气层数").defineInRange("compShuangtianFreezeStacks", 10, 1, 100);
    public static final IntValue COMP_SHUANGTIAN_FREEZE_GAIN = B.comment("霜天：每次结算积累的层数").defineInRange("compShuangtianFreezeGain", 1, 0, 20);
    public static final IntValue COMP_SHUANGTIAN_FREEZE_NEAR_GAIN = B.comment("霜天：近身时每次积累的层数").defineInRange("compShuangtianFreezeNearGain", 2, 0, 20);
    public static final IntValue COMP_SHUANGTIAN_FREEZE_DECAY = B.comment("霜天：离开范围后每次衰减的层数").defineInRange("compShuangtianFreezeDecay", 1, 0, 20);
    public static final IntValue COMP_SHUANGTIAN_FREEZE_DURATION = B.comment("霜天：冰封时长（刻）").defineInRange("compShuangtianFreezeDuration", 60, 1, 1200);
    /**
     * A multiplier on damage taken, 0..10; values below 1 are accepted too.
     */
    public static final DoubleValue COMP_SHUANGTIAN_FREEZE_DAMAGE_MULT = B.comment("霜天：冰封目标受到的伤害倍率").defineInRange("compShuangtianFreezeDamageMult", 1.5, 0.0, 10.0);
    public static final DoubleValue COMP_WUHEN_SPEED = B.comment("无痕：移速加成比例").defineInRange("compWuhenSpeed", 0.15, 0.0, 2.0);
    public static final DoubleValue COMP_WUHEN_KILL = B.comment("无痕：击杀后 3 秒的移速加成比例").defineInRange("compWuhenKill", 0.3, 0.0, 2.0);
    public static final DoubleValue COMP_WUHEN_NOTICE = B.comment("无痕：敌人追踪范围保留比例（越小越难被发现）").defineInRange("compWuhenNotice", 0.5, 0.0, 1.0);
    /**
     * At 0.1 per 100 max health, the 0.5 cap in compZhanzuiHpCap is reached at 500 max health.
     */
    public static final DoubleValue COMP_ZHANZUI_HP_BONUS = B.comment("斩罪：目标每 100 最大生命的增伤比例").defineInRange("compZhanzuiHpBonus", 0.1, 0.0, 2.0);
    public static final DoubleValue COMP_ZHANZUI_HP_CAP = B.comment("斩罪：按生命增伤的上限").defineInRange("compZhanzuiHpCap", 0.5, 0.0, 5.0);
    public static final DoubleValue COMP_ZHANZUI_ARMOR_PIERCE = B.comment("斩罪：每点目标护甲的附加伤害").defineInRange("compZhanzuiArmorPierce", 0.25, 0.0, 5.0);
    public static final DoubleValue COMP_ZHANZUI_CRIT_PLUS = B.comment("斩罪：必定暴击时额外的暴击倍率").defineInRange("compZhanzuiCritPlus", 0.5, 0.0, 5.0);
    /**
     * Counted in ticks: the minimum is 20 (1 s) and the default 200 (10 s). The slash deals 10% of
     * max health capped at 20, so any target above 200 max health takes the capped 20.
     */
    public static final IntValue COMP_ZHANZUI_SLASH_COOLDOWN = B.comment("斩罪：斩击冷却（刻）").defineInRange("compZhanzuiSlashCooldown", 200, 20, 12000);
    public static final DoubleValue COMP_ZHANZUI_SLASH_RADIUS = B.comment("斩罪：斩击半径（格）").defineInRange("compZhanzuiSlashRadius", 8.0, 1.0, 32.0);
    public static final DoubleValue COMP_ZHANZUI_SLASH_PCT = B.comment("斩罪：斩击造成目标最大生命的比例").defineInRange("compZhanzuiSlashPct", 0.1, 0.0, 1.0);
    public static final DoubleValue COMP_ZHANZUI_SLASH_CAP = B.comment("斩罪：斩击伤害上限").defineInRange("compZhanzuiSlashCap", 20.0, 0.0, 200.0);
    public static final DoubleValue COMP_SHANYUE_DEBUFF_CUT = B.comment("山岳：负面效果加速流逝比例").defineInRange("compShanyueDebuffCut", 0.5, 0.0, 1.0);
    /**
     * A fraction of max health: for a 20-health player the cap is 0.35×20 = 7 per hit.
     */
    public static final DoubleValue COMP_SHANYUE_DAMAGE_CAP = B.comment("山岳：单次伤害上限（最大生命比例）").defineInRange("compShanyueDamageCap", 0.35, 0.0, 1.0);
    /**
     * 5 stacks × 0.05 = 0.25 total reduction at the defaults.
     */
    public static final IntValue COMP_SHANYUE_KILL_STACKS = B.comment("山岳：击杀层数上限").defineInRange("compShanyueKillStacks", 5, 0, 20);
    public static final DoubleValue COMP_SHANYUE_KILL_REDUCE = B.comment("山岳：每层减伤比例").defineInRange("compShanyueKillReduce", 0.05, 0.0, 0.9);
    public static final DoubleValue COMP_SHANYUE_LAST_STAND = B.comment("山岳：致命一击后保留的生命").defineInRange("compShanyueLastStand", 1.0, 0.0, 20.0);
    /**
     * The cooldown is 1200 ticks (60 s), and the immunity after a save is 40 ticks (2 s).
     */
    public static final IntValue COMP_SHANYUE_COOLDOWN = B.comment("山岳：保底冷却（刻）").defineInRange("compShanyueCooldown", 1200, 0, 72000);
    public static final IntValue COMP_SHANYUE_IMMUNITY = B.comment("山岳：保底后的无敌时间（刻）").defineInRange("compShanyueImmunity", 40, 0, 200);
    public static final DoubleValue COMP_YOUYU_RADIUS = B.comment("幽域：半径（格）").defineInRange("compYouyuRadius", 10.0, 1.0, 32.0);
    public static final DoubleValue COMP_YOUYU_SLOW = B.comment("幽域：敌人移速与攻速削减比例").defineInRange("compYouyuSlow", 0.3, 0.0, 1.0);
    /**
     * The fraction of speed that non-allied projectiles keep; 0.5 halves it.
     */
    public static final DoubleValue COMP_YOUYU_PROJ_SLOW = B.comment("幽域：非友方投射物保留的速度比例").defineInRange("compYouyuProjSlow", 0.5, 0.0, 1.0);
    public static final DoubleValue COMP_YOUYU_DARK_BONUS = B.comment("幽域：亮度不高于 7 时增伤比例").defineInRange("compYouyuDarkBonus", 0.25, 0.0, 2.0);
    public static final DoubleValue COMP_YOUYU_ALLY_ATTACK = B.comment("幽域：友方攻击加成比例").defineInRange("compYouyuAllyAttack", 0.2, 0.0, 2.0);
    public static final DoubleValue COMP_YOUYU_ALLY_ARMOR = B.comment("幽域：友方护甲加成").defineInRange("compYouyuAllyArmor", 4.0, 0.0, 30.0);
    static { B.pop(); }

    /**
     * Built after the last pop closes the composite section, so every value above belongs to this
     * spec. B.build() only sees values defined before it runs, so new keys must go above this
     * line. The static handles read from this spec once Forge has loaded it as a server config.
     */
    public static final ForgeConfigSpec SPEC = B.build();
}
