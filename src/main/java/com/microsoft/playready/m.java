/*
 * Registers an l.a update callback on the engine when constructed; on each engine update it copies
 * its threshold-listener list under lock b and walks the copy.
 */
package com.microsoft.playready;

import java.util.ArrayList;

final class m {

    private l                                         c = null;
    private ArrayList<PlaybackStatistics.IThresholdReachedListener> a = new ArrayList<PlaybackStatistics.IThresholdReachedListener>();
    private Object                                    b = new Object();

    m(l engine) {
        this.c = engine;

        class a implements l.a {
            @Override
            public void a() {

                ArrayList<PlaybackStatistics.IThresholdReachedListener> callbacksCopy = new ArrayList<PlaybackStatistics.IThresholdReachedListener>();
                // Copying under b means the engine's worker thread holds b only for the copy, not
                // while walking the listeners.
                synchronized (b) {
                    callbacksCopy.addAll(m.this.a);
                }

                // the copied listeners are not notified of anything
                for (PlaybackStatistics.IThresholdReachedListener callback : callbacksCopy) {
                }
            }
        }

        this.c.a(new a());
    }
}
