package com.galsaza.app;

import java.io.File;
import java.util.List;

/**
 * Worker thread that starts a media server scan and clears loadingImages when done.
 */
class WAApplication$3$2 extends Thread {
    final WAApplication$3 this$1;


    WAApplication$3$2(WAApplication$3 outer) {
        super();
        this$1 = outer;
    }

    @Override
    public void run() {
        org.lanvalia.mediaserver.a.d.a(this$1.this$0.getApplicationContext(), null, new org.lanvalia.mediaserver.a.f() {

            @Override
            public void a() {
            }

            @Override
            public void a(List<File> list) {
                try {
                    org.lanvalia.mediaserver.e.a(null);
                } catch(Exception e) {
                    WAApplication.loadingImages = false;
                    e.printStackTrace();
                }
                WAApplication.loadingImages = false;
            }
        });
        // loadingImages is cleared once the scan call returns, which may happen before the
        // callback runs.
        WAApplication.loadingImages = false;
    }
}
