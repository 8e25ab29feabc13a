/*
 * Registers an operator command tree under canjuanzhi, plus a cjz alias that redirects to it, for
 * handing out ability scrolls and setting ability tiers during testing. Subcommands parse their
 * arguments with Brigadier and call private helpers that act on the command's player and report
 * through localized chat messages. Each helper's int return becomes the command result, with 0 for
 * a rejected request.
 */
package cn.cytavel.server;

import cn.cytavel.common.ModItems;
import cn.cytavel.network.AbilityListPacket;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Ops-only debug commands to streamline testing.
 *  {@code /canjuanzhi give <id> [count]}, {@code learn <id>},
 *  {@code tier <id> <step>} (jump to a level-up step),
 *  {@code tiers} (show progress per tier), {@code unlockall}. */
public final class DebugCommands {
    private DebugCommands() {
    }

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        // Permission level 2 is checked on the root node, so it covers every subcommand, and the
        // argument types limit count to 1..64 and step to 1..9 before any helper runs. The cjz
        // alias looks the canjuanzhi node up from the root, so it must be registered after this
        // tree.
        event.getDispatcher().register(Commands.m_82127_("canjuanzhi")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("give").then(Commands.m_82129_("id", StringArgumentType.word())
                        .executes(ctx -> give(ctx.getSource().m_81375_(),
                                StringArgumentType.getString(ctx, "id"), 1))
                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 64))
                                .executes(ctx -> give(ctx.getSource().m_81375_(),
                                        StringArgumentType.getString(ctx, "id"), IntegerArgumentType.getInteger(ctx, "count"))))))
                .then(Commands.m_82127_("learn").then(Commands.m_82129_("id", StringArgumentType.word())
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            String id = StringArgumentType.getString(ctx, "id");
                            // learn only announces the id and hands over one scroll; it does not
                            // unlock the ability itself.
                            player.m_5661_(Component.m_237110_("canjuanzhi.debug.learn", id), false);
                            return give(player, id, 1);
                        })))
                .then(Commands.m_82127_("tier").then(Commands.m_82129_("id", StringArgumentType.word())
                        .then(Commands.m_82129_("step", IntegerArgumentType.integer(1, 9))
                                .executes(ctx -> tier(ctx.getSource().m_81375_(),
                                        StringArgumentType.getString(ctx, "id"), IntegerArgumentType.getInteger(ctx, "step"))))))
                .then(Commands.m_82127_("tiers")
                        .executes(ctx -> list(ctx.getSource().m_81375_())))
                .then(Commands.m_82127_("unlockall")
                        .executes(ctx -> unlockAll(ctx.getSource().m_81375_()))));
        // Shorthand alias: /cjz
        event.getDispatcher().register(Commands.m_82127_("cjz")
                .requires(source -> source.m_6761_(2))
                .redirect(event.getDispatcher().getRoot().getChild("canjuanzhi")));
    }

    /**
     * Ids AbilityRegistry does not know get a message and result 0; otherwise a scroll stack is
     * tagged with the id under the "ability" key.
     */
    private static int give(ServerPlayer player, String id, int count) {
        if (!AbilityRegistry.known(id)) {
            player.m_5661_(Component.m_237110_("canjuanzhi.debug.unknown", id), false);
            return 0;
        }
        // The argument already bounds count to 1..64; Math.min keeps the stack size in range for
        // any other caller.
        ItemStack stack = new ItemStack(ModItems.ABILITY_SCROLL.get(), Math.min(64, count));
        stack.m_41784_().m_128359_("ability", id);
        // If m_36054_ returns false, the same stack is passed to m_36176_.
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        player.m_5661_(Component.m_237110_("canjuanzhi.debug.give", id), false);
        return 1;
    }

    /** Jump the ability straight to a level-up step's use-threshold. */
    private static int tier(ServerPlayer player, String id, int step) {
        // AbilityTiers.step gives the use count for this step, and zero or less means the ability
        // has no such step. Example: step 2 passes the second step's threshold to setTier.
        int target = AbilityTiers.step(id, step);
        if (target <= 0) {
            player.m_5661_(Component.m_237110_("canjuanzhi.debug.no_tier", id), false);
            return 0;
        }
        boolean ok = AbilityRegistry.setTier(player, id, target);
        // The message reports the id, the requested step and the threshold whether setTier
        // succeeded or not; only success returns 1.
        player.m_5661_(Component.m_237110_(
                ok ? "canjuanzhi.debug.tier_ok" : "canjuanzhi.debug.tier_skip",
                id, String.valueOf(step), String.valueOf(target)), false);
        return ok ? 1 : 0;
    }

    /** Print every learned ability's progress toward its next tier. */
    private static int list(ServerPlayer player) {
        List<AbilityListPacket.Row> rows = AbilityRegistry.rows(player);
        // The header counts every row, while the loop prints only learned rows with a non-negative
        // tierPercent, so the count can exceed the lines shown.
        player.m_5661_(Component.m_237110_("canjuanzhi.debug.tiers_head", String.valueOf(rows.size())), false);
        for (AbilityListPacket.Row row : rows) {
            int pct = row.tierPercent();
            if (!row.learned() || pct < 0) continue;
            player.m_5661_(Component.m_237113_("  " + row.name() + "  "
                    + row.uses() + "/" + row.tierMax() + "  " + pct + "%"), false);
        }
        return 1;
    }

    private static int unlockAll(ServerPlayer player) {
        int n = 0;
        // Gives one scroll per id, placed or passed to m_36176_ just as give does. n counts every
        // id, so the reply and the result equal the number of ids, not how many reached the
        // inventory.
        for (String id : AbilityRegistry.allIds()) {
            ItemStack stack = new ItemStack(ModItems.ABILITY_SCROLL.get());
            stack.m_41784_().m_128359_("ability", id);
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
            n++;
        }
        player.m_5661_(Component.m_237110_("canjuanzhi.debug.unlock_all", String.valueOf(n)), false);
        return n;
    }
}
