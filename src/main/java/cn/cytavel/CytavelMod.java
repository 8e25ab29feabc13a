/*
 * Mod entry point that Forge builds once at load. The constructor wires blocks, items and creative
 * tabs to the mod event bus, adds the capability-registration listener, registers the server
 * config spec and sets up the network channel. It then subscribes a fixed set of handler classes
 * to the Forge game event bus. Only on the client does it add key-mapping and client-setup
 * listeners and the client game-event handlers. All of this sits in the constructor because
 * mod-bus listeners must be attached before Forge fires the events they wait for.
 */
package cn.cytavel;

import cn.cytavel.cap.ModCapabilities;
import cn.cytavel.client.CytavelClient;
import cn.cytavel.common.ModBlocks;
import cn.cytavel.common.ModCreativeTabs;
import cn.cytavel.common.ModItems;
import cn.cytavel.network.ModNetwork;
import cn.cytavel.server.AngerManager;
import cn.cytavel.server.BloodDebt;
import cn.cytavel.server.Buxiu;
import cn.cytavel.server.Chujue;
import cn.cytavel.server.CommonNine;
import cn.cytavel.server.CommonSix;
import cn.cytavel.server.DebugCommands;
import cn.cytavel.server.DomainManager;
import cn.cytavel.server.Duocui;
import cn.cytavel.server.EpicSix;
import cn.cytavel.server.Grimoire;
import cn.cytavel.server.Guan;
import cn.cytavel.server.Ji;
import cn.cytavel.server.Kuangchao;
import cn.cytavel.server.LakeReplacer;
import cn.cytavel.server.Legendary;
import cn.cytavel.server.LootInjector;
import cn.cytavel.server.CytavelCommands;
import cn.cytavel.server.Mythic;
import cn.cytavel.server.Po;
import cn.cytavel.server.Rules;
import cn.cytavel.server.Shi;
import cn.cytavel.server.Shihun;
import cn.cytavel.server.SoulRecorder;
import cn.cytavel.server.Substitute;
import cn.cytavel.server.Yingdun;
import cn.cytavel.server.Zheguang;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(CytavelMod.MODID)
public class CytavelMod {

    public static final String MODID = "canjuanzhi";

    public CytavelMod() {
        // The mod bus carries loading and registry events, while MinecraftForge.EVENT_BUS carries
        // in-game events, and the calls below are split between the two on that basis.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Each register call receives the mod bus so that its entries are added when Forge fires
        // the registry events.
        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModCreativeTabs.register(modBus);

        // 能力 capability 类型注册
        modBus.addListener(ModCapabilities::onRegisterCaps);
        // 服务端配置
        ModLoadingContext.get().registerConfig(net.minecraftforge.fml.config.ModConfig.Type.SERVER, ModConfig.SPEC);
        // 网络通道
        ModNetwork.init();

        // 游戏事件监听
        MinecraftForge.EVENT_BUS.register(ModCapabilities.class);
        // Registering a Class rather than an instance subscribes only its static event handler
        // methods, the same way ModCapabilities is registered just above.
        MinecraftForge.EVENT_BUS.register(SoulRecorder.class);
        MinecraftForge.EVENT_BUS.register(DomainManager.class);
        MinecraftForge.EVENT_BUS.register(LakeReplacer.class);
        MinecraftForge.EVENT_BUS.register(CytavelCommands.class);
        MinecraftForge.EVENT_BUS.register(AngerManager.class);
        MinecraftForge.EVENT_BUS.register(LootInjector.class);
        MinecraftForge.EVENT_BUS.register(Substitute.class);
        MinecraftForge.EVENT_BUS.register(Shihun.class);
        MinecraftForge.EVENT_BUS.register(BloodDebt.class);
        MinecraftForge.EVENT_BUS.register(Yingdun.class);
        MinecraftForge.EVENT_BUS.register(Kuangchao.class);
        MinecraftForge.EVENT_BUS.register(Buxiu.class);
        MinecraftForge.EVENT_BUS.register(Zheguang.class);
        MinecraftForge.EVENT_BUS.register(Chujue.class);
        MinecraftForge.EVENT_BUS.register(Duocui.class);
        MinecraftForge.EVENT_BUS.register(Po.class);
        MinecraftForge.EVENT_BUS.register(Guan.class);
        MinecraftForge.EVENT_BUS.register(Ji.class);
        MinecraftForge.EVENT_BUS.register(Shi.class);
        MinecraftForge.EVENT_BUS.register(Mythic.class);
        MinecraftForge.EVENT_BUS.register(Legendary.class);
        MinecraftForge.EVENT_BUS.register(Grimoire.class);
        MinecraftForge.EVENT_BUS.register(EpicSix.class);
        MinecraftForge.EVENT_BUS.register(CommonSix.class);
        MinecraftForge.EVENT_BUS.register(CommonNine.class);
        MinecraftForge.EVENT_BUS.register(DebugCommands.class);
        MinecraftForge.EVENT_BUS.register(Rules.class);

        // 仅客户端：按键注册、客户端设置与客户端事件
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // The dist check keeps these client-only listeners and CytavelClient's game-event
            // handlers off a dedicated server.
            modBus.addListener(CytavelClient::onRegisterKeys);
            modBus.addListener(CytavelClient::onClientSetup);
            MinecraftForge.EVENT_BUS.register(CytavelClient.class);
        }
    }
}
