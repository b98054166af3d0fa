// Stand-in for Distant Horizons: its API, its events, its fog config and its render textures.
package com.seibel.distanthorizons.api;

import com.seibel.distanthorizons.api.interfaces.config.IDhApiConfigValue;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiBlazeTextureWrapper;
import com.seibel.distanthorizons.api.objects.DhApiResult;
import com.seibel.distanthorizons.common.render.blaze.wrappers.texture.BlazeTextureWrapper;
import com.seibel.distanthorizons.core.api.internal.ClientApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.vulkanmod.render.engine.VkGpuTexture;

public final class DhApi {
    public static final Events events = new Events();

    private DhApi() {
    }

    /** The parts of the API that are ready once DH has started. */
    public static final class Delayed {
        /**
         * Here these objects exist as soon as the class loads; in Distant Horizons they stay null
         * until it has finished starting.
         */
        public static final Configs configs = new Configs();
        public static final RenderProxy renderProxy = new RenderProxy();

        private Delayed() {
        }
    }

    public static final class Events {
        private final Map<Class<?>, List<Object>> handlers = new HashMap<>();

        public <T> void bind(Class<T> eventClass, T handler) {
            handlers.computeIfAbsent(eventClass, key -> new ArrayList<>()).add(handler);
            System.out.println("[dh] " + eventClass.getSimpleName() + " handler bound");
        }

        public <T> void fire(Class<T> eventClass, Consumer<T> call) {
            handlers.getOrDefault(eventClass, List.of()).forEach(handler -> call.accept(eventClass.cast(handler)));
        }
    }

    /** DH's config; graphics() and fog() name its groups, of which this stand-in has the fog's. */
    public static final class Configs {
        private final ConfigValue<Boolean> enableDhFog = new ConfigValue<>("enableDhFog", true);

        public Configs graphics() {
            return this;
        }

        public Configs fog() {
            return this;
        }

        public IDhApiConfigValue<Boolean> enableDhFog() {
            return enableDhFog;
        }
    }

    /** A user's value, and the value and reason of a mod's override while one is set. */
    static final class ConfigValue<T> implements IDhApiConfigValue<T> {
        private final String name;
        private final T userValue;
        private T override;

        ConfigValue(String name, T userValue) {
            this.name = name;
            this.userValue = userValue;
        }

        @Override
        public T getValue() {
            return override != null ? override : userValue;
        }

        @Override
        public void setValue(T value, String reason) {
            override = value;
            System.out.println("[dh] config " + name + " overridden to " + value + " (" + reason + ")");
        }

        @Override
        public void clearValue() {
            override = null;
            System.out.println("[dh] config " + name + " override cleared, back to the user's " + userValue);
        }
    }

    /** DH's colour and depth textures, while it has them. */
    public static final class RenderProxy {
        public DhApiResult<IDhApiBlazeTextureWrapper> getDhColorTextureBlazeWrapper() {
            return wrap(ClientApi.INSTANCE.colorTexture);
        }

        public DhApiResult<IDhApiBlazeTextureWrapper> getDhDepthTextureBlazeWrapper() {
            return wrap(ClientApi.INSTANCE.depthTexture);
        }

        private static DhApiResult<IDhApiBlazeTextureWrapper> wrap(VkGpuTexture texture) {
            return new DhApiResult<>(texture != null, texture == null ? null : new BlazeTextureWrapper(texture));
        }
    }
}
