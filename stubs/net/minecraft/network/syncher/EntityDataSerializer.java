// Stand-in for Minecraft's synced data serializer: copies a value for the other side.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public final class EntityDataSerializer<T> {
    private final UnaryOperator<T> copy;

    EntityDataSerializer(UnaryOperator<T> copy) {
        this.copy = copy;
    }

    public T m_7020_(T value) {
        return copy.apply(value);
    }
}
