/*
 * Checks through the Host's status output that glowing follows the current target: a mob that
 * hurts the player lights up, and attacking another mob moves the glow there. Once the mark times
 * out, a summon's target lookup removes the glow.
 */
package cn.cytavel.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import standin.Host;

/** J7 仇恨标记：打了玩家的怪、玩家打的怪被标记发光；换目标或标记过期丢掉时旧目标熄灭。 */
class AngerManagerTest {

    @Test
    void j7_attackerAndVictimAreMarked() {
        Host h = new Host();
        String zombie = id(h.run("spawn zombie 2 64 0"));
        h.run("hurt 2 " + zombie);
        assertTrue(h.run("status " + zombie).contains("glowing"));
        // Dev 出手打牛：牛成为新目标，僵尸的发光摘掉
        String cow = id(h.run("spawn cow 3 64 3"));
        assertTrue(h.run("attack " + cow + " 1").contains("glowing"));
        assertFalse(h.run("status " + zombie).contains("glowing"));
        // 标记过期后召唤物来查目标：丢掉标记时发光也摘掉
        h.run("/cjz learn cytavel");
        h.run("use");
        h.run("attack " + zombie + " 30");  // 收一个魂
        String far = id(h.run("spawn cow 40 64 0"));
        h.run("attack " + far + " 1");
        h.run("tick 620");
        h.run("key activate");
        h.run("tick 20");
        assertFalse(h.run("status " + far).contains("glowing"));
    }

    private static String id(String spawned) {
        // The greedy leading .* makes this keep the last "id N" in the output, and (?s) lets it
        // span line breaks; with no match the text comes back whole.
        return spawned.replaceAll("(?s).*id (\\d+).*", "$1");
    }
}
