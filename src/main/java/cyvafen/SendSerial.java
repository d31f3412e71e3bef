/*
 * Writes a text message to a device or file path, both taken from an argument of the form
 * "device;message", and always reports an empty result.
 */
package cyvafen;

import java.io.FileOutputStream;

/**
 * Writes a message to a serial device. Argument: "device;message"
 */

public class SendSerial extends PduiWorkPacket
{
    public void    run()
    {
        // Only the first ';' splits the argument, so the message may itself contain semicolons.
        // With no ';' the index is -1, and substring throws before anything is opened.
        int separatorPosition = (super.getArgument()+"").indexOf(';');
        String device       = (super.getArgument()+"").substring(0, separatorPosition);
        String message      = (super.getArgument()+"").substring(separatorPosition+1);

        FileOutputStream fos = null;
        
        try
        {
            fos = new FileOutputStream(device, false);
            // getBytes encodes with the platform default charset.
            fos.write(message.getBytes());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                fos.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // The result is empty whether or not the write succeeded; a failure shows only in the
        // printed stack trace.
        super.setResult("");
    }
    
    static public void     main(String args[])
    {
        SendSerial ss = new SendSerial();
        ss.setArgument("/dev/ttyS0;"+(char)27+"@Huhu");
        ss.run();
    }
}
