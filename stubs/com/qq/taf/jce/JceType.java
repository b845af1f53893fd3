// Stand-in for the JCE/TAF serialisation library (not served): the type codes of the field headers.
package com.qq.taf.jce;

/** Type codes written after each field's tag. */
final class JceType {
    static final int INT = 0;
    static final int LONG = 1;
    static final int STRING = 2;
    static final int STRUCT_BEGIN = 3;
    static final int STRUCT_END = 4;
    static final int LIST = 5;
    static final int MAP = 6;

    /** The tag of a struct's end marker; field tags are 0..254. */
    static final int END_TAG = 255;

    private JceType() {
    }
}
