/*
 * Extends HashMap so it can be written to a file with Java object serialization and reloaded
 * later. The file holds an int count followed by alternating key and value objects. The
 * constructor reads that layout, and save writes it after the mutating overrides mark the map
 * dirty. Changes reach disk only when save is called; a missing file just gives an empty map.
 */
package com.amazon.whisperlink.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A file backed hash map. All methods are the same as the non-persistent version except for save.
 * Call save whenever a put or remove is issued to make the hashmap persistent
 */
public class StoreableHashMap extends HashMap {
    private File file;
    /**
     * Set by put, putAll, clear and by removing a present key. The constructor loads through
     * super.put, so a freshly loaded map starts clean and save does nothing until it changes.
     */
    private boolean isDirty = false;

    public StoreableHashMap(final File file) throws IOException {
        super();
        this.file = file;

        ObjectInputStream input = null;
        try {
            input = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            final int size = input.readInt();
            for (int i = 0; i < size; i++) {
                // Arguments are evaluated left to right, so the key is read before its value,
                // matching the order save writes them.
                super.put(input.readObject(), input.readObject());
            }
        } catch (FileNotFoundException e) {
            // Do nothing, object still empty.
        } catch (Exception e) {
            // Wraps stream corruption and ClassNotFoundException in an IOException; the caller
            // gets no map.
            throw new IOException("Unable to read existing file.", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Object put(final Object key, final Object value) {
        // Marks the map dirty even when the new value equals the old one.
        final Object result = super.put(key, value);
        isDirty = true;
        return result;
    }

    @Override
    public Object remove(final Object key) {
        // Checked before removing, because the returned value cannot tell an absent key from a key
        // mapped to null.
        final boolean present = containsKey(key);
        final Object result = super.remove(key);
        // Removing an absent key leaves the map clean.
        if (present) {
            isDirty = true;
        }
        return result;
    }

    @Override
    public void putAll(final Map map) {
        super.putAll(map);
        isDirty = true;
    }

    @Override
    public void clear() {
        super.clear();
        isDirty = true;
    }

    /**
     * Rewrites the whole file, truncating it on open, and does nothing while the map is clean.
     * Every key and value must be Serializable, or the write fails and the error is rethrown as an
     * IOException.
     */
    public void save() throws IOException {
        if (!isDirty) {
            return;
        }

        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeInt(this.size());
            for (final Object element : this.entrySet()) {
                final Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>)element;
                final Object key = entry.getKey();
                final Object value = entry.getValue();
                out.writeObject(key);

                out.writeObject(value);
            }
            out.flush();
            // Cleared only after flush succeeds, so a failed save leaves the map dirty and a later
            // save retries.
            isDirty = false;
        } catch (Exception e) {
            throw new IOException("Failed to save file.", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
