// Stand-in for the Tencent QRom WUP component (not served): a stage of the request pipeline.
package qrom.component.wup.guid;

public class GuidPreProcessor {
}
