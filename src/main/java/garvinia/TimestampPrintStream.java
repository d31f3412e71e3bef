/*
 * A PrintStream that puts the current month, day and time in front of every print(String). A
 * static switch, shared by every instance, can turn the prefix off.
 */
package garvinia;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampPrintStream extends PrintStream
{
    private SimpleDateFormat df = new SimpleDateFormat("MMM dd HH:mm:ss ");
    private static boolean myPrintTimeStamp = true;
    
    public TimestampPrintStream(OutputStream stream)
    {
        super(stream);
    }

    public static void setWriteTimeStamp(boolean flag)
    {
        myPrintTimeStamp = flag;
    }
    
    @Override
    public void print(String s)
    {
        if (myPrintTimeStamp)
            super.print(df.format(new Date()) + s);
        else
            super.print(s);
    }
}
