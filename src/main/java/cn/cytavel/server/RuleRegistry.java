/*
 * Builds a fixed catalogue of rules once, in a static initializer, and then answers lookups
 * against it. The private helpers are only called from that block, so nothing is added after the
 * class loads. single() fills both the rule map and the required list. composite() fills the
 * composite map and also adds a rule entry tagged 复合. fusion() stores each pair under an
 * order-free key, so 律 and 终律, which are put in directly, appear only among the rules. Because the
 * rule map keeps insertion order, the order of calls in the static block is the order all()
 * returns.
 */
package cn.cytavel.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 规则目录：12 条单规则、6 条复合规则、「律」与「终律」，以及 12 条单规则两两配成的 66 个融合。
 * 只存数据，效果的结算在 {@link Rules} 里按规则对（fused(a, b)）判定。
 */
public final class RuleRegistry {

    /** 一条规则：id、显示名、所属体系、效果说明 */
    public record Rule(String id, String name, String system, String desc) {
    }

    /** 复合规则：成员规则全部解锁后自动熔成；desc 为顶点效果 */
    public record Composite(String id, String name, String desc, List<String> members) {
    }

    /** 融合：两条单规则同时生效时长出的效果（不分先后） */
    public record Fusion(String a, String b, String name, String desc) {
    }

    /**
     * Holds 20 entries in insertion order: the 12 singles, then the 6 composites added by
     * composite(), then 律 and 终律. all() exposes this order as the panel order.
     */
    private static final Map<String, Rule> RULES = new LinkedHashMap<>();
    /**
     * Only single() appends here, so this holds exactly the 12 single ids in registration order.
     * Composites, 律 and 终律 never enter it.
     */
    private static final List<String> REQUIRED = new ArrayList<>();
    /**
     * Each composite is listed here and also under the same id in RULES. isComposite() tells the
     * two kinds apart by checking this map.
     */
    private static final Map<String, Composite> COMPOSITES = new LinkedHashMap<>();
    /**
     * Keyed by key(a, b), so there is one entry per unordered pair. A second put for the same
     * pair, in either order, replaces the earlier one. The block below registers 66 entries, one
     * for every pair of the 12 singles.
     */
    private static final Map<String, Fusion> FUSIONS = new LinkedHashMap<>();

