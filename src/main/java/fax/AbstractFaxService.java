/*
 * Gives FaxService implementations defaults: real service true, isHatingBorders false, attachment
 * data type NONE.
 */
package fax;

import midevia.PduiRGConstants;

public abstract class AbstractFaxService implements FaxService {
	
	public boolean isRealFaxService() {
		return true;
	} 
	
	public boolean isHatingBorders() {
		return false;
	}

	public PduiRGConstants.DataType getAttachmentDataType() { return PduiRGConstants.DataType.NONE; }

	
}
