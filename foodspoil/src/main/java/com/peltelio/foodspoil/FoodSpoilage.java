/*
 * Entry point the mod loader constructs for the mod id below. The constructor binds recipe
 * registration, the common and client config specs and a common-setup listener to the mod's own
 * event bus, then registers nine handler classes on the game-wide NeoForge bus. Registering a
 * Class rather than an instance subscribes only its static event methods. The three registry and
 * detection initializers are not run at construction but later, in common setup.
 */
package com.peltelio.foodspoil;

import com.peltelio.foodspoil.config.FoodSpoilClientConfig;
import com.peltelio.foodspoil.config.FoodSpoilConfig;
import com.peltelio.foodspoil.events.ContainerChangeHandler;
import com.peltelio.foodspoil.events.FoodConsumptionHandler;
import com.peltelio.foodspoil.events.FreezingHandler;
import com.peltelio.foodspoil.events.IceTooltipHandler;
import com.peltelio.foodspoil.events.InventoryMergeHandler;
import com.peltelio.foodspoil.events.ItemTickHandler;
import com.peltelio.foodspoil.events.PostCraftingHandler;
import com.peltelio.foodspoil.events.RottenConversionHandler;
import com.peltelio.foodspoil.events.TooltipHandler;
import com.peltelio.foodspoil.recipe.ModRecipes;
import com.peltelio.foodspoil.util.FoodDetector;
import com.peltelio.foodspoil.util.FridgeRegistry;
import com.peltelio.foodspoil.util.SeasonalDecay;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(FoodSpoilage.MOD_ID)
public class FoodSpoilage {
    public static final String MOD_ID = "foodspoil";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The loader passes in this mod's own event bus and container. Game events go through
     * NeoForge.EVENT_BUS instead, as used below.
     */
    public FoodSpoilage(IEventBus modEventBus, ModContainer modContainer) {
        // Registration is bound to the mod bus during construction, which comes before the loader
        // fires registry events.
        ModRecipes.register(modEventBus);
        modContainer.registerConfig(ModConfig.Type.COMMON, FoodSpoilConfig.SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, FoodSpoilClientConfig.SPEC);
        modEventBus.addListener(this::commonSetup);

        NeoForge.EVENT_BUS.register(FreezingHandler.class);
        NeoForge.EVENT_BUS.register(FoodConsumptionHandler.class);
        NeoForge.EVENT_BUS.register(IceTooltipHandler.class);
        NeoForge.EVENT_BUS.register(TooltipHandler.class);

        NeoForge.EVENT_BUS.register(RottenConversionHandler.class);
        NeoForge.EVENT_BUS.register(ItemTickHandler.class);
        NeoForge.EVENT_BUS.register(ContainerChangeHandler.class);
        NeoForge.EVENT_BUS.register(PostCraftingHandler.class);
        NeoForge.EVENT_BUS.register(InventoryMergeHandler.class);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the lambda to the main thread after the parallel setup phase, so the
        // three initializers run one after another in this order rather than alongside other mods'
        // setup work.
        event.enqueueWork(() -> {
            FridgeRegistry.initialize();
            FoodDetector.initialize();
            SeasonalDecay.initialize();
        });
    }
}
