/*
 * Pairs a control with a line number as a value object, where -1 means no line. equals and
 * hashCode compare the control (null-safe) and the line, so two separately built positions can
 * match. The setters change the hash, so a position should not be mutated while it is used as a
 * map key.
 */
package zenderen.misc;

import zenderen.controls.PduiControl;

/**
 * Ein aktueller Eingabefocus
 * <p>
 * Der Eingabefocus besteht aus einen PduiControl 
 * und einer optionalen Zeilennummer (bei list- oder
 * table-Controls).
 * 
 *
 */
public class PduiFocusPos
{
  private PduiControl myControl;
  private int myLine;

  public PduiFocusPos(final PduiControl c, final int line)
  {
    myControl = c;
    myLine = line;
  }
  
  public PduiFocusPos()
  {
    this(null, -1);
  }

  public PduiControl getControl()
  {
    return myControl;
  }

  public void setControl(final PduiControl c)
  {
    myControl = c;
  }

  public int getLine()
  {
    return myLine;
  }

  public void setLine(final int n)
  {
    myLine = n;
  }

  public boolean equals(final Object ro)
  {
    if (! (ro instanceof PduiFocusPos)) return false;
    final PduiFocusPos r = (PduiFocusPos)ro;
    return myLine == r.myLine
      && (myControl == null ? r.myControl == null : myControl.equals(r.myControl)); 
  }
  
  public int hashCode()
  {
    return (myControl == null ? 0 : myControl.hashCode()) + myLine;
  }
}
