/*
 * Contract for fax back ends: sendFax returns a MailResult, and the boolean queries let
 * FaxServiceFactory choose among implementations.
 */
package fax;

import midevia.PduiRGConstants;
import midevia.mail.MailResult;

public interface FaxService {
	public MailResult sendFax(String faxNumber, String job, String filename);
	public boolean isAvailable();
	public boolean isInteractive();
	public boolean isRealFaxService();
	public boolean isHatingBorders();
	public PduiRGConstants.DataType getAttachmentDataType();
}
