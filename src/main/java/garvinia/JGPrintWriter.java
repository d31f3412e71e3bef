/*
 * A PrintWriter over JGOutputStream that can switch sections.
 */
package garvinia;

import java.io.PrintWriter;

public class JGPrintWriter extends PrintWriter
{
  private JGOutputStream myOutputStream;

  public JGPrintWriter(JGOutputStream o)
  {
    super(o);
    myOutputStream = o;
  }

  public void useExtension(int n)
  {
    // Flushes first, so pending text lands in the old section.
    flush();
    myOutputStream.useExtension(n);
  }
}
