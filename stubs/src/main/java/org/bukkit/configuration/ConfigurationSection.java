// Stand-in for the server API's ConfigurationSection: a tree of values addressed by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.get(path);
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection s ? s.get(path.substring(dot + 1)) : null;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path); else values.put(path, value);
            return;
        }
        Object child = values.get(path.substring(0, dot));
        if (!(child instanceof ConfigurationSection)) values.put(path.substring(0, dot), child = new ConfigurationSection());
        ((ConfigurationSection) child).set(path.substring(dot + 1), value);
    }

    /**
     * deep is ignored: only this level's keys are returned, while the server API also returns
     * nested keys as dotted paths when deep is true.
     */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(values.keySet()); }
    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection s ? s : null; }
    public String getString(String path, String def) { Object v = get(path); return v != null ? v.toString() : def; }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public List<Integer> getIntegerList(String path) {
        List<Integer> list = new ArrayList<>();
        // Only Number elements are kept; the server API also converts numeric strings in the list,
        // which this stub drops.
        if (get(path) instanceof List<?> l) for (Object o : l) if (o instanceof Number n) list.add(n.intValue());
        return list;
    }

    /** Fills this section from parsed YAML, nested maps becoming sections. */
    protected ConfigurationSection load(Map<?, ?> map) {
        map.forEach((k, v) -> values.put(String.valueOf(k), v instanceof Map<?, ?> m ? new ConfigurationSection().load(m) : v));
        return this;
    }

    /** The tree as nested maps, for writing. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((k, v) -> map.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return map;
    }
}
