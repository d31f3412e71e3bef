/*
 * Swing Synth painter base that logs the component being painted and derives a corner arc size
 * from its font. Callers pass a SynthContext into printContext or getArc; both first store it in
 * the shared static myContext. printContext then calls getMyContext, which rejects a missing
 * context or state -1 and caches the state, before deciding whether to print. All state is static,
 * so every instance and caller shares the last context set.
 */
package zenderen.synth;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JToggleButton;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPainter;

public class LaF4Painter extends SynthPainter
{
   /**
    * Refreshed only by getMyContext, so it holds the state of the last context that passed that
    * check.
    */
   private static int myComponentState;
   private static SynthContext myContext = null;

   public LaF4Painter(String componentPainterName)
   {
      System.out.println("[Synth] init " + componentPainterName);
   }

   /**
    * Both branches forward to the static overload with the same flag, so this just sets the shared
    * context and then prints.
    */
   public void printContext(SynthContext context, boolean printAnyState)
   {
      setMyContext(context);
      
      if(printAnyState)
      {
         printContext(true);   
      }
      else
      {
         printContext(false);
      }
   }
   
   public static int getArc(SynthContext context)
   {
      setMyContext(context);
   
      int result = getArc(context.getComponent());
      
      return result;
   }
   
   private static void printContext(boolean printAnyState)
   {
      // This call must come before the state test below: it copies the current state into
      // myComponentState, which the test reads.
      if(getMyContext() == false)
      {
         System.err.println("LaF4Painter::printContext::Error >> Context is null");
         return;
      }

      if(printAnyState == false && myComponentState == 0x00000101)   // skip the enabled+focused state unless every state is requested
      {
         return;
      }
      
      // display current context statement
      System.out.println("Component-Class  = " + myContext.getComponent().getClass ().getCanonicalName());
      System.out.println("Component-Region = " + myContext.getRegion ());
      System.out.println("Component-State  = " + myContext.getComponentState());
      System.out.println("Component-Detail = " + myContext.getComponent ().toString());
      System.out.println("***");
   }

   /**
    * Only a JList gets 0. Every other component, buttons included, gets its font's point size, so
    * a 12-point font yields an arc of 12.
    */
   private static int getArc(Component component)
   {
      if (component instanceof JList)
         return 0;
      if (component instanceof JButton)
         return component.getFont().getSize();
      if (component instanceof JToggleButton)
         return component.getFont().getSize();
      else
         return component.getFont().getSize();
   }
   
   private static void setMyContext(final SynthContext context)
   {
      myContext = context;
   }
   
   private static boolean getMyContext()
   {
      if(myContext == null) return false;
      // State -1 is treated like a missing context: nothing is printed and the cached state is
      // left unchanged.
      if(myContext.getComponentState() == -1) return false;

      myComponentState = myContext.getComponentState();
      
      return true;
   }
}
