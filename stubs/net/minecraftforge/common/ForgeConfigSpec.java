// Stand-in for Forge's ForgeConfigSpec: a builder of commented, range-checked values kept in a TOML file (via night-config).
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /**
     * Loads this spec from a TOML file. A missing file is created with every default and comment.
     * An existing file is read; out-of-range values are clamped to the nearest bound, missing or
     * wrong-typed values take the default, and if anything was corrected the file is rewritten.
     */
    public void load(Path file) {
        if (!Files.exists(file)) {
            for (ConfigValue<?> value : values) {
                value.reset();
            }
            write(file);
            return;
        }
        // Unlike Forge, which loads a registered mod config's file itself, here the caller must
        // call this before values come from a file.
        CommentedConfig read = new TomlParser().parse(file, FileNotFoundAction.THROW_ERROR);
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            corrected |= !value.accept(read.get(value.path));
        }
        if (corrected) {
            write(file);
        }
    }

    private void write(Path file) {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            out.set(value.path, value.get());
            out.setComment(value.path, value.comment());
        }
        for (Map.Entry<List<String>, String> section : sectionComments.entrySet()) {
            out.setComment(section.getKey(), section.getValue());
        }
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new TomlWriter().write(out, file, WritingMode.REPLACE);
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String[] pendingComment = new String[0];

        public Builder comment(String... lines) {
            pendingComment = lines.clone();
            return this;
        }

        public Builder push(String name) {
            currentPath.addAll(Arrays.asList(name.split("\\.")));
            if (pendingComment.length > 0) {
                sectionComments.put(List.copyOf(currentPath), String.join("\n", pendingComment));
            }
            pendingComment = new String[0];
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            currentPath.remove(currentPath.size() - 1);
            pendingComment = new String[0];
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, takeComment()));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max, takeComment()));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, min, max, takeComment()));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values), Collections.unmodifiableMap(new LinkedHashMap<>(sectionComments)));
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.addAll(Arrays.asList(name.split("\\.")));
            for (ConfigValue<?> existing : values) {
                if (existing.path.equals(path)) {
                    throw new IllegalStateException("Config value defined twice: " + String.join(".", path));
                }
            }
            return List.copyOf(path);
        }

        private String[] takeComment() {
            String[] comment = pendingComment;
            pendingComment = new String[0];
            return comment;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public abstract static class ConfigValue<T> {
        final List<String> path;
        private final T defaultValue;
        private final String[] commentLines;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, String[] commentLines) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.commentLines = commentLines;
            this.value = defaultValue;
        }

        /** The loaded value, or the default before the spec is loaded. */
        public T get() {
            // Forge instead throws IllegalStateException when a value is read before its config is
            // loaded.
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        void reset() {
            value = defaultValue;
        }

        /** Takes a raw value read from the file; returns false if it had to be corrected. */
        boolean accept(Object raw) {
            T checked = check(raw);
            value = checked == null ? defaultValue : checked;
            return checked != null && checked.equals(raw);
        }

        /** Returns the usable value for raw (clamped if needed), or null if raw is missing or wrong-typed. */
        abstract T check(Object raw);

        String rangeLine() {
            return null;
        }

        String comment() {
            List<String> lines = new ArrayList<>(Arrays.asList(commentLines));
            if (rangeLine() != null) {
                lines.add(rangeLine());
            }
            return lines.isEmpty() ? null : String.join("\n", lines);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String[] comment) {
            super(path, defaultValue, comment);
        }

        @Override
        Boolean check(Object raw) {
            return raw instanceof Boolean ? (Boolean) raw : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max, String[] comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer check(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long)) {
                return null;
            }
            long v = ((Number) raw).longValue();
            return (int) Math.max(min, Math.min(max, v));
        }

        @Override
        String rangeLine() {
            return "Range: " + min + " ~ " + max;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max, String[] comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Double check(Object raw) {
            if (!(raw instanceof Number) || Double.isNaN(((Number) raw).doubleValue())) {
                return null;
            }
            return Math.max(min, Math.min(max, ((Number) raw).doubleValue()));
        }

        @Override
        String rangeLine() {
            return "Range: " + min + " ~ " + max;
        }
    }
}
