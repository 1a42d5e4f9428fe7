// Stand-in for com.tencent.mmkv.MMKV (Tencent MMKV). The served AAR needs its native library, which
// cannot load on this JVM. This replacement keeps each store in a file <root>/<id>.kv, rewritten on
// every change; instances over the same id reload when another instance has written. The crypt key
// is accepted but the file is not encrypted.
package com.tencent.mmkv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1 << 0;
    public static final int MULTI_PROCESS_MODE = 1 << 1;

    private static String rootDir;
    /** Write count per file, so an instance knows when another one has changed its file. */
    private static final Map<String, AtomicLong> versions = new ConcurrentHashMap<>();

    private final File file;
    private final AtomicLong version;
    private long loadedVersion = -1;
    private final Map<String, Object> values = new LinkedHashMap<>();

    private MMKV(File file) {
        this.file = file;
        this.version = versions.computeIfAbsent(file.getAbsolutePath(), k -> new AtomicLong());
    }

    public static String initialize(String root) {
        File dir = new File(root);
        dir.mkdirs();
        rootDir = dir.getAbsolutePath();
        return rootDir;
    }

    /**
     * The mode and cryptKey are ignored, and the version counters live only in this process, so
     * writes by another process are never noticed, unlike MMKV in MULTI_PROCESS_MODE, which sees
     * them.
     */
    public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        return mmkvWithID(mmapID);
    }

    public static MMKV mmkvWithID(String mmapID) {
        if (rootDir == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        return new MMKV(new File(rootDir, mmapID + ".kv"));
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default");
    }

    public boolean encode(String key, boolean value) { return put(key, value); }
    public boolean encode(String key, int value) { return put(key, value); }
    public boolean encode(String key, long value) { return put(key, value); }
    public boolean encode(String key, float value) { return put(key, value); }
    public boolean encode(String key, double value) { return put(key, value); }
    public boolean encode(String key, String value) { return value == null ? removeAndTrue(key) : put(key, value); }

    public boolean decodeBool(String key) { return decodeBool(key, false); }
    public boolean decodeBool(String key, boolean defaultValue) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }
    public int decodeInt(String key) { return decodeInt(key, 0); }
    public int decodeInt(String key, int defaultValue) {
        Object v = get(key);
        return v instanceof Number && !(v instanceof Float || v instanceof Double) ? ((Number) v).intValue() : defaultValue;
    }
    public long decodeLong(String key) { return decodeLong(key, 0L); }
    public long decodeLong(String key, long defaultValue) {
        Object v = get(key);
        return v instanceof Number && !(v instanceof Float || v instanceof Double) ? ((Number) v).longValue() : defaultValue;
    }
    public float decodeFloat(String key, float defaultValue) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).floatValue() : defaultValue;
    }
    public double decodeDouble(String key, double defaultValue) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : defaultValue;
    }
    public String decodeString(String key) { return decodeString(key, null); }
    public String decodeString(String key, String defaultValue) {
        Object v = get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    public synchronized boolean containsKey(String key) {
        reloadIfStale();
        return values.containsKey(key);
    }

    public synchronized void removeValueForKey(String key) {
        reloadIfStale();
        if (values.remove(key) != null) save();
    }

    public synchronized String[] allKeys() {
        reloadIfStale();
        return values.keySet().toArray(new String[0]);
    }

    /** Every change is already written through; sync only makes sure the file exists. */
    public synchronized void sync() {
        reloadIfStale();
        if (!file.exists()) save();
    }

    private synchronized boolean removeAndTrue(String key) {
        removeValueForKey(key);
        return true;
    }

    private synchronized boolean put(String key, Object value) {
        reloadIfStale();
        values.put(key, value);
        return save();
    }

    private synchronized Object get(String key) {
        reloadIfStale();
        return values.get(key);
    }

    private void reloadIfStale() {
        long current = version.get();
        if (current == loadedVersion) return;
        values.clear();
        if (file.exists()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    String key = readStr(in);
                    char type = in.readChar();
                    switch (type) {
                        case 'Z': values.put(key, in.readBoolean()); break;
                        case 'I': values.put(key, in.readInt()); break;
                        case 'J': values.put(key, in.readLong()); break;
                        case 'F': values.put(key, in.readFloat()); break;
                        case 'D': values.put(key, in.readDouble()); break;
                        default: values.put(key, readStr(in)); break;
                    }
                }
            } catch (IOException e) {
                values.clear();
            }
        }
        loadedVersion = current;
    }

    private boolean save() {
        File tmp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
            out.writeInt(values.size());
            for (Map.Entry<String, Object> e : values.entrySet()) {
                writeStr(out, e.getKey());
                Object v = e.getValue();
                if (v instanceof Boolean) { out.writeChar('Z'); out.writeBoolean((Boolean) v); }
                else if (v instanceof Integer) { out.writeChar('I'); out.writeInt((Integer) v); }
                else if (v instanceof Long) { out.writeChar('J'); out.writeLong((Long) v); }
                else if (v instanceof Float) { out.writeChar('F'); out.writeFloat((Float) v); }
                else if (v instanceof Double) { out.writeChar('D'); out.writeDouble((Double) v); }
                else { out.writeChar('S'); writeStr(out, (String) v); }
            }
        } catch (IOException e) {
            return false;
        }
        if (!tmp.renameTo(file)) return false;
        loadedVersion = version.incrementAndGet();
        return true;
    }

    private static void writeStr(DataOutputStream out, String s) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readStr(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
