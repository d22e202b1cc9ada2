// Stand-in for Forge's game folders: the game directory is the working directory, as on a server.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        // Relative here; Forge's paths are absolute.
        return Path.of("config");
    }
}
