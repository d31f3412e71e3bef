/*
 * Sends mail through PeltaLia.sendMail with the recipient, subject, body and attachment filenames.
 * The integer result and PeltaLia's message for that code are wrapped in a MailResult.
 * Availability depends entirely on PeltaLia.isInstalled.
 */
package mail;

import midevia.mail.MailResult;

import peltalia.PeltaLia;

public class MAPIMailer extends AbstractMailer
{
    public MailResult sendMail(String recipientAddress, String subject, String content, Attachment... attachments)
    {
        return sendMail(recipientAddress, "", "", subject, content, attachments);
    }
    
    public MailResult sendMail(String recipientAddress, String recipientCCAddress, String recipientBCCAddress,
                               String subject, String content, Attachment... attachments)
    {        
        // With no attachments, varargs yields an empty array, so an empty filename array is
        // passed; a null array would fail on length.
        String[] filenames = new String[attachments.length];
        for (int i = 0; i < attachments.length; i++)
            filenames[i] = attachments[i].filename;
        
        int result = PeltaLia.sendMail(recipientAddress, subject, content, filenames);
        return new MailResult(result, PeltaLia.getErrorMessage(result), true);
    }
    
    public boolean isAvailable()
    {
        return PeltaLia.isInstalled();           
    }

    @Override
    public boolean isInteractive()
    {
        return true;
    }
    
    @Override
    public void setSenderAddress(String address)
    {
        // Sender addresses are not supported here; the call only logs to standard error and
        // changes nothing.
        System.err.println("MAPIMailer#setSenderAddress not available");
    }
}
