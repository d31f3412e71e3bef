package garvinia;

/** This is a thread synchronisation helper. It works like a semaphor: once a thread calls
 * waitForSignal it will block until another thread calls signal. If a thread calls signal
 * and no other thread is currently waiting, the next call to waitForSignal will return
 * immidiately. However, waitForSignal and signal are paired, e.g. three calls to signal have
 * to be followed by three calls to waitForSignal to remove all signaling. */
public class Waitable
{
    int mySignalCount = 0;
    
    public synchronized void waitForSignal()
    {
        // The count is rechecked after every wakeup. notifyAll wakes all waiters, but each signal
        // lets only one of them through.
        while (mySignalCount == 0)
            GarviNia.waitForObject(this);
        mySignalCount--;
    }
    
    public synchronized void signal()
    {
        mySignalCount++;
        notifyAll();
    }
}
