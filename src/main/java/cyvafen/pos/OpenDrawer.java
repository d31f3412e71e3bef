/*
 * Sends a fixed five-byte sequence to the device or file path given as the argument. It reports 1
 * if the writes and the close all succeed, and 0 otherwise.
 */
package cyvafen.pos;

import java.io.FileOutputStream;

import cyvafen.PduiWorkPacket;

/**
 * Parameter: Device/file path to open
 * 
 */
public class OpenDrawer extends PduiWorkPacket
{
    public void run()
    {
        setResult(0);
        FileOutputStream fos = null;

        try
        {
            fos = new FileOutputStream((String)getArgument());
            // write(int) sends only the low eight bits of each value, one byte per call.
            fos.write(27);
            fos.write(112);
            fos.write(0);
            fos.write(255);
            fos.write(255);
            fos.close();
            setResult(1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void main(String[] args)
    {
        OpenDrawer od = new OpenDrawer();

        od.setArgument("lpt1:");

        // A single command-line argument replaces the default device path; any other count keeps
        // "lpt1:".
        if (args.length == 1)
        {
            od.setArgument(args[0]);
        }

        od.run();
        System.out.println(od.getResult());
    }
}
