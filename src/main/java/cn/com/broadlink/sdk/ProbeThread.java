/*
 * Runs the core's probe loop through runProbe on its own thread.
 */
package cn.com.broadlink.sdk;

/**
 * 探测线程.
 */
final class ProbeThread extends Thread {

    final ControllerCore controller;

    ProbeThread(ControllerCore controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        super.run();

        controller.runProbe();
    }
}
