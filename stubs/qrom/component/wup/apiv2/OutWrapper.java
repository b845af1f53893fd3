// Stand-in for the Tencent QRom WUP component (not served): an out-parameter of a blocking call.
package qrom.component.wup.apiv2;

public class OutWrapper<T> {
    private T out;

    public void setOut(T out) {
        this.out = out;
    }

    public T getOut() {
        return out;
    }
}
