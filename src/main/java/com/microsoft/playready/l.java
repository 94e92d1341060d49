/*
 * Wraps one Native_Class9 instance, turning its queries into Java return types and relaying its
 * notifications to three separate listener lists, each with its own lock (c under d, e under f, g
 * under h). The constructor installs three native handlers; the first one hands each notification
 * to a cached thread pool, whose worker runs a() and calls every registered l.a callback. Fragment
 * lookups go straight to the native methods: a(int, long) finds a fragment index for a time,
 * a(int, int) turns that index into a FragmentInfo in microseconds, and a(int, int, int) reads raw
 * fragment bytes.
 */
package com.microsoft.playready;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Reads fragment metadata and data for each media stream through the native core and
 * notifies registered callbacks of updates.
 */
final class l {

    /**
     * Holds an int and an int array copied by reference from a native internal_class_2; b() hands
     * back the stored array itself, so anything a caller writes into it is seen by every other
     * holder.
     */
    public static final class b {
        @SuppressWarnings("WeakerAccess")
        final private int   a;
                        private final int[] b;

        b(Native_Class9.internal_class_2 internalSet) {
            a = internalSet.mField1;
            b = internalSet.mField2;
        }

        @SuppressWarnings("unused")
        public final int a() { return a; }

        @SuppressWarnings("unused")
        public final int[] b() { return b; }
    }

    /**
     * Update callbacks added by a(a) and called by a(); every access happens while holding d.
     */
    private final        ArrayList<a> c = new ArrayList<a>();
    private              Object       d = new Object();
    /**
     * Callbacks for per-fragment events, added and removed under f and called by a(int, int,
     * long).
     */
    private final        ArrayList<c> e = new ArrayList<c>();
    private              Object       f = new Object();
    /**
     * Second callback list, added through b(a) and called by b() while holding h.
     */
    private final        ArrayList<a> g = new ArrayList<a>();
    private              Object       h = new Object();

    private final Native_Class9   b = new Native_Class9();
    /**
     * A cached pool starts new threads when needed, so two native notifications can run a() on two
     * threads at once; the lock on d makes the callback passes run one after another.
     */
    ExecutorService i = Executors.newCachedThreadPool();
    Runnable        a = null;

    l() {
        final l base = this;

        this.a = new Runnable() {
            @Override
            public final void run() {
                base.a();
            }
        };

        // The native notification only submits the runnable, so the callbacks run on a pool thread
        // and not on the native caller's thread.
        this.b.setHandler1(new Native_Class9.IHandler_1() {
            @SuppressWarnings("unused")
            @Override
            public final void call() throws Exception {
                base.i.submit(base.a);
            }
        });

        this.b.setHandler2(new l$3(this));

        this.b.setHandler3(new l$4(this));
    }

    /**
     * Callback receiving update notifications. Callbacks registered through a(a) are invoked
     * from a worker thread of the executor.
     */
    interface a {  void a(); }

    @SuppressWarnings("unused")
    public final void a(a callback) {
        synchronized(d) { c.add(callback); }
    }

    /**
     * The list is iterated while d is held, so a callback must not add to c from inside this pass;
     * the for-each loop would then throw ConcurrentModificationException.
     */
    final void a() {
        synchronized(d) {
            for(a callback: c) {
                callback.a();
            }
        }
    }

    @SuppressWarnings("unused")
    public final void a(c cb) {
        synchronized (f) { e.add(cb); };
    }

    @SuppressWarnings("unused")
    public final void b(c cb) {
        synchronized (f) { e.remove(cb); };
    }

    @SuppressWarnings("unused")
    final void a(int streamId, int fragmentId, long timestamp) {
        synchronized (f) {
            for (c cb : e) {
                cb.a(streamId, fragmentId, timestamp);
            }
        }
    }

    public final void b(a callback) {
        synchronized(h) { g.add(callback); }
    }

    final void b() {
        synchronized(h) {
            for(a callback: g) {
                callback.a();
            }
        }
    }

    /**
     * The time is multiplied by 1000 before the native lookup: for example, 5 becomes 5000. Values
     * above Long.MAX_VALUE / 1000 overflow and wrap.
     */
    public final int a(int streamId, long timeStamp) throws
                                      FragmentEOSException, FragmentBOSException {
        return b.method_5(streamId, timeStamp * 1000);
    }

    /**
     * Returns metadata for the fragment at the given index of a stream.
     */
    public final FragmentIterator.FragmentInfo a(int streamId, int index) throws
                                                               FragmentEOSException, FragmentBOSException {
        Native_Class9.internal_class_1 internal = b.method_6(streamId, index);

        return new FragmentIterator.FragmentInfo(internal.mField1,
                                                 internal.mField2,
                                                 TimeUnit.MICROSECONDS,
                                                 internal.mField3);
    }

    public final byte[] a(int streamId, int index, int offset) throws
                                         FragmentEOSException, FragmentBOSException {
        return b.method_7(streamId, index, offset);
    }

    public final long c() {
        return b.method_4();
    }

    /**
     * With no current stream the native side gets -1 as its id. For example, a null stream and
     * streams with ids 2 and 5 give method_8(-1, {2, 5}); an empty list gives a zero-length array.
     */
    @SuppressWarnings("unused")
    public final void a(MediaStream stream, ArrayList<MediaStream> streams) {
        int   currentStreamId = -1;
        int[] selectedStreams = null;

        if (stream != null) {
            currentStreamId = stream.b();
        }

        selectedStreams = new int[streams.size()];
        for (int i=0; i < streams.size(); i++) {
            selectedStreams[i] = streams.get(i).b();
        }

        b.method_8(currentStreamId, selectedStreams);
    }

    /**
     * Each call builds a new b from a fresh native result.
     */
    @SuppressWarnings("unused")
    public final b d() {
        return new b(b.method_9());
    }
}
