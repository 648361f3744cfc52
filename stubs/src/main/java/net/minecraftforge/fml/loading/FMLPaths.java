// Stand-in for Forge's FMLPaths: only the config folder, which the host points where it wants.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    CONFIGDIR;

    private static Path configDir = Paths.get("config");

    public Path get() {
        return configDir;
    }

    /** Set by the host before the server starts. */
    public static void setConfigDir(Path dir) {
        configDir = dir;
    }
}
