package midevia;

import welletro.Connection;

import java.io.ByteArrayInputStream;

import garvinia.GarviNia;

/**
 * This data import class uses an input stream to read the merge data into the
 * class. The data input string will be converted using the Charset provided
 * by <code>Connection</code>.
 * 
 * @see Connection#getCharset()
 * @see ByteArrayInputStream
 * 
 */
public class PduiRGStringDataImport extends PduiRGDataImport
{
    ByteArrayInputStream myInputStream;

    /**
     * Constructs a new string data import object.
     * 
     * @param mergeData
     *            the data to use for the merge.
     */
    public PduiRGStringDataImport(String mergeData)
    {
	byte[] data = null;
	
	if (GarviNia.isJavaNewer("1.6")) {
	    data = mergeData.getBytes(Connection.getCharset());
	    
	} else {
	    try {
		data = mergeData.getBytes(Connection.getCharset().name());
	    } catch (Exception e) {
		e.printStackTrace();
	    }	
	}
	
	myInputStream = new ByteArrayInputStream(data);

	try
	{
	    super.setInputStream(myInputStream);
	} catch (Exception e)
	{
	    e.printStackTrace();
	}
    }

    @Override
    public void reset()
    {
	if (isOpen())
	{
	    myInputStream.reset();
	}
    }
}
