/*
 * Starts an external soft phone program for the number in the argument by putting that number into
 * the softPhoneCommand template from the global Gui options. The result is "1" once the process
 * has been started, else "0".
 */
package cyvafen;

import java.io.IOException;

import zenderen.Gui;

public class SoftPhone extends PduiWorkPacket
{
    public void run()
    {
        super.setResult("0");
        
        // Concatenation turns a null argument into the text "null", so the null check below reads
        // getArgument() again.
        String number = super.getArgument()+"";
        if (super.getArgument() == null)
            throw new IllegalArgumentException(number + " is not valid");
        
        String command = Gui.getOptions().softPhoneCommand;
        if (command == null)
        {
            System.err.println("softPhoneCommand ist nicht gesetzt");
            return;
        }
        
        // String.replace swaps every literal "$number"; for example "-dial=sip:$number" with 1001
        // gives "-dial=sip:1001".
        command = command.replace("$number", number);
        
        try
        {
            Runtime.getRuntime().exec(command);
            // exec does not wait for the program, so "1" only means it was launched.
            super.setResult("1");
        }
        catch (IOException ie)
        {
            ie.printStackTrace();
        }
    }
    
    static public void     main(String args[])
    {
        Gui.getOptions().softPhoneCommand = "C:\\Programme\\CounterPath\\eyeBeam 1.5\\eyeBeam.exe -dial=sip:$number";
        SoftPhone p = new SoftPhone();
        p.setArgument("1001"); 
        p.run();
    }
}
