/*
 * Synth painter for tabbed panes that draws tab backgrounds through GlobalState and leaves the
 * pane border to SynthPainter's default. Paint calls store the context and its state in statics
 * shared by all instances, and getContext returns that last stored context. It also supplies the
 * italic font used for tabs.
 */
package zenderen.synth.laf4;

import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPainter;
import javax.swing.plaf.synth.SynthUI;

import zenderen.synth.LaF4Painter;
import zenderen.synth.laf4.states.GlobalState;

public class TabbedPane extends SynthPainter implements SynthUI
{
   private static int            myComponentState;
   private static SynthContext   myContext = null;

    private LaF4Painter myLaf = new LaF4Painter(getClass().getSimpleName());

    @Override
    public void paintTabbedPaneTabBackground(SynthContext context, Graphics g, int x, int y, int w, int h, int tabIndex, int orientation)
    {
       setMyContext(context);
       
       // The tab index and orientation are not used; every tab gets the same background.
       GlobalState.drawBackground  (context, g,  x, y, w, h, true);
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
       
       // SynthPainter's own paintTabbedPaneBorder has an empty body, so this call draws nothing.
       super.paintTabbedPaneBorder(context, g, x, y, w, h);
    }

    private void setMyContext(final SynthContext context)
    {
       myContext = context;
       myComponentState = myContext.getComponentState();
    }

    // ++++++++ OWN FUNCTIONS ++++++++

    public static Font getFont()
    {
       // A new Font is built on each call, 12 point italic. If the family is not installed, the
       // font falls back to a default.
       return new Font("SourceSansPro_Regular", Font.ITALIC , 12);
    }
}
