// Stand-in for the JCE/TAF serialisation library (not served): the base of every tagged struct.
package com.qq.taf.jce;

/**
 * A struct that writes its fields to a {@link JceOutputStream} and reads them back from a
 * {@link JceInputStream}, each field under its own tag.
 */
public abstract class JceStruct implements java.io.Serializable {

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    /** Appends a readable form of the fields; structs that print themselves override it. */
    public void display(StringBuilder sb, int level) {
    }

    /** Appends a one-line form of the fields; structs that print themselves override it. */
    public void displaySimple(StringBuilder sb, int level) {
    }
}
