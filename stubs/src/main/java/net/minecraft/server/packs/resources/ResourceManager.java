// Stand-in for Minecraft 1.20.1's ResourceManager: resources found as assets/<namespace>/<path> on the classpath.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

public interface ResourceManager extends ResourceProvider {

    /** A resource manager reading the classpath. */
    static ResourceManager classpath() {
        return location -> {
            String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
            URL url = ResourceManager.class.getClassLoader().getResource(path);
            return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
        };
    }
}
