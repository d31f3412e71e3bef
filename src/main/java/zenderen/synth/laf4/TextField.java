/*
 * Synth painter for text fields that logs the paint context and draws a GlobalState border only
 * for one state. Each paint call stores the context and its state in statics shared by all
 * instances, and getContext returns that last stored context.
 */
package zenderen.synth.laf4;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPainter;
import javax.swing.plaf.synth.SynthUI;

import zenderen.synth.LaF4Painter;
import zenderen.synth.laf4.states.GlobalState;

public class TextField extends SynthPainter implements SynthUI
{
   /**
    * Starting at -1 makes getContext return null until a paint call has stored a real state.
    */
   private static int myComponentState = -1;
   private static SynthContext  myContext = null;

   private LaF4Painter myLaf  = new LaF4Painter(getClass().getSimpleName());

   /**
    * With false, the log skips the enabled and focused state (0x101).
    */
   private boolean printAnyState = false;
   

   @Override
   public void paintTextFieldBorder(SynthContext context, Graphics g, int x, int y, int w, int h)
   {
      setMyContext(context);
      // Logging runs before the state check, so every call except one in state 0x101 prints to the
      // console.
      myLaf.printContext(context, printAnyState);
      
      if(myComponentState == 0x101)
         GlobalState.drawBorder (context, g,  x, y, w, h, true);
   }

   @Override
   public SynthContext getContext(final JComponent c)
   {
      if(myContext == null) return null;
      if(myComponentState == -1) return null;
      
      return myContext;
   }
   
   @Override
   public void paintBorder(final SynthContext context, final Graphics g, final int x, final int y, final int w, final int h)
   {
      setMyContext(context);
      
      // SynthPainter's own paintTextFieldBorder has an empty body, so this path stores the context
      // but draws nothing.
      super.paintTextFieldBorder(context, g, x, y, w, h);
   }

   private void setMyContext(final SynthContext context)
   {
      myContext = context;
      myComponentState = myContext.getComponentState();
   }
}
