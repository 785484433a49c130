// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Supplier;

/**
 * A tree of sections and {@link ValueSpec}s (insertion order kept). Values give their default until
 * {@link #load(Path)} or {@link #correct(UnmodifiableConfig)} reads a config; a missing, mistyped or
 * out-of-range entry keeps the default.
 */
public class ModConfigSpec {
    private final Config spec;
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(Config spec, List<ConfigValue<?>> values) {
        this.spec = spec;
        this.values = values;
    }

    public UnmodifiableConfig getSpec() {
        return spec;
    }

    /** Every value, in definition order (the config screen lists them). */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /** Loads the TOML file when it exists; otherwise every value is reset to its default. */
    public void load(Path file) {
        Config data = Config.inMemory();
        if (Files.exists(file)) TomlFormat.instance().createParser().parse(file, data, ParsingMode.REPLACE, FileNotFoundAction.THROW_ERROR);
        correct(data);
    }

    public void correct(UnmodifiableConfig data) {
        for (ConfigValue<?> v : values) v.load(data.get(v.path));
    }

    public static class ValueSpec {
        private final String comment;
        private final Object def;
        private final Comparable<Object> min, max;

        @SuppressWarnings("unchecked")
        ValueSpec(String comment, Object def, Comparable<?> min, Comparable<?> max) {
            this.comment = comment;
            this.def = def;
            this.min = (Comparable<Object>) min;
            this.max = (Comparable<Object>) max;
        }

        public String getComment() {
            return comment;
        }

        boolean inRange(Object v) {
            return min == null || (min.compareTo(v) <= 0 && max.compareTo(v) >= 0);
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final ValueSpec spec;
        private T value;

        ConfigValue(List<String> path, ValueSpec spec) {
            this.path = path;
            this.spec = spec;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            // Before any config is loaded this stub returns the default, whereas NeoForge's
            // ConfigValue.get() throws when a value is read before its config is loaded.
            return value != null ? value : (T) spec.def;
        }

        public List<String> getPath() {
            return path;
        }

        void load(Object raw) {
            T v = raw == null ? null : convert(raw);
            value = v != null && spec.inRange(v) ? v : null;
        }

        abstract T convert(Object raw);
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, ValueSpec spec) {
            super(path, spec);
        }

        Boolean convert(Object raw) {
            return raw instanceof Boolean b ? b : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, ValueSpec spec) {
            super(path, spec);
        }

        Integer convert(Object raw) {
            return (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() == ((Number) raw).intValue()
                    ? ((Number) raw).intValue() : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, ValueSpec spec) {
            super(path, spec);
        }

        Double convert(Object raw) {
            return raw instanceof Number n ? n.doubleValue() : null;
        }
    }

    public static class Builder {
        private final Config spec = Config.of(LinkedHashMap::new, com.electronwill.nightconfig.core.InMemoryFormat.withUniversalSupport());
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> current = new ArrayList<>();
        private String comment;

        public Builder push(String section) {
            current.add(section);
            return this;
        }

        public Builder pop() {
            current.removeLast();
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String name, boolean def) {
            return add(name, new ValueSpec(comment, def, null, null), BooleanValue::new);
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(name, new ValueSpec(comment, def, min, max), IntValue::new);
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(name, new ValueSpec(comment, def, min, max), DoubleValue::new);
        }

        private <V extends ConfigValue<?>> V add(String name, ValueSpec vs, java.util.function.BiFunction<List<String>, ValueSpec, V> f) {
            List<String> path = new ArrayList<>(current);
            path.add(name);
            spec.set(path, vs);
            comment = null;
            V v = f.apply(List.copyOf(path), vs);
            values.add(v);
            return v;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(spec, List.copyOf(values));
        }
    }
}
