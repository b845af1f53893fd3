// Stand-in for the BroadLink device/cloud SDK (not served): standard control data.
package cn.com.broadlink.sdk.data.controller;

import java.util.ArrayList;

/** Standard control data: parameter names and, for each, its values. */
public class BLStdData {
    private ArrayList<String> params = new ArrayList<String>();
    private ArrayList<ArrayList<Value>> vals = new ArrayList<ArrayList<Value>>();

    public ArrayList<String> getParams() {
        return params;
    }

    public void setParams(ArrayList<String> params) {
        this.params = params;
    }

    public ArrayList<ArrayList<Value>> getVals() {
        return vals;
    }

    public void setVals(ArrayList<ArrayList<Value>> vals) {
        this.vals = vals;
    }

    /** One value and its index. */
    public static class Value<T> {
        private int idx;
        private T val;

        public int getIdx() {
            return idx;
        }

        public void setIdx(int idx) {
            this.idx = idx;
        }

        public T getVal() {
            return val;
        }

        public void setVal(T val) {
            this.val = val;
        }
    }
}
