/*
 * Synth painter for combo boxes, their lists and arrow buttons that delegates drawing to
 * DisabledState or GlobalState. Every paint method first stores the context and its state in
 * statics shared by all ComboBox instances. getContext then returns that last stored context. Each
 * call passes its own boolean flag to the drawing helper.
 */
package zenderen.synth.laf4;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPainter;
import javax.swing.plaf.synth.SynthUI;

import zenderen.synth.LaF4Painter;
import zenderen.synth.laf4.states.DisabledState;
import zenderen.synth.laf4.states.GlobalState;

public class ComboBox extends SynthPainter implements SynthUI
{
   private static int           myComponentState;
   private static SynthContext  myContext = null;

   private LaF4Painter myLaf = new LaF4Painter(getClass().getSimpleName());

   @Override
   public void paintComboBoxBackground(SynthContext context, Graphics graphics, int x, int y, int w, int h)
   {
      setMyContext(context);

      // This test matches only the exact value. A disabled state combined with another bit, such
      // as 8 | 256, is painted through GlobalState.
      if(myComponentState == 8)     // disabled
         DisabledState.drawBackground (context , graphics,  x, y, w, h, false);
      else
         GlobalState.drawBackground   (context , graphics,  x, y, w, h, false);
   }

   @Override
   public void paintComboBoxBorder(SynthContext context, Graphics graphics, int x, int y, int w, int h)
   {
      setMyContext(context);
      
      // The border is drawn with the flag true here, but with false when Synth calls paintBorder
      // below.
      GlobalState.drawBorder       (context , graphics,  x, y, w, h, true);
   }

   @Override
   public void paintListBackground(SynthContext context, Graphics graphics, int x, int y, int w, int h)
   {
      setMyContext(context);
      
      GlobalState.drawBackground  (context, graphics,  x, y, w, h, true);
   }
   
   @Override
   public void paintArrowButtonBackground(SynthContext context, Graphics graphics, int x, int y, int w, int h)
   {
      setMyContext(context);
      
      GlobalState.drawBackground (context, graphics, x, y, w, h, true);
   }

   @Override
   public SynthContext getContext(final JComponent c)
   {
      // The component argument is not consulted; the shared last context is returned.
      if(myContext == null) return null;
      if(myComponentState == -1) return null;
      
      return myContext;
   }
   
   @Override
   public void paintBorder(final SynthContext context, final Graphics g, final int x, final int y, final int w, final int h)
   {
      setMyContext(context);
      
      GlobalState.drawBorder     (context, g, x, y, w, h, false);
   }   
   
   private void setMyContext(final SynthContext context)
   {
      myContext = context;
      myComponentState = myContext.getComponentState();
   }
}
