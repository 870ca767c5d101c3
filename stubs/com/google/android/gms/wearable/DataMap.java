/* Stand-in for Google Play Services (not the real library): a map of int and String[] values with its own byte form. */
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DataMap {
    private static final byte TYPE_INT = 1;
    private static final byte TYPE_STRING_ARRAY = 2;

    private final TreeMap<String, Object> map = new TreeMap<>();

    public DataMap() {
    }

    public void putInt(String key, int value) {
        map.put(key, value);
    }

    public void putStringArray(String key, String[] value) {
        map.put(key, value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = map.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public String[] getStringArray(String key) {
        Object value = map.get(key);
        return value instanceof String[] ? (String[]) value : null;
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    public void putAll(DataMap other) {
        map.putAll(other.map);
    }

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(map.size());
            for (Map.Entry<String, Object> e : map.entrySet()) {
                out.writeUTF(e.getKey());
                if (e.getValue() instanceof Integer) {
                    out.writeByte(TYPE_INT);
                    out.writeInt((Integer) e.getValue());
                } else {
                    String[] array = (String[]) e.getValue();
                    out.writeByte(TYPE_STRING_ARRAY);
                    out.writeInt(array == null ? -1 : array.length);
                    for (int i = 0; array != null && i < array.length; i++) {
                        out.writeBoolean(array[i] != null);
                        if (array[i] != null) {
                            out.writeUTF(array[i]);
                        }
                    }
                }
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DataMap fromByteArray(byte[] bytes) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            DataMap dataMap = new DataMap();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = in.readUTF();
                byte type = in.readByte();
                if (type == TYPE_INT) {
                    dataMap.map.put(key, in.readInt());
                } else if (type == TYPE_STRING_ARRAY) {
                    int length = in.readInt();
                    String[] array = length < 0 ? null : new String[length];
                    for (int j = 0; j < length; j++) {
                        array[j] = in.readBoolean() ? in.readUTF() : null;
                    }
                    dataMap.map.put(key, array);
                } else {
                    throw new IllegalArgumentException("Unknown type tag " + type);
                }
            }
            return dataMap;
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
