// Stand-in for the Tencent QRom WUP component (not served): a value built on first use and kept while it is valid.
package qrom.component.wup.base.utils;

public abstract class ValueCacheHolder<T> {
    protected T mValue;

    protected abstract T buildValue();

    /** Whether the cached value may be kept; by default any non-null value. */
    protected boolean isValueValid() {
        return mValue != null;
    }

    public synchronized T getValue() {
        if (!isValueValid()) {
            mValue = buildValue();
        }
        return mValue;
    }
}
