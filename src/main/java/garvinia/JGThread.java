/*
 * A thread that also keeps the Runnable it was built with and returns it from getRunnable.
 */
package garvinia;

public class JGThread extends Thread {

  Runnable myRunnable;

  public JGThread (ThreadGroup threadGroup, Runnable runnable) {
    super(threadGroup, runnable);
    myRunnable = runnable;
  }

  public JGThread (Runnable runnable) {
    super(runnable);
    myRunnable = runnable;
  }

  public Runnable getRunnable() {
    return myRunnable;
  }
}
