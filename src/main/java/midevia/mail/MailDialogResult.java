/*
 * Holds the result of showMailDialog: the chosen mail entries and the sign flag.
 */
package midevia.mail;

import java.util.List;

public class MailDialogResult {
	public List<String> data;
	boolean sign;
}
