// Stand-in for Minecraft's net.minecraft.client.data.models.blockstates.PropertyDispatch.
package net.minecraft.client.data.models.blockstates;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;
import net.minecraft.client.data.models.MultiVariant;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Per property value ("name=value"), either the model to show or a change to the model chosen so far (a rotation).
 */
public class PropertyDispatch<T> {
    public final Map<String, UnaryOperator<MultiVariant>> entries = new LinkedHashMap<>();

    public static <P extends Comparable<P>> C1<MultiVariant, P> initial(Property<P> property) { return new C1<>(property); }

    public static final class C1<T, P extends Comparable<P>> extends PropertyDispatch<T> {
        private final Property<P> property;

        C1(Property<P> property) { this.property = property; }

        public C1<T, P> select(P value, T result) {
            return put(value, v -> (MultiVariant) result);
        }

        public C1<T, P> put(P value, UnaryOperator<MultiVariant> change) {
            entries.put(property.getName() + "=" + property.getName(value), change);
            return this;
        }
    }
}
