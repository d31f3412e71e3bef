/*
 * A drawable area shown as a rectangle: it starts with a one-unit black border and white fill
 * colour with filling switched off, and write saves its inherited data and children between an
 * "<arearectangle>" tag and "<end>".
 */
package midevia.area;

import java.awt.Color;
import java.io.PrintWriter;

/** Repräsentiert ein Rechteck.
 */
public class PduiRGRectangle extends PduiRGArea
  implements Cloneable
{
  public PduiRGRectangle(int ID, double x, double y, PduiRGArea parent)
  {
    super(ID, x, y, parent);

    super.setBorderWidth(1.0);

    //Das Rechteck wird standardmäßig nicht gefüllt.
    super.setIsFilled(false);
    super.setBorderColor(Color.black);
    super.setFillColor(Color.white);
  }

  public Object clone()
  {
    PduiRGRectangle result=(PduiRGRectangle)super.clone();

    return result;
  }

  public void write(PrintWriter bw)
  {
    try
    {
      bw.println("<arearectangle>");

      super.writeData(bw);

      super.writeChildren(bw);

      bw.println("<end>");
    }
		catch(Exception e)
		{
			e.printStackTrace();
		}
  }
}
