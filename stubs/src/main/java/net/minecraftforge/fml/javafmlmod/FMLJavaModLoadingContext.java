// Stand-in for Forge's FMLJavaModLoadingContext: hands the mod its own event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext(IEventBus modBus) {
        this.modEventBus = modBus;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
