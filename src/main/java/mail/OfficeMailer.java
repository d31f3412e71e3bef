/*
 * Prepares an email in an installed office application through OfficeInterface: a blank message is
 * created, and its returned id is then used to set the recipient, subject and each attachment
 * file.
 */
package mail;

import midevia.mail.MailResult;

import melrizo.OfficeInterface;

public class OfficeMailer extends AbstractMailer {

	
	@Override
	public MailResult sendMail(String recipientAddress, String subject, String content, Attachment... attachments) {
		// Blank CC and BCC let both overloads share one path.
		return sendMail(recipientAddress, "", "", subject, content, attachments);
	}

	
	@Override
	public MailResult sendMail(String recipientAddress, String recipientCCAddress, String recipientBCCAddress, String subject, String content, Attachment... attachments) {
		String id = OfficeInterface.createBlankEmail();
		if (recipientAddress!= null)
			OfficeInterface.setAdress(id, recipientAddress);
		if (subject!= null)
			OfficeInterface.setSubject(id, subject);
		for (Attachment attachment : attachments) {
			OfficeInterface.attachFileToEmail(id, attachment.filename);
		}
		
		// Code 0 is returned once the message has been prepared; this method itself transmits
		// nothing.
		return new MailResult(0, true);
	}

	@Override
	public boolean isAvailable() {
		return OfficeInterface.isInstalled();
	}

	@Override
	public boolean isInteractive() {
		return true;
	}
	
	@Override
	public void setSenderAddress(String address) {
		System.err.println("OfficeMailer#setSenderAddress not available");
	}

}
