// Stand-in for the JCE/TAF serialisation library (not served): writes tagged fields.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Map;

/**
 * Writes fields as (tag, type, value). Ints take 4 bytes and longs 8, big-endian; a string is its
 * byte length and bytes in the stream's charset; a struct is written between a begin and an end
 * marker; a list is its size and its elements under tag 0; a map is its size and each key under
 * tag 0 with its value under tag 1.
 */
public class JceOutputStream {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private final String charset;

    public JceOutputStream() {
        this("UTF-8");
    }

    public JceOutputStream(String charset) {
        this.charset = charset;
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    private void writeHead(int type, int tag) throws IOException {
        if (tag < 0 || tag >= JceType.END_TAG) {
            throw new IllegalArgumentException("tag out of range: " + tag);
        }
        out.writeByte(tag);
        out.writeByte(type);
    }

    public void write(int value, int tag) {
        try {
            writeHead(JceType.INT, tag);
            out.writeInt(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(long value, int tag) {
        try {
            writeHead(JceType.LONG, tag);
            out.writeLong(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A null string is written as an empty one. */
    public void write(String value, int tag) {
        try {
            byte[] data;
            try {
                data = (value == null ? "" : value).getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                data = (value == null ? "" : value).getBytes("UTF-8");
            }
            writeHead(JceType.STRING, tag);
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes a struct, a collection, a map, a boxed int or long, or a string. A null value is
     * left out, so a reader sees the tag as absent.
     */
    public void write(Object value, int tag) {
        if (value == null) {
            return;
        }
        try {
            if (value instanceof String) {
                write((String) value, tag);
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                write(((Number) value).intValue(), tag);
            } else if (value instanceof Long) {
                write(((Long) value).longValue(), tag);
            } else if (value instanceof JceStruct) {
                writeHead(JceType.STRUCT_BEGIN, tag);
                ((JceStruct) value).writeTo(this);
                out.writeByte(JceType.END_TAG);
                out.writeByte(JceType.STRUCT_END);
            } else if (value instanceof Collection) {
                Collection<?> list = (Collection<?>) value;
                writeHead(JceType.LIST, tag);
                out.writeInt(list.size());
                for (Object element : list) {
                    write(element, 0);
                }
            } else if (value instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) value;
                writeHead(JceType.MAP, tag);
                out.writeInt(map.size());
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    write(entry.getKey(), 0);
                    write(entry.getValue(), 1);
                }
            } else {
                throw new IllegalArgumentException("cannot write " + value.getClass().getName());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
