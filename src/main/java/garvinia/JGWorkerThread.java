package garvinia;

import java.util.ArrayList;

/**
 * A worker thread that processes all Runnables given to it serially.
 */
public class JGWorkerThread extends Thread {

    /**
     * Each queued item, and each quit() marker, is paired with exactly one signal() here, so a
     * returned wait means the list holds at least one entry.
     */
    private Waitable myWaitable = new Waitable();
    private ArrayList<Runnable> myPackages = new ArrayList<Runnable>();
    private boolean myIsSerializing;

    /**
     * @param identifier    A name for this thread. Useful when debugging.
     * @param serialize     If set to true, all Runnables will be executed serially. If set to false, the thread will return immediately after calling <code>JGWorkerThread.run()</code> on every Runnable.
     */
    public JGWorkerThread(String identifier, boolean serialize) {
        this(identifier, serialize, 5);
    }

    /**
     * @param identifier    A name for this thread. Useful when debugging.
     * @param serialize     If set to true, all Runnables will be executed serially. If set to false, the thread will return immediately after calling <code>JGWorkerThread.run()</code> on every Runnable, leaving their processing to separate threads.
     * @param priority      The <code>Thread</code> priority to use, which ranges from 1 (MIN_PRIORITY) to 10 (MAX_PRIORITY).
     */
    public JGWorkerThread(String identifier, boolean serialize, int priority) {
        super(identifier);
        myIsSerializing = serialize;
        setPriority(priority);
        // Starts the thread from the constructor, so myIsSerializing must already be set: the
        // overridden start() reads it.
        start();
    }

    /**
     * Starts processing the queue by calling <code>Runnable.run()</code> on each pushed <code>Runnable</code>.
     */
    public void start() {
        // In non-serializing mode the thread is never started and every packet gets its own thread
        // in addPacket.
        if(myIsSerializing) super.start();
    }

    /**
     * You may not call this method directly, it gets called by the <code>Thread</code> class on <code>start()</code>.
     */
    public void run() {
        if(!myIsSerializing) return;
        Runnable r = getNextPacket();
        // A null packet, queued only by quit(), ends the loop; packets queued before it still run
        // first.
        while(r != null) {
            if(myIsSerializing) {
                r.run();
            }
            r = getNextPacket();
        }
    }

    private Runnable getNextPacket() {
        myWaitable.waitForSignal();
        Runnable result;
        synchronized(myPackages) {
            result = myPackages.get(0);
            myPackages.remove(0);
        }
        return result;
    }

    /**
     * Causes the thread to terminate (kind of)
     */
    public void quit() {
        if(myIsSerializing) {
            synchronized(myPackages) {
                // Null is the end marker; run() stops when it reaches it, after all earlier
                // packets.
                myPackages.add(null);
            }
            myWaitable.signal();
        }
    }

    /**
     * Pushes a new Runnable to the execution queue. If not running in serialized mode, it will be called on a new <code>Thread</code> and then return.
     */
    public void addPacket(Runnable r) {
        if(!myIsSerializing) {
            Thread runner = new Thread(r);
            runner.start();
        } else {
            synchronized(myPackages) {
                myPackages.add(r);
            }
            myWaitable.signal();
        }
    }

    /**
     * Forces this method to wait until the thread has processed all preceding items on the execution queue.
     */
    public void waitTillEmpty() {
        // Queues a marker behind everything already queued and blocks until it runs. In
        // non-serializing mode the marker runs on its own thread, so this does not wait for other
        // packets.
        final Waitable w = new Waitable();
        Runnable r = new Runnable() {
            public void run() {
                w.signal();
            }
        };
        addPacket(r);
        w.waitForSignal();
    }

    /**
     * Works like <code>waitTillEmpty()</code>, but raises the thread priority while doing so.
     */
    public void fastWaitTillEmpty() {
        // Raises the priority of this worker thread, not the caller's, and restores the old value
        // once the queue has drained.
        int oldPriority = getPriority();
        setPriority(Thread.MAX_PRIORITY);
        waitTillEmpty();
        setPriority(oldPriority);
    }

}
