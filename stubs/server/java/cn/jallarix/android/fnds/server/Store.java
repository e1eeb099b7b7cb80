/*
 * Stand-in for the app's backend server (test/dev only): the data it keeps. Every collection is a
 * JSON array in <dataDir>/<name>.json (users, birds, faults, ...), loaded at start and written back
 * after each change; stored files live under <dataDir>/files and are named in records by their
 * path relative to the server root ("files/...").
 */
package cn.jallarix.android.fnds.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

final class Store {
    private final Path dir;
    private final Map<String, List<Map<String, Object>>> data = new HashMap<>();

    Store(Path dir) {
        this.dir = dir;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String n = p.getFileName().toString();
                if (!n.endsWith(".json")) continue;
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> l = (List<Map<String, Object>>) Json.parse(Files.readString(p));
                data.put(n.substring(0, n.length() - 5), l);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The live list of a collection (an empty one is created when missing). */
    List<Map<String, Object>> list(String name) {
        return data.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The record whose key equals id (compared as text), or null. */
    Map<String, Object> find(String name, String key, Object id) {
        for (Map<String, Object> r : list(name)) if (str(r.get(key)).equals(str(id))) return r;
        return null;
    }

    long nextId(String name, String key) {
        return list(name).stream().mapToLong(r -> Long.parseLong(str(r.get(key)))).max().orElse(0) + 1;
    }

    void add(String name, Map<String, Object> record) {
        list(name).add(record);
        save(name);
    }

    void save(String name) {
        try {
            Files.writeString(dir.resolve(name + ".json"), Json.pretty(list(name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stores bytes under files/<folder>/ and returns the path relative to the server root. */
    String saveFile(String folder, String fileName, byte[] bytes) {
        String safe = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        try {
            Path d = dir.resolve("files").resolve(folder);
            Files.createDirectories(d);
            String n = System.currentTimeMillis() + "_" + safe;
            for (int k = 1; Files.exists(d.resolve(n)); k++) n = System.currentTimeMillis() + "_" + k + "_" + safe;
            Files.write(d.resolve(n), bytes);
            return "files/" + folder + "/" + n;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }
}
