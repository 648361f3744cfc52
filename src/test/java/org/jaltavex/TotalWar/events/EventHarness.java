package org.jaltavex.TotalWar.events;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import org.jaltavex.TotalWar.HostHarness;
import org.jaltavex.TotalWar.match.MatchInstance;
import org.jaltavex.TotalWar.match.PlayerMatchData;

/** Set-up shared by the event and vehicle tests. */
abstract class EventHarness extends HostHarness {
    /**
     * A RUNNING match in which Alice picks Red (or Blue) as Rifleman from her screens and Bob picks
     * Blue as Engineer from his menu; both spawn at their bases. The current player is Alice.
     */
    protected MatchInstance ready(boolean aliceBlue) {
        MatchInstance match = startMatch();
        run(aliceBlue ? "click 530 100" : "click 300 100", "click 720 450", "as Bob", "slot 1", "slot 3", "as Alice");
        return match;
    }

    protected PlayerMatchData data(String name) {
        return matches().getPlayerData(player(name).m_20148_());
    }

    protected String block(int x, int y, int z) {
        return host.server().overworld().m_8055_(new BlockPos(x, y, z)).m_60734_().toString();
    }

    protected <T extends Entity> List<T> entities(Class<T> type) {
        return host.server().overworld().getAllEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }
}
