// Stand-in for Minecraft 1.20.1's BlockBehaviour: the base of Block and of BlockState.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;

public abstract class BlockBehaviour {

    public abstract static class BlockStateBase {
        private final Block owner;

        protected BlockStateBase(Block owner) {
            this.owner = owner;
        }

        /** getBlock */
        public Block m_60734_() {
            return owner;
        }

        /** isAir */
        public boolean m_60795_() {
            return owner.isAir();
        }

        /** hasBlockEntity */
        public boolean m_155947_() {
            return owner instanceof EntityBlock;
        }
    }
}
