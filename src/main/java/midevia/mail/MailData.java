/*
 * Carries one outgoing mail: recipients, text, the report pages to attach, SMTP login data, and an
 * optional ZUGFeRD payload.
 */
package midevia.mail;

import java.util.ArrayList;

import mail.Mailer;

import midevia.area.PduiRGPage;

public class MailData {
	public String address;
	public String subject;
	public String body;
	public String filename;
	public ArrayList<PduiRGPage> pages = new ArrayList<PduiRGPage>();
	public Mailer.Attachment[] additionalAttachments;
	public String group;
	public String zugferdData;
	public String address_cc;
	public String address_bcc;
	public String sender;
	public String user;
	public String password;
	public String server;
	
	/**
	 * Merges the other mail's pages without duplicates; contains uses equals.
	 */
	public void addPages(MailData md) {
		if (md==null) return;
		for (PduiRGPage page : md.pages) {
			if (!pages.contains(page))
				pages.add(page);
		}
	}
	
	public String getMapKey () {
		return group==null ? address : address + " " + group;
	}
	
	/**
	 * A non-empty sender wins, otherwise the login user is the from address.
	 */
	public String getFromAddress() {
		if (hasSenderAddress())
			return sender;
		return user;
	}
	
	public boolean hasSenderAddress() {
		return sender!=null && sender.length()>0;
	}
}
