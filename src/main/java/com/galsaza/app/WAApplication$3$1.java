package com.galsaza.app;

/**
 * Worker thread that makes two calls into the media server, each guarded so a failure in the first
 * does not stop the second.
 */
class WAApplication$3$1 extends Thread {
    final WAApplication$3 this$1;


    WAApplication$3$1(WAApplication$3 outer) {
        super();
        this$1 = outer;
    }

    @Override
    public void run() {
        try {
            org.lanvalia.mediaserver.e.a(null);
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            org.lanvalia.mediaserver.e.a();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
