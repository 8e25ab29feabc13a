// Stand-in for Forge's FMLClientSetupEvent: only what the canjuanzhi mod calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

public class FMLClientSetupEvent extends net.minecraftforge.eventbus.api.Event {
    // One thread here: the work runs at once.
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Forge defers this work until after the event's dispatch.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
