// Stand-in for Minecraft 1.20.1's ClientLevel: only what this project calls, written from its callers.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's copy of a server level: the same blocks, its own entities, the server's game time. */
public class ClientLevel extends Level {
    private final Level source;

    public ClientLevel(Level source) {
        super(source.dimension(), true, source);
        this.source = source;
    }

    /** getGameTime: the server level's. */
    @Override
    public long m_46467_() {
        return source.m_46467_();
    }

    /** players. */
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof AbstractClientPlayer player && !player.m_213877_()) {
                out.add(player);
            }
        }
        return out;
    }

    /** Plain: puts a player into this level. */
    public void addPlayer(AbstractClientPlayer player) {
        m_7967_(player);
    }
}
