/*
 * Tests DomainAbility directly, without a Host. Two tests cover how addSoul enforces a per-type
 * cap and a total cap. A third writes every field, copies the state through serializeNBT into a
 * fresh instance, and reads each field back.
 */
package cn.cytavel.cap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

/** J5 灵魂池的收容规则，J14 能力数据的存取。 */
class DomainAbilityTest {

    private static final ResourceLocation ZOMBIE = new ResourceLocation("minecraft", "zombie");
    private static final ResourceLocation COW = new ResourceLocation("minecraft", "cow");
    private static final ResourceLocation PIG = new ResourceLocation("minecraft", "pig");

    /**
     * Tags each soul with a number so that pool() can tell otherwise identical entries apart.
     */
    private static CompoundTag nbt(int n) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("n", n);
        return t;
    }

    private static List<String> pool(DomainAbility d) {
        // substring(10) strips the 10-character "minecraft:" prefix, so a zombie soul tagged 2
        // reads as "zombie2". The list keeps the pool order.
        return d.getSouls().stream().map(s -> s.type().toString().substring(10) + s.nbt().m_128451_("n")).toList();
    }

    @Test
    void j5_perTypeCapDropsOldestOfThatType() {
        DomainAbility d = new DomainAbility();
        for (int i = 1; i <= 4; i++) {
            // With the last two arguments 10 and 3, four zombies leave three in the pool. These
            // calls behave as a total cap of 10 and a per-type cap of 3.
            d.addSoul(ZOMBIE, nbt(i), 10, 3);
        }
        d.addSoul(COW, nbt(1), 10, 3);
        // Only the oldest zombie, zombie1, is dropped. The cow is still appended, and the
        // survivors keep their arrival order.
        assertEquals(List.of("zombie2", "zombie3", "zombie4", "cow1"), pool(d));
    }

    @Test
    void j5_totalCapEvictsMostCommonTypeOrGivesUp() {
        DomainAbility d = new DomainAbility();
        d.addSoul(COW, nbt(1), 3, 5);
        d.addSoul(ZOMBIE, nbt(1), 3, 5);
        d.addSoul(ZOMBIE, nbt(2), 3, 5);
        d.addSoul(PIG, nbt(1), 3, 5);
        // The total cap is 3. Before pig1 the pool held cow1, zombie1 and zombie2. Zombie is the
        // most common type with 2 entries, so its oldest, zombie1, is evicted, and pig1 is
        // appended at the end.
        assertEquals(List.of("cow1", "zombie2", "pig1"), pool(d));
        // 每种只剩一条：无可踢，放弃新来的
        d.addSoul(ZOMBIE, nbt(3), 3, 5);
        assertEquals(List.of("cow1", "zombie2", "pig1"), pool(d));
    }

    @Test
    void j14_saveAndLoadKeepsEveryField() {
        DomainAbility d = new DomainAbility();
        d.setUnlocked(true);
        d.setCooldownUntil(1234L);
        d.setMasteryUses(7);
        d.setBanned(COW, true);
        d.addSoul(ZOMBIE, nbt(5), 10, 3);
        DomainAbility back = new DomainAbility();
        // The copy goes only through the serialized tag, so any field missing from serializeNBT or
        // deserializeNBT fails one of the assertions below.
        back.deserializeNBT(d.serializeNBT());
        assertTrue(back.isUnlocked());
        assertTrue(back.isOnCooldown(1000L));
        assertFalse(back.isOnCooldown(1234L));
        assertEquals(7, back.getMasteryUses());
        assertTrue(back.isBanned(COW));
        assertEquals(List.of("zombie5"), pool(back));
    }
}
