// Stand-in for Minecraft's net.minecraft.data.DataProvider.
package net.minecraft.data;

import com.google.common.hash.Hashing;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.RecordComponent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.Criterion;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

/**
 * A data provider writes its files through {@link CachedOutput}. The static helpers turn plain Java values into JSON:
 * maps, lists, strings, numbers and booleans as they are; ids, keys and tags as their text; enums in lower case;
 * blocks and items as their ids; a value whose class has a static {@code CODEC} through that codec; records and other
 * objects as an object of their fields.
 */
public interface DataProvider {
    CompletableFuture<?> run(CachedOutput output);

    String getName();

    static CompletableFuture<?> saveJson(CachedOutput output, Object json, Path path) {
        byte[] bytes = toJson(json).getBytes(StandardCharsets.UTF_8);
        return CompletableFuture.runAsync(() -> {
            try {
                output.writeIfNeeded(path, bytes, Hashing.sha1().hashBytes(bytes));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    static String[] split(Identifier id) { return new String[] {id.getNamespace(), id.getPath()}; }

    /** The id of a key, or of a registered game object (an ItemLike other than a block counts as its item). */
    static Identifier idOf(Object o) {
        if (o instanceof ResourceKey<?> k) return k.identifier();
        Identifier id = registryId(o instanceof ItemLike i && !(o instanceof Block) ? i.asItem() : o);
        if (id == null) throw new IllegalArgumentException("Not registered: " + o);
        return id;
    }

    /** The id under which a built-in registry holds {@code o}, or null. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Identifier registryId(Object o) {
        for (Registry r : BuiltInRegistries.REGISTRY) {
            Identifier id = r.getKey(o);
            if (id != null) return id;
        }
        return null;
    }

    /** An ordered JSON object from key/value pairs; null values are left out. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String toJson(Object o) {
        StringBuilder sb = new StringBuilder();
        Json.write(sb, o, "", Collections.newSetFromMap(new IdentityHashMap<>()));
        return sb.append('\n').toString();
    }

    final class Json {
        private Json() {}

        static void write(StringBuilder sb, Object raw, String ind, Set<Object> seen) {
            // An object met again inside itself (or nested too deep) is written as null.
            if (ind.length() > 100 || raw != null && !seen.add(raw)) {
                sb.append("null");
                return;
            }
            Object o = plain(raw);
            if (o == null) sb.append("null");
            else if (o instanceof Raw r) sb.append(r.json.strip().replace("\n", "\n" + ind));
            else if (o instanceof Boolean || o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) sb.append(o);
            else if (o instanceof Number n) {
                double d = n.doubleValue();
                sb.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(n));
            } else if (o instanceof String s) StringTag.quote(s, sb);
            else {
                String in = ind + "  ";
                String sep = "\n";
                if (o instanceof Map<?, ?> m) {
                    sb.append('{');
                    for (Map.Entry<?, ?> e : m.entrySet()) {
                        if (plain(e.getValue()) == null) continue;
                        Object k = plain(e.getKey());
                        if (k instanceof Map<?, ?> km && km.size() == 1) k = plain(km.values().iterator().next());
                        sb.append(sep).append(in);
                        StringTag.quote(String.valueOf(k), sb);
                        sb.append(": ");
                        write(sb, e.getValue(), in, seen);
                        sep = ",\n";
                    }
                    sb.append(sep.equals("\n") ? "}" : "\n" + ind + "}");
                } else {
                    List<?> l = (List<?>) o;
                    // A list of numbers stays on one line.
                    if (l.stream().allMatch(v -> v instanceof Number)) in = sep = "";
                    sb.append('[');
                    for (Object v : l) {
                        sb.append(sep).append(in);
                        write(sb, v, in, seen);
                        sep = in.isEmpty() ? ", " : ",\n";
                    }
                    sb.append(l.isEmpty() || in.isEmpty() ? "]" : "\n" + ind + "]");
                }
            }
            if (raw != null) seen.remove(raw);
        }

        private record Raw(String json) {}

        /** Converts to null, Raw, Boolean, Number, String, Map or List. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        static Object plain(Object o) {
            if (o == null || o instanceof Raw || o instanceof Boolean || o instanceof Number || o instanceof String
                    || o instanceof Map || o instanceof List) return o;
            if (o instanceof Optional<?> opt) return plain(opt.orElse(null));
            if (o instanceof Character || o instanceof Identifier) return o.toString();
            if (o instanceof ResourceKey<?> k) return k.identifier().toString();
            if (o instanceof TagKey<?> t) return "#" + t.location();
            if (o instanceof StringRepresentable s) return s.getSerializedName();
            if (o instanceof Enum<?> e) return e.name().toLowerCase(Locale.ROOT);
            if (o instanceof Collection<?> c) return new ArrayList<>(c);
            if (o instanceof Registry<?> r) return r.key().identifier().toString();
            if (o instanceof HolderLookup.Provider || o.getClass().isHidden()) return null;
            if (o.getClass().isArray()) {
                List<Object> l = new ArrayList<>();
                for (int i = 0; i < Array.getLength(o); i++) l.add(Array.get(o, i));
                return l;
            }
            Class<?> c = o.getClass();
            if (c.getName().startsWith("java")) return o.toString();
            // A criterion names its trigger by the CriteriaTriggers field holding it.
            if (o instanceof Criterion<?> cr) {
                for (Field tf : CriteriaTriggers.class.getFields())
                    try {
                        if (tf.get(null) == cr.trigger())
                            return obj("trigger", "minecraft:" + tf.getName().toLowerCase(Locale.ROOT), "conditions", cr.triggerInstance());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
            }
            Identifier rid = registryId(o);
            if (rid != null) return rid.toString();
            try {
                Field f = c.getField("CODEC");
                if (Modifier.isStatic(f.getModifiers()) && f.get(null) instanceof Codec codec)
                    return new Raw(codec.encode(o).toJson());
                if (Modifier.isStatic(f.getModifiers()) && f.get(null) instanceof MapCodec mc) {
                    // A dispatched value (chunk generator, structure) is named by its registered codec or its type().
                    CompoundTag t = new CompoundTag();
                    mc.encode(o, t);
                    Identifier type = registryId(mc);
                    for (var mt : c.getMethods())
                        if (type == null && mt.getName().equals("type") && mt.getParameterCount() == 0) type = registryId(mt.invoke(o));
                    if (type != null) t.putString("type", type.toString());
                    return new Raw(t.toJson());
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // no usable codec: written field by field
            }
            Map<String, Object> m = new LinkedHashMap<>();
            try {
                if (c.isRecord()) {
                    for (RecordComponent rc : c.getRecordComponents()) {
                        rc.getAccessor().setAccessible(true);
                        m.put(rc.getName(), rc.getAccessor().invoke(o));
                    }
                    return m;
                }
                for (; c != null && c != Object.class; c = c.getSuperclass())
                    for (Field f : c.getDeclaredFields()) {
                        if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic()) continue;
                        f.setAccessible(true);
                        m.putIfAbsent(f.getName(), f.get(o));
                    }
            } catch (ReflectiveOperationException | RuntimeException e) {
                return o.toString();
            }
            // A holder or holder set is written as the key or tag it names, else as its list or value.
            if (o.getClass().getName().startsWith("net.minecraft.core.Holder")) {
                for (Object v : m.values()) if (v instanceof ResourceKey || v instanceof TagKey) return plain(v);
                for (Object v : m.values()) if (v instanceof List || m.size() == 1) return plain(v);
            }
            return m;
        }
    }
}
