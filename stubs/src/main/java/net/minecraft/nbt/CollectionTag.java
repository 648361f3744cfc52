// Stand-in for Minecraft 1.20.1's CollectionTag: the list-shaped tag base of ListTag.
package net.minecraft.nbt;

import java.util.AbstractList;

public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
    /** The type id of the elements (0 while a list is empty). */
    public abstract byte getElementType();
}
