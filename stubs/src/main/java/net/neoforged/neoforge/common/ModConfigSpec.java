// Stand-in for NeoForge 21.1 / FML (stubs/): written from Permission Manager's calls, not NeoForge's code.
// The values live in a TOML file (night-config) that the host loads when the server starts.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Keeps the defined values and one open file; get and set on any value go straight to that file,
 * so load must run before either, or they throw.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedFileConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /** Reads the file, puts the default in place of each missing or invalid value, and writes it back. */
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig loaded = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build();
        loaded.load();
        for (ConfigValue<?> value : values) {
            // Unlike NeoForge's correction, which also drops keys the spec does not define, this
            // stub leaves such extra keys in the file.
            if (!value.validator.test(loaded.get(value.path))) loaded.set(value.path, value.defaultValue);
            if (value.comment != null) loaded.setComment(value.path, value.comment);
        }
        sectionComments.forEach(loaded::setComment);
        loaded.save();
        config = loaded;
    }

    public void unload() {
        if (config != null) config.close();
        config = null;
    }

    public void save() { loaded().save(); }

    private CommentedFileConfig loaded() {
        if (config == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
        return config;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String comment) { this.comment = comment; return this; }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) sectionComments.put(List.copyOf(path), comment);
            comment = null;
            return this;
        }

        public Builder pop() { path.remove(path.size() - 1); return this; }

        private <V extends ConfigValue<?>> V add(V value) { values.add(value); comment = null; return value; }

        private List<String> at(String name) { List<String> p = new ArrayList<>(path); p.add(name); return p; }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(at(name), defaultValue, comment));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(at(name), defaultValue, comment + "\nRange: " + min + " ~ " + max, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(at(name), defaultValue, comment, o -> o instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values), sectionComments);
            values.forEach(v -> v.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> validator;
        private ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
        }

        @SuppressWarnings("unchecked")
        protected T convert(Object raw) { return (T) raw; }

        @Override
        public T get() { return convert(spec.loaded().get(path)); }

        public void set(T value) { spec.loaded().set(path, value); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) { super(path, defaultValue, comment, o -> o instanceof Boolean); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment, o -> o instanceof Number n && n.longValue() >= min && n.longValue() <= max);
        }

        @Override
        protected Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }
}
