// Stand-in for the Tencent QRom WUP component (not served): receives connection statistics.
package qrom.component.wup.connect.report;

public interface StatReporter {
    void reportPsd(String ap, long value);

    void reportAk(String ap, boolean flag);

    void reportRk(String ap, boolean flag);
}
