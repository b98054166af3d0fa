/*
 * Applies or withholds every mixin of the config naming this plugin on one flag,
 * BerylIntegration.BERYL_LOADED. The other hooks are empty or return null, which Mixin takes as no
 * refmap of the plugin's own and no added mixins, so the config's own list is what gets gated.
 */
package io.github.cynoza.vmcdh.beryl;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies the mixin/beryl mixins only while Beryl is loaded, since they reach Beryl's classes.
 */
public class BerylMixinPlugin implements IMixinConfigPlugin {
    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // The answer ignores both names, so the Beryl-only mixins apply together or not at all.
        return BerylIntegration.BERYL_LOADED;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
