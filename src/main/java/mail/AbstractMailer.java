/*
 * Base class for mailers. It holds process-wide CC and BCC addresses that subclasses merge into
 * each message, and gives Mailer defaults: a real mailer, not hating borders, and an attachment
 * data type of NONE.
 */
package mail;

import midevia.PduiRGConstants;

public abstract class AbstractMailer implements Mailer
{
    private static String theBccAddress;
    private static String theCcAddress;
    
    public static void setGlobalBccAddress(String address)
    {
        theBccAddress = address;
    }
    
    public static String getGlobalBccAddress()
    {
        return theBccAddress == null ? "" : theBccAddress;
    }

    public static void setGlobalCcAddress(String address)
    {
        theCcAddress = address;
    }
    
    public static String getGlobalCcAddress()
    {
        return theCcAddress == null ? "" : theCcAddress;
    }
    
    /**
     * Joins two address lists with a comma, e.g. ("A", "B") gives "A,B". If one side is null or
     * empty, the other is returned unchanged, which is null when both are null.
     */
    protected static String combineEmailAddresses(String first, String second)
    {
        if (first == null || first.length() == 0)
            return second;
        if (second == null || second.length() == 0)
            return first;
        return first + "," + second;
    }
    
    @Override
    public boolean isRealMailer()
    {
        return true;
    }
    
    @Override
    public boolean isHatingBorders()
    {
        return false;
    }
    
    @Override
    public PduiRGConstants.DataType getAttachmentDataType()
    {
        return PduiRGConstants.DataType.NONE;
    }
}
