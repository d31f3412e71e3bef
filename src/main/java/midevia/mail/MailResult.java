/*
 * Describes a failed send and asks the user how to go on: retry, skip or abort, with skip offered
 * only if skipable.
 */
package midevia.mail;

import java.awt.Component;

import javax.swing.JOptionPane;

import garvinia.GarviNia;

import zenderen.controls.components.JGSwingCmd;
import zenderen.misc.Messages;

public class MailResult {

	private int resultCode;
	private String message;
	private MailResult.Choice[] choices;

	public static enum Choice {
		Wiederholen, Überspringen, Abbrechen
	}

	public MailResult(int resultCode, String message, boolean skipable) {
		super();
		this.resultCode = resultCode;
		this.message = message;
		if (skipable)
			choices = MailResult.Choice.values();
		else
			choices = new MailResult.Choice[] { MailResult.Choice.Wiederholen, MailResult.Choice.Abbrechen };
	}

	public MailResult(int resultCode, boolean skipable) {
		// The message is looked up by the code as text, e.g. 42 → key "42".
		this(resultCode, GarviNia.ERROR_MESSAGES.getString("" + resultCode), skipable); //$NON-NLS-1$
	}

	public String getMessage() {
		return message;
	}

	public int getResultCode() {
		return resultCode;
	}

	public MailResult.Choice showDialog(Component parent) {
		// The option dialog runs inside a JGSwingCmd, and go() returns the index it stored in
		// jgresult.
		Integer choice = (Integer) new JGSwingCmd(){

			@Override
			public void run() {
				int choice = JOptionPane.showOptionDialog(parent, MailResult.this.message, Messages.getString("MailResult.FehlerBeimVersenden"), //$NON-NLS-1$
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
					null, MailResult.this.choices, null);
				jgresult = new Integer (choice);				
			}}.go();		
		// Closing the dialog counts as abort; any other answer indexes into choices, e.g. index 1
		// without skip means Abbrechen.
		if (choice== JOptionPane.CLOSED_OPTION)
			return MailResult.Choice.Abbrechen;
		else
			return choices[choice];
	}
}
