package com.microsoft.playready;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Dispatches update events for one or more MediaStreams to their registered listeners.
 */
public class k implements l.a {
    private l                a = null;
    private MediaPlayer      b = null;
    private Handler          c = null;
    /**
     * Per-stream listener state keyed by the id from MediaStream.b(). An entry exists only while
     * it has at least one listener.
     */
    private SparseArray<a>   d = new SparseArray<a>();

    @SuppressWarnings("unused")
    public k(l engine, MediaPlayer player, Looper callbackLooper) {
        this.b = player;
        this.a = engine;
        c      = new Handler(callbackLooper);

        // Registers for engine update notifications. The handler moves each dispatch onto
        // callbackLooper's thread.
        this.a.a(this);
    }

    /**
     * Registers an update listener for the given stream.
     */
    @SuppressWarnings("unused")
    public final void a(IStreamUpdateListener cb, MediaStream stream) {
        synchronized(this) {
            int id = stream.b();

            // Later registrations for the same stream reuse the entry, so its baseline timestamp
            // and start time come from the first registration.
            a entry = d.get(id);
            if (entry == null) {
                entry = new a(stream, this.a);
                d.put(id, entry);
            }

            entry.a(cb);
        }
    }

    /** Unregisters an update listener for the given stream. */
    @SuppressWarnings("unused")
    public final void b(IStreamUpdateListener cb, MediaStream stream) {
        a(cb, stream.b());
    }

    /** Unregisters an update listener for the given stream ID. */
    @SuppressWarnings("WeakerAccess")
    final void a(IStreamUpdateListener cb, int streamId) {
        synchronized(this) {
            a entry = d.get(streamId);
            if (entry != null) {
                entry.b(cb);
                // Drop the entry once its last listener is gone, so no empty state is kept or
                // dispatched.
                if ( !entry.a()) {  // cleanup if stream no longer needed
                    d.remove(streamId);
                }
            }
        }
    }

    // Invoked from a worker thread of l.
    @Override
    public final void a() {
        synchronized(this) {

            // clone the states to ensure a coherent view
            final SparseArray<a> states = this.d.clone();

            // The copy is taken under the lock. Description lookup and listener calls run later on
            // the looper thread, outside this lock.
            Runnable eventTask = new Runnable() {
                @Override
                public final void run() {
                    MediaDescription desc = null;
                    // If the player cannot give a description, this event is dropped and no
                    // listener is called.
                    try {
                        desc = b.getCurrentMediaDescription();
                    } catch(java.lang.IllegalStateException e) {
                        e.printStackTrace();
                    }

                    if (desc != null) {
                        for (int i=0; i < desc.getStreamCount(); i++) {
                            // States are looked up by stream position i, so an entry is reached
                            // only when its stream id equals that position.
                            a entry = states.get(i);
                            if (entry != null) {
                                entry.a(desc.getStreamAt(i));
                            }
                        }
                    }
                }
            };
            c.post(eventTask);
        }
    }

    /**
     * State maintained for each media stream containing a list of active listeners, the last
     * seen stream timestamp and the start time of the stream's first fragment.
     */
    @SuppressWarnings("unused")
    final static class a {

        /**
         * c is the stream id, b the last timestamp seen and a the first-fragment start time. b and
         * a are the baseline that a(MediaStream) compares against.
         */
        private             int  c;
        private             long b = 0;
        private             long a = 0;

        private l                                 d = null;
        private final List<IStreamUpdateListener> e = new ArrayList<IStreamUpdateListener>();

        @SuppressWarnings("unused")
        public a(MediaStream stream, l engine) {
            d = engine;

            c = stream.b();
            b = stream.a();

            a = a(d, c);
        }

        @SuppressWarnings("unused")
        public final void a(IStreamUpdateListener listener) {
            synchronized(this) {
                e.add(listener);
            }
        }

        @SuppressWarnings("unused")
        public final void b(IStreamUpdateListener listener) {
            synchronized(this) {
                e.remove(listener);
            }
        }

        public final boolean a() {
            synchronized(this) {
                return !e.isEmpty();
            }
        }

        // Start time of the stream's first fragment, or 0 when it cannot be read.
        private static long a(l engine, int streamId) {
            long startTime = 0;
            try {
                // Finds the fragment index at time 0, then reads that fragment's start time in
                // microseconds. A failure in either call gives 0.
                final int startIndex = engine.a(streamId, 0L);
                startTime = engine.a(streamId, startIndex).getStartTime(TimeUnit.MICROSECONDS);
            } catch(Exception ignore) { }

            return startTime;
        }

        /**
         * Notifies only when the stream timestamp changed or the first fragment's start time
         * moved. The start time is read either way, so the next event compares with the current
         * one.
         */
        public final void a(MediaStream stream) {
            assert stream.b() == c;

            long timestampCopy = 0L;
            long startTimeCopy = 0L;
            boolean shouldUpdate = true;
            final ArrayList<IStreamUpdateListener> callbacksCopy = new ArrayList<IStreamUpdateListener>();

            synchronized(this) {
                timestampCopy = stream.a();
                startTimeCopy = a(d, c);
                shouldUpdate = (timestampCopy != b) || (startTimeCopy != a);

                if (shouldUpdate) {
                    // Listeners are copied under the lock and called outside it, so onStreamUpdate
                    // may register or unregister listeners without disturbing this loop.
                    callbacksCopy.addAll(e);
                }
            }

            if (shouldUpdate) {
                for (IStreamUpdateListener cb: callbacksCopy) {
                    try {
                        cb.onStreamUpdate(stream);
                    } catch(Exception ignore) { }
                }

                b = timestampCopy;
                a = startTimeCopy;
            }
        }

    }
}
