// Stand-in for Distant Horizons: a config value that another mod may override.
package com.seibel.distanthorizons.api.interfaces.config;

public interface IDhApiConfigValue<T> {
    T getValue();

    void setValue(T value, String reason);

    void clearValue();
}
