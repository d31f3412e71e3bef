/*
 * Holds a string result that one thread waits for until another thread fills it or discards it.
 * fill and discard change state under this object's lock and then signal the shared Waitable,
 * which is what releases waitForData. waitForData blocks without checking hasData or isDiscarded,
 * so callers check those flags afterwards. Thread dumps from creation and from each wait are kept
 * for diagnosis.
 */
package zenderen.misc;

import javax.swing.JFrame;

import garvinia.Checker;
import garvinia.GarviNia;
import garvinia.Waitable;

import zenderen.PduiFrame;

/**
 * Holds data of an user dialog, which must be evailable in a later context.
 * <p>
 * 
 *
 */
public class PduiDataPacket
{
  /**
   * Set only by fill; read by getContent without the lock.
   */
  String myData;
  String myName;
  boolean myHasData;
  boolean myIsDiscarded;
  PduiFrame myWaitingFrame;
  JFrame myCreatorFrame;
  Waitable myWaitable;
  String myCreationStackTrace;
  String myWaitingStackTrace;
  public Runnable myFillRunnable;
  
  public PduiDataPacket(final String name,JFrame creatorFrame)
  {
    myName = name;
    myHasData = false;
    myWaitable = new Waitable();
    myCreatorFrame = creatorFrame;
    myCreationStackTrace = GarviNia.getThreadDump(Thread.currentThread());
  }
  
  public synchronized boolean isDiscarded()
  {
    return myIsDiscarded;
  }
  
  public PduiFrame getAssociatedWindow()
  {
    return myWaitingFrame;
  }
  
  public JFrame getCreatorFrame()
  {
    return myCreatorFrame;
  }
  
  public String getCreationStackTrace()
  {
    return myCreationStackTrace;
  }
  
  public String getWaitingStackTrace()
  {
    return myWaitingStackTrace;
  }
  
  public String getName()
  {
    return myName;
  }
  
  public synchronized void discard()
  {
    myIsDiscarded = true;
    myWaitable.signal();
  }
  
  public synchronized boolean hasData()
  {
    return myHasData;
  }
  
  /**
   * The fill runnable runs under the lock and before the signal, so waiters are released only
   * after it returns.
   */
  public synchronized void fill(String data)
  {
    myData = data;
    myHasData = true;
    if (myFillRunnable != null) myFillRunnable.run();
    myWaitable.signal();
  }
  
  public String getContent()
  {
    return myData;
  }
  
  public String getID()
  {
    // For example, name "dlg" with hash code 255 gives "dlg/0xff".
    return myName + "/0x" + Integer.toHexString(hashCode());
  }
  
  public void waitForData(final PduiFrame associatedWindow)
  {
    // Only this overload records a waiting frame, which toString reports.
    myWaitingFrame = associatedWindow;
    collectWaitingStackTrace();
    myWaitable.waitForSignal();
  }
  
  public void waitForData()
  {
		waitForData(false);
  }
  
  public void waitForData(boolean allowSwingEventThread)
  {
    // The Swing check is skipped only when allowSwingEventThread is true; the no-argument form
    // always performs it.
    if (!allowSwingEventThread)
    	Checker.assertNotSwingThread();
    collectWaitingStackTrace();
    myWaitable.waitForSignal();
  }
  
  public String toString()
  {
    if (myWaitingFrame == null) return "no window";
    return myWaitingFrame.getFormName();
  }

  private void collectWaitingStackTrace()
  {
    String traceString = "Waiting on " + myWaitable + "\n";
    traceString += GarviNia.getThreadDump(Thread.currentThread()); // Wartende Instanz
    // A second waiter's dump is appended after a newline rather than replacing the first one.
    if (myWaitingStackTrace == null) myWaitingStackTrace = traceString;
    else myWaitingStackTrace += "\n" + traceString; // Bereits ein anderer Thread wartet
  }
  
  public void setFillRunnable(Runnable r)
  {
    myFillRunnable = r;
  }
}
