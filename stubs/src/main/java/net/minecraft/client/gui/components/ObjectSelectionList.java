// Stand-in for Minecraft 1.20.1's ObjectSelectionList: only what this project calls, written from its callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.narration.NarrationSupplier;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractSelectionList<E> {

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        super(minecraft, width, height, y0, y1, itemHeight);
    }

    /** updateNarration: the selected row's narration. */
    @Override
    public void m_142291_(NarrationElementOutput output) {
        // The game's list narrates the hovered row first and adds its position in the list; this
        // stub narrates only the selected row.
        E selected = m_93511_();
        if (selected != null) {
            selected.m_142291_(output);
        }
    }

    public abstract static class Entry<E extends ObjectSelectionList.Entry<E>> extends AbstractSelectionList.Entry<E>
            implements NarrationSupplier {
        /** getNarration. */
        public abstract Component m_142172_();

        @Override
        public void m_142291_(NarrationElementOutput output) {
            output.m_169146_(NarratedElementType.TITLE, m_142172_());
        }
    }
}
