// Stand-in for the JCE/TAF serialisation library (not served): reads the tagged fields that
// JceOutputStream writes.
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads fields by tag. Fields stand in increasing tag order, so a read looks ahead from the
 * current position, skipping lower tags, and stops at a higher tag or at the end of the current
 * struct: then the tag is absent, and a required tag is an error while an optional one gives back
 * the default (or null).
 */
public class JceInputStream {
    private final ByteBuffer buffer;
    private final String charset;

    public JceInputStream(byte[] data) {
        this(data, "UTF-8");
    }

    public JceInputStream(byte[] data, String charset) {
        this.buffer = ByteBuffer.wrap(data);
        this.charset = charset;
    }

    /** Moves to the field with this tag and returns its type, or -1 (position kept) if absent. */
    private int seek(int tag, boolean required) {
        try {
            // Each field here starts with a whole tag byte and a type byte, and numbers have a
            // fixed width. Real JCE packs type and tag into one head byte and shrinks numbers, so
            // its data does not read here.
            while (buffer.remaining() >= 2) {
                int start = buffer.position();
                int fieldTag = buffer.get() & 0xff;
                int type = buffer.get() & 0xff;
                if (fieldTag == tag && type != JceType.STRUCT_END) {
                    return type;
                }
                if (fieldTag > tag || type == JceType.STRUCT_END) {
                    buffer.position(start);
                    break;
                }
                skip(type);
            }
        } catch (BufferUnderflowException e) {
            throw new IllegalStateException("truncated data before tag " + tag, e);
        }
        if (required) {
            throw new IllegalStateException("required tag " + tag + " is missing");
        }
        return -1;
    }

    private void skip(int type) {
        switch (type) {
            case JceType.INT:
                buffer.position(buffer.position() + 4);
                break;
            case JceType.LONG:
                buffer.position(buffer.position() + 8);
                break;
            case JceType.STRING:
                int length = buffer.getInt();
                buffer.position(buffer.position() + length);
                break;
            case JceType.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            case JceType.LIST: {
                int size = buffer.getInt();
                for (int i = 0; i < size; i++) {
                    skipField();
                }
                break;
            }
            case JceType.MAP: {
                int size = buffer.getInt();
                for (int i = 0; i < size * 2; i++) {
                    skipField();
                }
                break;
            }
            default:
                throw new IllegalStateException("unknown field type " + type);
        }
    }

    private void skipField() {
        buffer.get();
        skip(buffer.get() & 0xff);
    }

    /** Skips the remaining fields of a struct and its end marker. */
    private void skipToStructEnd() {
        while (true) {
            buffer.get();
            int type = buffer.get() & 0xff;
            if (type == JceType.STRUCT_END) {
                return;
            }
            skip(type);
        }
    }

    private long readNumber(int type, int tag) {
        // Only INT and LONG hold numbers here. Real JCE also reads zero, byte and short encodings
        // into an int or long.
        if (type == JceType.INT) {
            return buffer.getInt();
        }
        if (type == JceType.LONG) {
            return buffer.getLong();
        }
        throw new IllegalStateException("tag " + tag + " holds no number (type " + type + ")");
    }

    public int read(int defaultValue, int tag, boolean required) {
        int type = seek(tag, required);
        return type < 0 ? defaultValue : (int) readNumber(type, tag);
    }

    public long read(long defaultValue, int tag, boolean required) {
        int type = seek(tag, required);
        return type < 0 ? defaultValue : readNumber(type, tag);
    }

    public String readString(int tag, boolean required) {
        int type = seek(tag, required);
        if (type < 0) {
            return null;
        }
        return readStringBody(type, tag);
    }

    private String readStringBody(int type, int tag) {
        if (type != JceType.STRING) {
            throw new IllegalStateException("tag " + tag + " holds no string (type " + type + ")");
        }
        byte[] data = new byte[buffer.getInt()];
        buffer.get(data);
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads a value shaped like the prototype: a struct of the prototype's class, a list whose
     * elements are shaped like its first element, a map whose keys and values are shaped like its
     * first entry, a boxed int or long, or a string. An absent optional tag gives null.
     */
    public Object read(Object prototype, int tag, boolean required) {
        int type = seek(tag, required);
        if (type < 0) {
            return null;
        }
        return readValue(prototype, type, tag);
    }

    /**
     * Only strings, boxed ints and longs, structs, collections and maps are read here. Real JCE
     * also reads booleans, bytes, shorts, floats, doubles and arrays.
     */
    private Object readValue(Object prototype, int type, int tag) {
        if (prototype instanceof String) {
            return readStringBody(type, tag);
        }
        if (prototype instanceof Integer) {
            return (int) readNumber(type, tag);
        }
        if (prototype instanceof Long) {
            return readNumber(type, tag);
        }
        if (prototype instanceof JceStruct) {
            if (type != JceType.STRUCT_BEGIN) {
                throw new IllegalStateException("tag " + tag + " holds no struct (type " + type + ")");
            }
            JceStruct struct;
            try {
                struct = ((JceStruct) prototype).getClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + prototype.getClass().getName(), e);
            }
            struct.readFrom(this);
            skipToStructEnd();
            return struct;
        }
        if (prototype instanceof Collection) {
            if (type != JceType.LIST) {
                throw new IllegalStateException("tag " + tag + " holds no list (type " + type + ")");
            }
            Iterator<?> it = ((Collection<?>) prototype).iterator();
            Object element = it.hasNext() ? it.next() : null;
            int size = buffer.getInt();
            List<Object> list = new ArrayList<Object>(size);
            for (int i = 0; i < size; i++) {
                list.add(readElement(element, 0));
            }
            return list;
        }
        if (prototype instanceof Map) {
            if (type != JceType.MAP) {
                throw new IllegalStateException("tag " + tag + " holds no map (type " + type + ")");
            }
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) prototype).entrySet().iterator();
            Map.Entry<?, ?> entry = it.hasNext() ? it.next() : null;
            int size = buffer.getInt();
            Map<Object, Object> map = new HashMap<Object, Object>();
            for (int i = 0; i < size; i++) {
                Object key = readElement(entry == null ? null : entry.getKey(), 0);
                Object value = readElement(entry == null ? null : entry.getValue(), 1);
                map.put(key, value);
            }
            return map;
        }
        throw new IllegalStateException("no prototype to read tag " + tag + " with");
    }

    private Object readElement(Object prototype, int tag) {
        buffer.get();
        int type = buffer.get() & 0xff;
        if (prototype == null) {
            throw new IllegalStateException("no prototype for the elements at tag " + tag);
        }
        return readValue(prototype, type, tag);
    }
}
