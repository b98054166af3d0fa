// Stand-in for Distant Horizons: its wrapper of Minecraft's client level.
package com.seibel.distanthorizons.common.wrappers.world;

import net.minecraft.client.multiplayer.ClientLevel;

public class ClientLevelWrapper {
    private final ClientLevel level;

    private ClientLevelWrapper(ClientLevel level) {
        this.level = level;
    }

    /** The same wrapper while the level stays, a new one for another level, none without a level. */
    public static ClientLevelWrapper getWrapperIfDifferent(ClientLevelWrapper wrapper, ClientLevel level) {
        if (level == null) {
            return null;
        }
        if (wrapper != null && wrapper.level == level) {
            return wrapper;
        }
        System.out.println("[dh] level wrapper made for the joined level");
        return new ClientLevelWrapper(level);
    }
}
