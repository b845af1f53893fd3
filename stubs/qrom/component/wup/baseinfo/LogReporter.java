// Stand-in for the Tencent QRom WUP component (not served): reports logs with a ticket.
package qrom.component.wup.baseinfo;

final class LogReporter {
}
