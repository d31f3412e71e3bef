package zenderen.controls.components;

import javax.swing.SwingUtilities;

import garvinia.Assertion;
import garvinia.GarviNia;
import garvinia.Profiler;

/**
 * Helper class for executing a command that must be run in the event
 * dispatch thread.  Two different types of obvious mistakes must be
 * handled:
 * 1. Executing code intended to be done in the event thread from
 * outside the event thread; and
 * 2. Executing code intended to be done from outside the event thread
 * from inside the event thread.  For case (2), simply call method
 * goOutside() instead of go(), and both of these cases are handled.
 *
 * Immediate return types are supported.  Just override "runWithReturn",
 * which must return an object.
 *
 * Proper use of this class renders synchronization redundant.  Never
 * use synchronization if you subclass from here.
 *
 */
public abstract class JGSwingCmd
   implements Runnable
{
   /** Reference to any return value. */
   public Object jgresult;

   /**
    * Method to invoke Swing commands.
    *
    */
   public Object go()
   {
      // Cleared first so a result left by an earlier run is not returned when this run throws or
      // sets nothing.
      jgresult = null;

      // If I'm in the event thread, I assume this command is meant to be run
      // in the event thread, so I just execute it in-line.
      if (SwingUtilities.isEventDispatchThread())
      {
         try
         {
            // Timers are keyed by the concrete subclass name, so all instances of one subclass
            // share a timer.
            Profiler.theProfiler.startTimer(getClass().getName());
            run();
            Profiler.theProfiler.stopTimer(getClass().getName());
         }
         catch (Exception ex)
         {
            GarviNia.handleException(ex);
         }
      }
      else
      {
         // If I'm not in the event thread, I assume this command is meant to
         // be run in the event thread, so I add it to the event queue and
         // block until it has been executed.
         try
         {
            // Captured because inside the anonymous Runnable "this" refers to the wrapper, not the
            // command.
            final JGSwingCmd toRun=this;
            // The command's exceptions are handled inside the wrapper, on the event thread. The
            // outer catch only sees failures of invokeAndWait itself, such as an interrupted wait.
            Runnable thr=new Runnable()
            {
               public void run()
               {
                  try
                  {
                     toRun.run();
                  }
                  catch(Exception ex)
                  {
                     GarviNia.handleException(ex);
                  }
               }
            };
            // Blocks until the event thread has run the command, so jgresult is already set when
            // go() reads it.
            SwingUtilities.invokeAndWait(thr);
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
         }
      }

      // Return any return value.
      return jgresult;
   }

   /**
    * Method to invoke Swing commands.  This adds the command to
    * the Swing event queue, and will execute immediately only
    * if currently in the event dispatch thread.  Does not return
    * return value.
    */
   public void goLater()
   {
      goLater(false);
   }

   /**
    * Method to invoke Swing commands. This adds the command to
    * the Swing event queue, and will execute immediately only
    * if currently in the event dispatch thread.  Does not return
    * return value.
    *
    * @param force always asynchronous
    */
   public void goLater(boolean force)
   {
      // With force set, even a call made on the event thread is queued, so the command runs after
      // events already queued and after goLater returns.
      if (force || !SwingUtilities.isEventDispatchThread())
      {
         // If I'm not in the event thread, I assume this command is meant to
         // be run in the event thread, so I actually execute it asynchronously
         // after adding it to the event queue.
         try
         {
            // Queued directly, without the timing and exception handling used by the in-line
            // branch.
            SwingUtilities.invokeLater(this);
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
         }
      }
      else
      {
         try
         {
            Profiler.theProfiler.startTimer(getClass().getName());
            run();
            Profiler.theProfiler.stopTimer(getClass().getName());
         }
         catch (Exception ex)
         {
            GarviNia.handleException(ex);
         }
      }
   }

   /**
    * Method to invoke non-swing commands.
    *
    * If current thread is not the Event Dispatch Thread, then this call
    * executes the command in-line and returns null.
    */
   public Thread goOutside()
   {
      // Cleared so a caller never reads an earlier run's result. On the threaded path jgresult is
      // written later, by the new thread.
      jgresult = null;
      final String className = this.getClass().getName();
      Thread thr = null;

      // If I'm in the event thread, run the command on a new thread;
      // otherwise run it in-line.
      if (SwingUtilities.isEventDispatchThread())
      {
         final JGSwingCmd toRun = this;
         // The overriding run() wraps the command with timing and exception handling. Returning
         // the thread lets the caller join it before reading jgresult.
         thr = new Thread(this)
         {
            public void run()
            {
               try
               {
                  Profiler.theProfiler.startTimer(className);
                  toRun.run();
                  Profiler.theProfiler.stopTimer(className);
               }
               catch (Exception ex)
               {
                  GarviNia.handleException(ex);
                  // Then, let the thread die.
               }
            }
         };
         thr.start();
      }
      else
      {
         try
         {
            Profiler.theProfiler.startTimer(className);
            this.run();
            Profiler.theProfiler.stopTimer(className);
         }
         catch (Exception ex)
         {
            GarviNia.handleException(ex);
         }
      }
      // Null when the command ran in-line, so callers must check before joining.
      return(thr);
   }

   /**
    * Runs the command and stores its result in jgresult.
    *
    * Do not call directly.  To execute a JGSwingCmd, dynamically
    * instantiate and call go().
    */
   public void run()
   {
      // The result is stored rather than returned so that go() can read it after invokeAndWait,
      // which cannot pass a value back.
      jgresult=runWithReturn();
   }

   /**
    * Method that subclasses can override to supply the object
    * that go() returns.
    */
   public Object runWithReturn()
   {
      return(null);
   }

   /**
    * Ensure that all events previously placed on the
    * Swing event queue have been processed.  Calling thread
    * blocks until they have all been processed.
    */
   public static void sync()
   {
      // invokeAndWait cannot be used from the event thread, because that thread would be waiting
      // on itself.
      Assertion.enforce(!SwingUtilities.isEventDispatchThread(),
                        "sync called from event thread");

      try
      {
         // An empty task is enough. The queue runs tasks in order, so once it has run, every
         // earlier event has been processed.
         SwingUtilities.invokeAndWait(new Runnable()
         {
            public void run(){}
         });
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }
}