    static {
        // ===== 12 条单规则 =====
        single("rule_chao",  "潮", "水域", "水中呼吸、夜视、海豚加速，岩浆里不下沉；在水中出手加伤");
        single("rule_zhi",   "滞", "迟滞", "周围敌人移速与攻速被拖慢；打被减速的目标加伤");
        single("rule_yan",   "焰", "火焰", "免疫火与岩浆；出手附带火焰伤害并点燃，所在处越亮伤害越高");
        single("rule_mo",    "默", "无声", "你不发出声音，周围乱动的敌人发光；潜行或隐身时出手加伤");
        single("rule_zhong", "重", "重力", "跳跃提升、身边掉落物慢落；免疫摔落与撞墙，出手额外击退");
        single("rule_yun",   "云", "天气", "露天时定时招来降雨；身上湿时出手加伤");
        single("rule_ding",  "钉", "方块", "范围内爆炸不毁方块、方块不下落；出手钉住目标，打被钉住的加伤");
        single("rule_sheng", "生", "生灵", "最大生命提升、定时回血（半血以下加倍）；范围内不刷敌怪（刚杀过怪时除外）");
        single("rule_ting",  "停", "时停", "受击时冻住周围敌人、投射物与掉落物（有冷却）；受击后反击加伤");
        single("rule_luck",  "运", "气运", "幸运；出手有几率暴击，击杀有几率多掉一份");
        single("rule_xi",    "隙", "身法", "触及距离与抬脚高度增加；近战有几率闪避");
        single("rule_su",    "速", "迅疾", "移速、攻速、挖掘加快；周围方块生长加速，负面效果更快消退");

        // ===== 6 条复合规则（各 4 条成员，desc 为顶点效果） =====
        composite("rule_c_fengyu", "风雨", "招来降雨、踏水而行；雨中你与召唤物移速攻速提升、敌人发光，击杀与垂钓多得",
                "rule_chao", "rule_yun", "rule_luck", "rule_su");
        composite("rule_c_shuangtian", "霜天", "霜冰铺路、熄灭周围的火；近身敌人受寒减速掉血，寒气积满即冰封，冰封者受伤加重",
                "rule_chao", "rule_zhi", "rule_yun", "rule_ting");
        composite("rule_c_wuhen", "无痕", "移速提升（潜行、刚击杀时再叠）；敌人追踪范围缩短，打未察觉你的目标视为暴击",
                "rule_mo", "rule_sheng", "rule_xi", "rule_su");
        composite("rule_c_zhanzui", "斩罪", "按目标最大生命加伤并穿透护甲，近战必定暴击、无视无敌帧；定时斩向范围内最残的敌人",
                "rule_yan", "rule_ding", "rule_luck", "rule_xi");
        composite("rule_c_shanyue", "山岳", "免疫击退与飘浮、负面效果缩短；单次伤害封顶，击杀叠层减伤，致命一击保底（有冷却）",
                "rule_zhong", "rule_ding", "rule_sheng", "rule_su");
        composite("rule_c_youyu", "幽域", "范围内敌人失明发光、移速攻速下降，敌方投射物变慢；友方增攻增甲，身处暗处加伤",
                "rule_zhi", "rule_mo", "rule_sheng", "rule_ting");

        // ===== 律与终律 =====
        RULES.put("rule_lu", new Rule("rule_lu", "律", "规则律",
                "全部单规则与融合常驻生效（数值满阶）；伤害提升、影响半径放大，半血以下再放大"));
        // Like 律 just above, 终律 goes straight into RULES rather than through single(). It
        // therefore stays out of requiredIds() and has no composite or fusion entry, so fusionOf()
        // returns null for it.
        RULES.put("rule_zhonglv", new Rule("rule_zhonglv", "终律", "规则律",
                "内含「律」与全部复合规则（连顶点效果）；规则槽位 +2，禁律之地照旧生效"));

        // ===== 融合：潮 滞 焰 默 重 云 钉 生 停 之间的 36 个 =====
        fusion("rule_chao", "rule_zhi", "沼", "站得住水面，水里的敌人被黏住；打被减速的目标加伤");
        fusion("rule_chao", "rule_yan", "蒸", "身上湿时潜行 ⇒ 蒸汽把你弹射出去；周围敌人减速");
        fusion("rule_chao", "rule_mo", "深", "在水下隐身且无声；周围敌人失明");
        fusion("rule_chao", "rule_zhong", "浮", "在水里自动浮向水面；周围敌人飘浮");
        fusion("rule_chao", "rule_yun", "汛", "身上湿时出手加伤");
        fusion("rule_chao", "rule_ding", "凝", "脚下水面结霜冰、水里的敌人被定身，岩浆表面能走；打被定住的目标加伤");
        fusion("rule_chao", "rule_sheng", "泽", "人在水中时水向四周蔓延；周围敌人中毒");
        fusion("rule_chao", "rule_ting", "冻", "脚下水面结霜冰，周围敌人受寒减速；打被减速的目标加伤");
        fusion("rule_zhi", "rule_yan", "烬", "周围敌人持续灼烧并被拖慢");
        fusion("rule_zhi", "rule_mo", "暮", "周围敌人陷入虚弱");
        fusion("rule_zhi", "rule_zhong", "悬", "周围敌人与掉落物吊在半空，你下落变缓；打悬空目标加伤");
        fusion("rule_zhi", "rule_yun", "霭", "雨中迷雾笼罩周围敌人（失明 + 减速）；打失明目标加伤");
        fusion("rule_zhi", "rule_ding", "闸", "站定不动时压住周围敌人，一动就松；打被压住的目标加伤");
        fusion("rule_zhi", "rule_sheng", "牢", "新生的敌人被捆住（虚弱 + 减速）；打虚弱目标加伤");
        fusion("rule_zhi", "rule_ting", "止", "受击时停住周围敌人与投射物；打被减速的目标加伤");
        fusion("rule_yan", "rule_mo", "照", "随身带光、免疫火焰，着火时获得力量；打着火目标加伤");
        fusion("rule_yan", "rule_zhong", "陨", "从高处落地砸伤周围敌人并燃起火圈，免摔落");
        fusion("rule_yan", "rule_yun", "雷", "身上湿时出手有几率引雷（雷暴时翻倍）");
        fusion("rule_yan", "rule_ding", "炉", "清掉周围的火，站在火里回血；近身敌人着火");
        fusion("rule_yan", "rule_sheng", "薪", "新生的敌人自带火焰；打着火目标加伤");
        fusion("rule_yan", "rule_ting", "灭", "熄灭周围的火；周围敌人重度减速");
        fusion("rule_mo", "rule_zhong", "羽", "落地无声，坠落距离被压住；周围敌人飘浮");
        fusion("rule_mo", "rule_yun", "空", "雨中无声；周围敌人失明");
        fusion("rule_mo", "rule_ding", "寂", "附近盯上你的敌人忘了你");
        fusion("rule_mo", "rule_sheng", "隐", "看不见你的敌人丢失你的目标");
        fusion("rule_mo", "rule_ting", "静", "你与周围生物的声音都被抽走；周围敌人失明");
        fusion("rule_zhong", "rule_yun", "雹", "雨中周围敌人持续挨冰雹");
        fusion("rule_zhong", "rule_ding", "垒", "从高处落地把周围敌人震飞，免摔落");
        fusion("rule_zhong", "rule_sheng", "田", "击杀处长出一株植物；周围敌人中毒");
        fusion("rule_zhong", "rule_ting", "定", "周围掉落物失重悬停；打悬空目标加伤");
        fusion("rule_yun", "rule_ding", "屋", "雨中附近着火的生物火不灭；周围敌人减速");
        fusion("rule_yun", "rule_sheng", "霖", "雨中周围长草开花，雨天「生」不再拦怪；周围敌人减速");
        fusion("rule_yun", "rule_ting", "晴", "露天时把雨停掉；周围敌人着火");
        fusion("rule_ding", "rule_sheng", "城", "方块钉住、不刷怪的领域合一；周围敌人深度虚弱");
        fusion("rule_ding", "rule_ting", "固", "定时清掉周围的火；周围敌人重度减速");
        fusion("rule_sheng", "rule_ting", "哑", "附近作物停止生长（带「律」时豁免）；周围敌人短暂失明");

        // ===== 融合：运 =====
        fusion("rule_luck", "rule_chao", "渔", "水中击杀多掉一份，钓鱼额外钓上好东西");
        fusion("rule_luck", "rule_zhi", "怠", "有几率免疫敌人的直接攻击，攻击者被减速时几率更高");
        fusion("rule_luck", "rule_yan", "爆", "暴击时点燃目标并追加伤害");
        fusion("rule_luck", "rule_mo", "窃", "无声且目标未察觉你时出手加伤");
        fusion("rule_luck", "rule_zhong", "震", "高处落地震荡，按下落距离伤害并推开周围敌人，免摔落");
        fusion("rule_luck", "rule_yun", "润", "雨中暴击率与多掉几率提升");
        fusion("rule_luck", "rule_ding", "锁", "打开带战利品的箱子，顺手取走其中最值钱的一件（有冷却）");
        fusion("rule_luck", "rule_sheng", "赏", "击杀有几率掉落目标身上最值钱的装备");
        fusion("rule_luck", "rule_ting", "卦", "受击有几率削减伤害");
        fusion("rule_luck", "rule_xi", "巧", "暴击倍率提升；近战无视目标的无敌帧");
        fusion("rule_luck", "rule_su", "频", "攻速越快，暴击率越高");

        // ===== 融合：隙 =====
        fusion("rule_xi", "rule_chao", "渡", "水中顺着视线向前推进");
        fusion("rule_xi", "rule_zhi", "滑", "减速与冰冻被甩掉，蛛网、莓丛里也走得动");
        fusion("rule_xi", "rule_yan", "燎", "贴身的火自动熄灭，周围的火被引着蔓延");
        fusion("rule_xi", "rule_mo", "缝", "无声时撞墙会向侧面滑开");
        fusion("rule_xi", "rule_zhong", "垫", "坠落时落点危险，自动偏向附近的安全落点");
        fusion("rule_xi", "rule_yun", "檐", "雨中获得夜视，周围乱动的敌人发光");
        fusion("rule_xi", "rule_ding", "穿", "卡进方块时挪到身边安全处、不受窒息；撞墙向侧面滑开");
        fusion("rule_xi", "rule_sheng", "隔", "「生」拦怪的范围扩大");
        fusion("rule_xi", "rule_ting", "闪", "受击时沿视线向前闪一步");
        fusion("rule_xi", "rule_su", "步", "在地面行走时步子被推快（有上限）");

        // ===== 融合：速 =====
        fusion("rule_su", "rule_chao", "流", "水中游速提升，并借水流推进");
        fusion("rule_su", "rule_zhi", "刹", "移动越快，周围敌人减速越重");
        fusion("rule_su", "rule_yan", "炽", "周围着火的敌人持续受灼，火势加速蔓延");
        fusion("rule_su", "rule_mo", "潜", "潜行移速提升");
        fusion("rule_su", "rule_zhong", "纵", "跳跃提升，落地保留空中的水平速度");
        fusion("rule_su", "rule_yun", "骤", "雨中移速提升（雷暴时更快）");
        fusion("rule_su", "rule_ding", "锻", "周围熔炉直接炼好（每次有数量上限）");
        fusion("rule_su", "rule_sheng", "繁", "周围动物长大与繁殖冷却加快");
        fusion("rule_su", "rule_ting", "续", "冻结或停时期间移速提升，身上增益延长");
    }

