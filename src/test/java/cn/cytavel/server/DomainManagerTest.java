/*
 * Walks one player through the whole domain cycle on a single Host. Activation is refused on an
 * empty soul pool, succeeds after two kills, applies one second of field effects, and runs
 * alongside a second player's domain. The domain is then closed and goes on cooldown. The block
 * state at the centre is kept before opening to check that it is put back, and summons are found
 * by scanning the level's entities with SummonUtil.isSummon.
 */
package cn.cytavel.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import cn.cytavel.cap.ModCapabilities;
import cn.cytavel.common.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J6 冥泽：空池拒绝、展开（湖水、召唤物）、每秒领域效果、再按收场（召唤物消失、地形还原、冷却）。 */
class DomainManagerTest {

    @Test
    void j6_domainRaisesSummonsAndEnds() {
        Host h = new Host();
        h.run("give scroll_cytavel");
        h.run("use");
        assertTrue(h.run("key activate").contains("灵魂池是空的"));
        // 收两种魂
        h.run("attack " + id(h.run("spawn zombie 3 64 3")) + " 100");
        h.run("attack " + id(h.run("spawn cow 3 64 3")) + " 100");
        ServerLevel level = h.dev.m_284548_();
        // Block under the player's starting spot, checked to turn into lake water and to come back
        // afterwards.
        BlockPos ground = new BlockPos(0, 63, 0);
        BlockState before = level.m_8055_(ground);
        String foe = id(h.run("spawn cow 4 64 0")); // 圈内的外人：召唤物不打牛，只有领域伤它

        assertTrue(h.run("key activate").contains("冥泽展开"));
        assertTrue(level.m_8055_(ground).m_60713_(ModBlocks.LAKE_WATER.get()));
        List<Entity> summons = new ArrayList<>(level.entityList().stream().filter(SummonUtil::isSummon).toList());
        assertEquals(2, summons.size());
        assertEquals(1, ModCapabilities.get(h.dev).getMasteryUses());
        LivingEntity s = (LivingEntity) summons.get(0);
        // Forge's post returns true when the event is cancelled, so a summon drops neither items
        // nor experience.
        assertTrue(MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(s, level.m_269111_().m_269264_(), new ArrayList<>(), 0, true)));
        assertTrue(MinecraftForge.EVENT_BUS.post(new LivingExperienceDropEvent(s, h.dev, 5)));

        h.run("tick 20");
        String cow = h.run("status " + foe);
        // The 10-health cow is down to 9 after one second, with slowness.
        assertTrue(cow.contains("hp 9.0/10.0") && cow.contains("minecraft:slowness"), cow);
        assertTrue(h.run("status").contains("minecraft:regeneration"));
        ServerPlayer alex = CombatAbilitiesTest.join(h, "Alex");             // 另一位玩家在 30 格外也展开冥泽
        alex.m_6021_(30, 64, 0);
        ModCapabilities.get(alex).setUnlocked(true);
        // Alex kills a cow near him first so his soul pool is not empty.
        alex.attack(h.living(id(h.run("spawn cow 33 64 0"))), 100);
        DomainManager.tryActivate(alex);
        BlockPos hers = new BlockPos(30, 63, 0);
        assertTrue(level.m_8055_(hers).m_60713_(ModBlocks.LAKE_WATER.get()));

        assertTrue(h.run("key activate").contains("领域收起"));
        assertTrue(summons.stream().allMatch(Entity::m_213877_));
        // assertSame passes because block states are shared instances, so the very state from
        // before is back.
        assertSame(before, level.m_8055_(ground));
        assertTrue(level.m_8055_(hers).m_60713_(ModBlocks.LAKE_WATER.get()));  // 只还原 Dev 的湖，他的还在
        assertTrue(h.run("key activate").contains("冥泽冷却中，还有 60 秒"));
    }

    private static String id(String spawned) {
        return spawned.replaceAll("(?s).*id (\\d+).*", "$1");
    }
}
