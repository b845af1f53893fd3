// Stand-in for the JCE/TAF serialisation library (not served): prints struct fields for logs.
package com.qq.taf.jce;

/** Appends field values to a StringBuilder, indented by the nesting level. */
public class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    /** Appends "name: value" on its own line. */
    public JceDisplayer display(String value, String name) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        if (name != null) {
            sb.append(name).append(": ");
        }
        sb.append(value == null ? "null" : value).append('\n');
        return this;
    }

    /** Appends the value, followed by a "|" separator unless it is the last field. */
    public JceDisplayer displaySimple(String value, boolean notLast) {
        sb.append(value == null ? "null" : value);
        if (notLast) {
            sb.append('|');
        }
        return this;
    }
}