    /**
     * The class has only static members, so no instance is ever made.
     */
    private RuleRegistry() {}

    /**
     * Writes to both collections, so the call order fixes both the panel order and the order of
     * requiredIds().
     */
    private static void single(String id, String name, String system, String desc) {
        RULES.put(id, new Rule(id, name, system, desc));
        REQUIRED.add(id);
    }

    /**
     * List.of copies the varargs into an immutable list and throws on a null member. Member ids
     * are not checked against RULES. The matching Rule entry reuses the apex desc, with the system
     * set to 复合.
     */
    private static void composite(String id, String name, String desc, String... members) {
        COMPOSITES.put(id, new Composite(id, name, desc, List.of(members)));
        RULES.put(id, new Rule(id, name, "复合", desc));
    }

    /**
     * The record keeps a and b in the order written, while the map key is normalised. partnerOf()
     * relies on the stored a to decide which side to report.
     */
    private static void fusion(String a, String b, String name, String desc) {
        FUSIONS.put(key(a, b), new Fusion(a, b, name, desc));
    }

    /** 不分先后的规则对键 */
    private static String key(String a, String b) {
        // Orders the two ids lexicographically before joining them. For example, ("rule_zhi",
        // "rule_chao") and ("rule_chao", "rule_zhi") both become "rule_chao+rule_zhi".
        return a.compareTo(b) <= 0 ? a + "+" + b : b + "+" + a;
    }

