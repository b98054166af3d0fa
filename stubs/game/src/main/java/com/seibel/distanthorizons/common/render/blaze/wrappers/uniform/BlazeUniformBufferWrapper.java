// Stand-in for Distant Horizons: a uniform buffer a draw reads.
package com.seibel.distanthorizons.common.render.blaze.wrappers.uniform;

import java.util.Arrays;

public class BlazeUniformBufferWrapper {
    private final String name;
    private float[] contents = {};

    public BlazeUniformBufferWrapper(String name) {
        this.name = name;
    }

    public void upload(float... values) {
        contents = values.clone();
    }

    /**
     * Only logs here, whereas Distant Horizons' own wrapper frees its GPU buffer.
     */
    public void close() {
        System.out.println("[dh] uniform buffer " + this + " closed");
    }

    @Override
    public String toString() {
        return name + Arrays.toString(contents);
    }
}
