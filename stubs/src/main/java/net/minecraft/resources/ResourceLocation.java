// Stand-in for Minecraft 1.20.1's ResourceLocation: only what this project calls, written from its callers.
package net.minecraft.resources;

/** A namespaced id "namespace:path"; the namespace defaults to "minecraft". */
public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    public ResourceLocation(String location) {
        this(namespaceOf(location), pathOf(location));
    }

    public ResourceLocation(String namespace, String path) {
        if (!isValidNamespace(namespace)) {
            // The game throws ResourceLocationException here, not IllegalArgumentException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        }
        if (!isValidPath(path)) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    private static String namespaceOf(String location) {
        int colon = location.indexOf(':');
        return colon >= 1 ? location.substring(0, colon) : DEFAULT_NAMESPACE;
    }

    private static String pathOf(String location) {
        int colon = location.indexOf(':');
        return colon >= 0 ? location.substring(colon + 1) : location;
    }

    /** tryParse: null for text that is not a valid location. */
    public static ResourceLocation m_135820_(String location) {
        if (location == null) {
            return null;
        }
        String namespace = namespaceOf(location);
        String path = pathOf(location);
        if (!isValidNamespace(namespace) || !isValidPath(path)) {
            return null;
        }
        return new ResourceLocation(namespace, path);
    }

    public static boolean isValidNamespace(String namespace) {
        // The game treats an empty namespace as valid and turns it into "minecraft" in the
        // constructor; this stub rejects it, so new ResourceLocation("", "stone") throws here.
        if (namespace == null || namespace.isEmpty()) {
            return false;
        }
        for (int i = 0; i < namespace.length(); i++) {
            char c = namespace.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-')) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidPath(String path) {
        if (path == null) {
            return false;
        }
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || c == '/')) {
                return false;
            }
        }
        return true;
    }

    /** getPath */
    public String m_135815_() {
        return path;
    }

    /** getNamespace */
    public String m_135827_() {
        return namespace;
    }

    @Override
    public int compareTo(ResourceLocation other) {
        int byPath = path.compareTo(other.path);
        return byPath != 0 ? byPath : namespace.compareTo(other.namespace);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
