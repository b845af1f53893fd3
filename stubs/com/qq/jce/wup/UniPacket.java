// Stand-in for the JCE/TAF WUP packet (not served): a named request to one servant and function
// that carries named values, each encoded with the JCE tagged format.
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values are kept encoded, with the class name of each, so that {@link #get(String)} can rebuild
 * a struct without being told its type. The packet's bytes are the servant and function names, the
 * number of values, and for each value its name, class name and encoded bytes.
 */
public class UniPacket {
    private String servantName = "";
    private String funcName = "";
    private String encodeName = "UTF-8";
    private final Map<String, String> classNames = new LinkedHashMap<String, String>();
    private final Map<String, byte[]> values = new LinkedHashMap<String, byte[]>();

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public String getServantName() {
        return servantName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getFuncName() {
        return funcName;
    }

    /** The charset of the strings inside the values. */
    public void setEncodeName(String encodeName) {
        this.encodeName = encodeName;
    }

    public <T> void put(String name, T value) {
        if (name == null || value == null) {
            throw new IllegalArgumentException("put: name and value must not be null");
        }
        JceOutputStream os = new JceOutputStream(encodeName);
        os.write((Object) value, 0);
        classNames.put(name, value.getClass().getName());
        values.put(name, os.toByteArray());
    }

    /** The value under this name, rebuilt from its stored class; null if there is none. */
    public Object get(String name) {
        String className = classNames.get(name);
        if (className == null) {
            return null;
        }
        Object prototype;
        if (className.equals(Integer.class.getName())) {
            prototype = Integer.valueOf(0);
        } else if (className.equals(Long.class.getName())) {
            prototype = Long.valueOf(0L);
        } else if (className.equals(String.class.getName())) {
            prototype = "";
        } else {
            try {
                prototype = Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + className, e);
            }
            if (!(prototype instanceof JceStruct)) {
                throw new IllegalStateException(className + " needs a prototype: use getByClass");
            }
        }
        return getByClass(name, prototype);
    }

    /** The value under this name, read into the shape of the prototype; null if there is none. */
    @SuppressWarnings("unchecked")
    public <T> T getByClass(String name, T prototype) {
        byte[] data = values.get(name);
        if (data == null) {
            return null;
        }
        return (T) new JceInputStream(data, encodeName).read((Object) prototype, 0, true);
    }

    public byte[] encode() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(servantName);
            out.writeUTF(funcName);
            out.writeInt(values.size());
            for (Map.Entry<String, byte[]> entry : values.entrySet()) {
                out.writeUTF(entry.getKey());
                out.writeUTF(classNames.get(entry.getKey()));
                // These bytes are this stub's own layout of DataOutputStream strings and ints.
                // They are not the JCE request packet the real class writes, so the two cannot
                // read each other's output.
                out.writeInt(entry.getValue().length);
                out.write(entry.getValue());
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Replaces the names and values with those of an encoded packet. */
    public void decode(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            String servant = in.readUTF();
            String func = in.readUTF();
            int count = in.readInt();
            Map<String, String> readClassNames = new LinkedHashMap<String, String>();
            Map<String, byte[]> readValues = new LinkedHashMap<String, byte[]>();
            for (int i = 0; i < count; i++) {
                String name = in.readUTF();
                readClassNames.put(name, in.readUTF());
                byte[] value = new byte[in.readInt()];
                in.readFully(value);
                readValues.put(name, value);
            }
            servantName = servant;
            funcName = func;
            classNames.clear();
            classNames.putAll(readClassNames);
            values.clear();
            values.putAll(readValues);
        } catch (IOException e) {
            throw new IllegalArgumentException("not a packet", e);
        }
    }
}
