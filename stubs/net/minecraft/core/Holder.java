// Stand-in for Minecraft's registry holder: a value with its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T m_203334_();

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final java.util.Set<net.minecraft.tags.TagKey<T>> tags = new java.util.HashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> m_205785_() { return key; }
        @Override public T m_203334_() { return value; }
        public boolean m_203565_(ResourceKey<T> other) { return key.equals(other); }
        public boolean m_203656_(net.minecraft.tags.TagKey<T> tag) { return tags.contains(tag); }
        /**
         * Adds one tag at a time; the game's bindTags replaces the whole tag set at once.
         */
        void bindTag(net.minecraft.tags.TagKey<T> tag) { tags.add(tag); }
    }
}
