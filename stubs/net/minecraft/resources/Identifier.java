// Stand-in for Minecraft 26.1's Identifier, not part of the mod: only the members that the mod calls.
package net.minecraft.resources;

public final class Identifier {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        // There is no check in this stub, unlike Minecraft, which throws on a namespace or path
        // with characters it does not allow.
        return new Identifier(namespace, path);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier id && namespace.equals(id.namespace) && path.equals(id.path);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
