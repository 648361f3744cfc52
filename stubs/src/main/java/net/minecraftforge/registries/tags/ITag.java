// Stand-in for Forge's ITag: the values of one tag, in file order.
package net.minecraftforge.registries.tags;

public interface ITag<V> extends Iterable<V> {
    boolean contains(V value);

    boolean isEmpty();
}
