/*
 * Sends mail by launching the external program configured in the options' emailCommand. Each full
 * sendMail variant merges in the global CC and BCC addresses and turns a null subject or content
 * into empty strings. A command whose lowercase text contains "outlook" then goes to
 * executeOutlookMailCommand, which builds a macOS or Windows argument list. Any other command is
 * split by parseCommandArguments, with the $recipient, $cc, $bcc, $sender, $subject, $content and
 * $attachment placeholders filled in, and is started without waiting for it.
 */
package mail;

import java.util.ArrayList;

import garvinia.GarviNia;

import midevia.mail.MailResult;

import zenderen.Gui;

public class CommandlineMailer extends AbstractMailer
{
    /**
     * Filled in only for the $sender placeholder; the empty default makes $sender vanish.
     */
    private String mySenderAddress = "";
    
    public MailResult sendMail(String recipientAddress, String subject, String content, Attachment... attachments)
    {
        // Delegates with empty CC and BCC, which the overload then combines with the global
        // addresses.
        return sendMail(recipientAddress, "", "", subject, content, attachments);
    }

    public MailResult sendMail(String[] recipientAddresses, String recipientCCAddress, String recipientBCCAddress,
                             String subject, String content, Attachment... attachments)
    {
        boolean isUsingOutlookMail;
        String command;
        String recipientAddress = "";
        String[] commandlineFragmentArray;
        
        // The check ignores case, so a command such as "OUTLOOK.EXE" also selects the Outlook
        // path.
        isUsingOutlookMail = Gui.getOptions().emailCommand != null && 
                             !Gui.getOptions().emailCommand.isEmpty() && 
                             Gui.getOptions().emailCommand.toLowerCase().contains("outlook") ?
                                 true : false;
        
        command = Gui.getOptions().emailCommand;
        // The untouched template is what gets split and executed. The substituted command string
        // is only logged, and because values are replaced inside arguments that were already
        // split, a subject with spaces stays a single argument.
        String commandTemplate = command;
        // Recipients are comma-joined for the placeholder path, but the array itself goes to the
        // Outlook path, so each address stays separate there.
        recipientAddress = recipientAddresses == null ? "" : String.join(",", recipientAddresses);
        recipientBCCAddress = combineEmailAddresses(recipientBCCAddress, getGlobalBccAddress());
        recipientCCAddress = combineEmailAddresses(recipientCCAddress, getGlobalCcAddress());

        if (recipientAddresses == null || recipientAddresses.length == 0)
            recipientAddress = "";        

        // Just to be on the safe side, if another function than sendMail decided to call us to
        // supply empty parameters as null we single-handedly fix that.
        subject = subject == null ? "" : subject;
        content = content == null ? "" : content;

        if (isUsingOutlookMail) //check if the user is trying to use Outlook mail.
        {
            System.out.println("CommandlineMailer::sendMail:(1):OUTLOOK-MAILER::Command >>" + command);
            return executeOutlookMailCommand(command, recipientAddresses, recipientCCAddress, recipientBCCAddress,
                                             subject, content, attachments);
        }

        //This mailing bit is being run if the user isn't trying to use Microsoft Outlook.
                
        command = command.replace("$recipient", recipientAddress);
        command = command.replace("$cc", recipientCCAddress);
        command = command.replace("$bcc", recipientBCCAddress);
        command = command.replace("$sender", mySenderAddress);
        command = command.replace("$subject", subject);
        command = command.replace("$content", content);
        // Only the first attachment's filename is used; the others are ignored.
        command = command.replace("$attachment", attachments != null && attachments.length  > 0 ? attachments[0].filename : "");        
              

        try
        {
            System.out.println("CommandlineMailer#sendMail: " + command);
            commandlineFragmentArray = parseCommandArguments(commandTemplate, recipientAddress, recipientCCAddress,
                                                             recipientBCCAddress, subject, content, attachments);
            // exec with an array starts the program without a shell and without waiting.
            // Exceptions such as a missing program are only printed, and success is still returned
            // below.
            Runtime.getRuntime().exec(commandlineFragmentArray);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // fully fake success as we cannot really tell if we succeeded.
        System.out.println("CommandlineMailer::sendMail:(1):CMDLN-MAILER::Command >>" + command);
        return new MailResult(0, true);
    }

    
    /**
     * Same flow as the array overload, but for a single recipient. A null recipient becomes empty
     * and is wrapped in a one-element array for the Outlook path.
     */
    public MailResult sendMail(String recipientAddress, String recipientCCAddress, String recipientBCCAddress,
                               String subject, String content, Attachment... attachments)
    {
        String command;
        String[] commandlineFragmentArray;
        boolean isUsingOutlookMail;
        
        command = Gui.getOptions().emailCommand;
        String commandTemplate = command;
        isUsingOutlookMail = Gui.getOptions().emailCommand != null && 
                !Gui.getOptions().emailCommand.isEmpty() && 
                Gui.getOptions().emailCommand.toLowerCase().contains("outlook") ?
                    true : false;
        
        recipientBCCAddress = combineEmailAddresses(recipientBCCAddress, getGlobalBccAddress());
        recipientCCAddress = combineEmailAddresses(recipientCCAddress, getGlobalCcAddress());
                
        // Just to be on the safe side, if another function than sendMail decided to call us to
        // supply empty parameters as null we single-handedly fix that.
        recipientAddress = recipientAddress == null ? "" : recipientAddress;
        subject = subject == null ? "" : subject;
        content = content == null ? "" : content;

        String[] recipientAddresses = new String[] {recipientAddress};
        
        if (isUsingOutlookMail) //check if the user is trying to use Outlook mail.
        {
            System.out.println("CommandlineMailer::sendMail:(2):OUTLOOK-MAILER::Command >>" + command);
            return executeOutlookMailCommand(command, recipientAddresses, recipientCCAddress, recipientBCCAddress,
                                                   subject, content, attachments);
        }

        //This mailing bit is being run if the user isn't trying to use Microsoft Outlook.
            
        command = command.replace("$recipient", recipientAddress);
        command = command.replace("$cc", recipientCCAddress);
        command = command.replace("$bcc", recipientBCCAddress);
        command = command.replace("$sender", mySenderAddress);
        command = command.replace("$subject", subject);
        command = command.replace("$content", content);
        command = command.replace("$attachment", attachments != null && attachments.length  > 0 ? attachments[0].filename : "");

        

        try
        {
            System.out.println("CommandlineMailer#sendMail: " + command);
            commandlineFragmentArray = parseCommandArguments(commandTemplate, recipientAddress, recipientCCAddress,
                                                             recipientBCCAddress, subject, content, attachments);
            Runtime.getRuntime().exec(commandlineFragmentArray);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // fully fake success as we cannot really tell if we succeeded.
        System.out.println("CommandlineMailer::sendMail:(2):CMDLN-MAILER::Command >>" + command);
        return new MailResult(0, true);
    }

    public MailResult executeOutlookMailCommand(String command, String[] recipientAddress, String recipientCCAddress, String recipientBCCAddress, String subject, String content, Attachment... attachments)
    {
        System.out.println("Trying to open Outlook");

        // On a platform that is neither macOS nor Windows, the list stays empty rather than null.
        // ProcessBuilder.start then throws IndexOutOfBoundsException, which the catch turns into a
        // null result.
        ArrayList<String> ar = new ArrayList<String>();

        if (GarviNia.isMac())
        {
            // On macOS only the first recipient of the array is used.
            ar = getOutlookMailCommandOnMac(recipientAddress[0], recipientCCAddress, recipientBCCAddress, subject, content, attachments);
        }
        else if (GarviNia.isWindows())
        {
            ar = getOutlookMailCommandOnWindows(command, recipientAddress, recipientCCAddress, recipientBCCAddress, subject, content, attachments);
        }

        //If valid command was made, start the command
        if (ar != null)
        {
            //While running the following command, exceptions can take place.
            try
            {
                ProcessBuilder pb = new ProcessBuilder(ar);
                // Success is reported once the process has started; the result of the mail client
                // itself is not awaited.
                pb.start();
                return new MailResult(0, true);

            }catch (Exception ex)
            {
                System.out.println(ex);
                System.out.println("CommandlineMailer::executeOutlookMailCommand::Failed");
                return null;
            }

        }
        else
        {
            System.out.println("CommandlineMailer::executeOutlookMailCommand::Failed to open Outlook");
            return null;
        }
    }

    // Splits the command template into arguments and fills in the placeholders of each argument.
    private String[] parseCommandArguments(String commandTemplate, String recipientAddress, String recipientCCAddress,
                                           String recipientBCCAddress, String subject, String content,
                                           Attachment... attachments)
    {
        String attachment = attachments != null && attachments.length > 0 ? attachments[0].filename : "";
        // The template is split before any value is inserted, so substituted values can never add
        // or merge arguments.
        String[] arguments = GarviNia.parseArguments(commandTemplate);
        for (int i = 0; i < arguments.length; i++)
        {
            // Each argument may mix literal text with several placeholders; e.g. an argument
            // "to:$recipient" becomes "to:" followed by the comma-joined recipients.
            arguments[i] = arguments[i].replace("$recipient", recipientAddress)
                                       .replace("$cc", recipientCCAddress)
                                       .replace("$bcc", recipientBCCAddress)
                                       .replace("$sender", mySenderAddress)
                                       .replace("$subject", subject)
                                       .replace("$content", content)
                                       .replace("$attachment", attachment);
        }
        return arguments;
    }

    // Escapes a value for use inside a double-quoted AppleScript string literal.
    private static String escapeAppleScriptString(String s)
    {
        if (s == null)
            return null;
        // Backslashes are doubled first, so the backslashes added in front of quotes are not
        // doubled again; e.g. a"b becomes a\"b.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Builds an osascript call with one -e per script line. It turns the attachment path into a
     * POSIX file, creates an outgoing message with subject and body, and attaches the file. It
     * adds recipient, CC and BCC only when they are non-empty, then opens the message for the user
     * rather than sending it. attachments[0] is read with no check, so at least one attachment is
     * required.
     */
    private ArrayList<String> getOutlookMailCommandOnMac(String recipientAddress, String recipientCCAddress, String recipientBCCAddress, String subject, String content, Attachment... attachments)
    {
        ArrayList<String> script = new ArrayList<String>();
        String filepath = attachments[0].filename;

        subject = (subject == null ? "" : subject);
        content = (content == null ? "" : content);

        script.add("osascript");
        script.add("-e");
        script.add("set p to \"" + escapeAppleScriptString(filepath) + "\"");
        script.add("-e");
        script.add("set theFile to POSIX file p");
        script.add("-e");
        script.add("tell application \"Microsoft Outlook\"");
        script.add("-e");
        script.add("set newMessage to make new outgoing message with properties{subject:\"" + escapeAppleScriptString(subject) + "\",content:\"" + escapeAppleScriptString(content) + "\"}");
        script.add("-e");
        script.add("make new attachment at end of newMessage with properties {file:theFile}");
        if (!recipientAddress.equals("") && recipientAddress != null)
        {
            script.add("-e");
            // The CC and BCC strings may already be comma-joined lists; each is set as a single
            // address property.
            script.add("make new recipient at newMessage with properties{email address:{address:\"" + escapeAppleScriptString(recipientAddress) + "\"}}");
        }
        if (!recipientCCAddress.equals("") && recipientCCAddress != null)
        {
            script.add("-e");
            script.add("make new cc recipient at newMessage with properties {email address:{address:\"" + escapeAppleScriptString(recipientCCAddress) + "\"}}");
        }

        if (!recipientBCCAddress.equals("") && recipientBCCAddress != null)
        {
            script.add("-e");
            script.add("make new bcc recipient at newMessage with properties {email address:{address:\"" + escapeAppleScriptString(recipientBCCAddress) + "\"}}");
        }

        script.add("-e");
        script.add("open newMessage");
        script.add("-e");
        script.add("end tell");

        System.out.println("Arguments are " + script);

        return script;
    }
    /**
     * Builds the argument list: the command with "/c ipm.note", then "/a" and the attachment, then
     * "/m" and one final argument made of semicolon-joined recipients plus a query-style suffix.
     * Example: recipients {"A","B"}, subject "S", file F, nothing else set, gives [command, /c,
     * ipm.note, /a, F, /m, "A;B;?subject=S"]. attachments[0] is read with no check, so at least
     * one attachment is required.
     */
    public ArrayList<String> getOutlookMailCommandOnWindows(String command, String[] recipientAddresses, String recipientCCAddress, String recipientBCCAddress, String subject, String content, Attachment... attachments)
    {
        String attachmentString, argumentString, recpients, params;
        String[] paramsAsChars;
        ArrayList<String> ar;

        attachmentString = attachments[0].filename;
        argumentString = "";
        ar = new ArrayList<String>();

        // An empty command leaves out the command and the "/c ipm.note" pair, and the list starts
        // at the attachment.
        if (!command.equals("") && command != null)
        {
            ar.add(command);
            ar.add("/c");
            ar.add("ipm.note");
        }

        if (!attachmentString.equals("") && attachmentString != null)
        {
            ar.add("/a");
            ar.add(attachmentString);
        }

        params = "";
        if (recipientAddresses.length > 0)
        {
            recpients = "";
            for (String recipientAddress: recipientAddresses)
            {
                // "/m" is added once, and only when at least one recipient is non-empty.
                if(!ar.contains("/m") && !recipientAddress.equals("")){ar.add("/m");}
                if (!recipientAddress.equals("")) {recpients += recipientAddress+";";}
            }

            if (!recpients.equals("")) {recpients.substring(0, recpients.length() - 1);}

            argumentString = recpients;
        }


        //If one of the following is not empty, make sure the "/m" parameter is added
        if (((!recipientCCAddress.equals("") && recipientCCAddress != null) ||
                (!recipientBCCAddress.equals("") && recipientBCCAddress != null) ||
                (!subject.equals("") && subject != null) ||
                (!content.equals("") && content != null)) ||
                (!recipientCCAddress.equals("") && recipientCCAddress != null))
        {
            // "/m" also appears when any of CC, BCC, subject or body is non-empty, even with no
            // recipients.
            if(!ar.contains("/m")){ar.add("/m");}
        }

        // A non-empty CC is also placed before the "?", so CC "C" with nothing else gives the
        // parameter part "C?cc=C".
        if (!recipientCCAddress.equals("") && recipientCCAddress != null) {params = recipientCCAddress;}

        if (
                (!recipientCCAddress.equals("") && recipientCCAddress != null) ||
                (!recipientBCCAddress.equals("") && recipientBCCAddress != null) ||
                (!subject.equals("") && subject != null) ||
                (!content.equals("") && content != null)
        )
        {params += "?";}

        if (!recipientCCAddress.equals("") && recipientCCAddress != null) {params += "cc=" + recipientCCAddress + "&";}

        if (!recipientBCCAddress.equals("") && recipientBCCAddress != null) {params += "bcc=" + recipientBCCAddress + "&";}

        if (!subject.equals("") && subject != null) {params += "subject=" + subject + "&";}

        if (!content.equals("") && content != null) {params += "body=" + content + "&";}


        // The final argument is always appended, and it is an empty string when every field is
        // empty. split("") yields single characters, which lets one trailing "&" be dropped, e.g.
        // "?subject=S&" becomes "?subject=S".
        if (!params.equals("") || params != null)
        {
            paramsAsChars = params.split("");

            if (paramsAsChars[paramsAsChars.length-1].equals("&"))
            {
                params = "";
                for (int i = 0; i < paramsAsChars.length-1; i++)
                {
                    params += paramsAsChars[i];
                }
            }

            argumentString += params;
            ar.add(argumentString);
        }

        System.out.println("Arguments are " + ar);

        return ar;

    }

    /**
     * Any non-blank emailCommand counts as available; no check is made that the program exists.
     */
    public boolean isAvailable()
    {
        return Gui.getOptions().emailCommand != null &&
               Gui.getOptions().emailCommand.trim().length() > 0;           
    }

    @Override
    public boolean isInteractive()
    {
        return true;
    }
    
    @Override
    public void setSenderAddress(String address)
    {
        // Only the $sender placeholder uses this; both Outlook paths ignore it.
        mySenderAddress  = address;
    }
}
