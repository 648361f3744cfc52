// Stand-in for Minecraft 1.20.1's Bootstrap: loads the vanilla content into the registries.
package net.minecraft.server;

public class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    /** Initialises the classes that register blocks, items and entity types, in that order (once). */
    public static void bootStrap() {
        if (done) {
            return;
        }
        done = true;
        for (String name : new String[] {
                "net.minecraft.world.level.block.Blocks",
                "net.minecraft.world.item.Items",
                "net.minecraft.world.entity.EntityType"}) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
