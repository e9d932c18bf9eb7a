package app.edit;

import java.util.Objects;

/**
 * Points at the file that holds an edit's effect data; two references are equal when their
 * paths are.
 */
public class EffectRef {
    public final String path;

    public EffectRef(String path) {
        this.path = path;
    }

    public EffectRef copy() {
        return new EffectRef(path);
    }

    @Override
    public boolean equals(Object o) {
        // Null paths are allowed: two references with null paths are equal, and their hash is 0.
        return o instanceof EffectRef && Objects.equals(path, ((EffectRef) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }
}
