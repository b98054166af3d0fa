package io.github.cynoza.vmcdh;

import io.github.cynoza.vmcdh.beryl.BerylIntegration;

import net.fabricmc.api.ClientModInitializer;

/**
 * Client entrypoint. Sets up the Beryl integration when Beryl is loaded.
 */
public class VmcDhCompat implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Without Beryl no event is bound, so DH keeps compositing its LODs itself.
        if (BerylIntegration.BERYL_LOADED) {
            BerylIntegration.init();
        }
    }
}
