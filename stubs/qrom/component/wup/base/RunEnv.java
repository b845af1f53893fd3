// Stand-in for the Tencent QRom WUP component (not served): the environment that requests go to.
package qrom.component.wup.base;

public final class RunEnv {
    private static final RunEnv INSTANCE = new RunEnv();
    private volatile RunEnvType envType = RunEnvType.IDC;

    private RunEnv() {
    }

    public static RunEnv get() {
        return INSTANCE;
    }

    public void setEnvType(RunEnvType envType) {
        this.envType = envType;
    }

    public RunEnvType getEnvType() {
        return envType;
    }
}