    /** 按 id 取规则（单规则、复合、律、终律），不认识返回 null */
    public static Rule rule(String id) {
        // Only ids are keys here. A display name such as 潮, or a fusion name such as 沼, returns
        // null.
        return id == null ? null : RULES.get(id);
    }

    /** 面板顺序：12 条单规则 → 6 条复合 → 律 → 终律 */
    public static List<Rule> all() {
        // Copies the values into a new list on every call, so later map changes would not show in
        // an earlier result. The wrapper makes the copy read-only.
        return Collections.unmodifiableList(new ArrayList<>(RULES.values()));
    }

    public static Composite composite(String id) {
        // Returns null for singles, 律 and 终律 as well as for unknown ids. Only the six composite
        // ids give a result.
        return id == null ? null : COMPOSITES.get(id);
    }

    public static List<Composite> composites() {
        // Returns a read-only snapshot in registration order, from 风雨 through 幽域.
        return Collections.unmodifiableList(new ArrayList<>(COMPOSITES.values()));
    }

    public static boolean isComposite(String id) {
        // Returns false for null, for every single, and for 律 and 终律.
        return id != null && COMPOSITES.containsKey(id);
    }

    /** 以该规则为成员的复合规则 id */
    public static List<String> compositesOfMember(String ruleId) {
        // Scans all composites in registration order. For example, rule_su gives rule_c_fengyu,
        // rule_c_wuhen and rule_c_shanyue. An id in no member list, or null, yields an empty list
        // that the caller may modify.
        List<String> out = new ArrayList<>();
        if (ruleId == null) return out;
        for (Composite c : COMPOSITES.values()) {
            if (c.members().contains(ruleId)) out.add(c.id());
        }
        return out;
    }

    /** 两条规则的融合（不分先后）；任一为 null、同一条或配不成对时返回 null */
    public static Fusion fusionOf(String a, String b) {
        // Rejects a null or identical pair before building a key. Composite ids, 律 and 终律 have no
        // registered pairs, so they also yield null. For example, ("rule_zhi", "rule_chao")
        // returns 沼.
        if (a == null || b == null || a.equals(b)) return null;
        return FUSIONS.get(key(a, b));
    }

    /** 融合里另一条规则的显示名 */
    public static String partnerOf(Fusion fusion, String ruleId) {
        if (fusion == null) return "";
        // If ruleId equals a, the other side is b; otherwise a is reported, including when ruleId
        // is neither member or is null. For example, with 沼 and "rule_chao" the partner is
        // rule_zhi.
        String other = fusion.a().equals(ruleId) ? fusion.b() : fusion.a();
        Rule r = RULES.get(other);
        // Falls back to the raw id when the partner has no rule entry. Since every registered
        // fusion pairs two singles, the display name is found for all 66.
        return r == null ? other : r.name();
    }

    /** 全部 66 个融合 */
    public static List<Fusion> allFusions() {
        // Returns a read-only snapshot of the 66 fusions in the order they were registered.
        return Collections.unmodifiableList(new ArrayList<>(FUSIONS.values()));
    }

    /** 12 条单规则 id（「律」内含的全部单规则） */
    public static List<String> requiredIds() {
        // Returns a read-only view of REQUIRED rather than a copy. Since only single() writes to
        // the list, and only during static init, the 12 ids seen here do not change afterwards.
        return Collections.unmodifiableList(REQUIRED);
    }
}
