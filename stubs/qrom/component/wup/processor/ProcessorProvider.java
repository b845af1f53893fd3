// Stand-in for the Tencent QRom WUP component (not served): supplies the pipeline's processing stages.
package qrom.component.wup.processor;

import qrom.component.wup.base.android.HandlerWorkRunner;

public class ProcessorProvider {
    private final HandlerWorkRunner workRunner;
    private final Object preProcessor = new Object();
    private final Object postProcessor = new Object();

    public ProcessorProvider(HandlerWorkRunner workRunner) {
        this.workRunner = workRunner;
    }

    public Object getPreProcessor() {
        return preProcessor;
    }

    public Object getPostProcessor() {
        return postProcessor;
    }
}
