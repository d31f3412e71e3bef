package zenderen.controls.components;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.swing.ImageIcon;

/**
 * Reads the orientation value (EXIF tag 274) from the first APP1 segment of a JPEG file and can
 * rotate an image to match it.
 */
public class ExifOrientationReader {
  
  /**
   * Reference to the file to read its orientation
   */
  private File file;
  
  /**
   * Boolean flag that is true if file is in Intel-Format and false if
   * its in Motorola-Format
   */
  private boolean isIntelFormat=false;

  /**
   * Constructor holds the filename of the file the orientation shall be
   * read from.
   * 
   * @param filename  Name of the file to read the Orientation from
   */
  public ExifOrientationReader(String filename) {
    file = new File(filename);
  }
  
  /**
   * Reads the orientation of the file that is saved in this class as "file"
   * 
   * @return the value of the orientation (see code for further informations)
   * @throws IOException
   */
  public int read() throws IOException {
		int result=0;
		
		// A missing file returns 0, not ERR; both mean no rotation to rotateimage.
		if(!file.exists()){
			System.out.println("ExifOrientationReader::Read()::File not Found / No Access >> "
					               + file.getAbsolutePath());
			return result;
		}
		
		/* open file as RandomAccessFile */
		RandomAccessFile raf = new RandomAccessFile(file , "r");

		/* Compare the first to bytes with Jpeg-Start-Bytes (FF D8) */
		result=ERR;
		// readShort is big-endian, so the bytes FF D8 compare equal to (short)0xffd8. A file
		// without them returns ERR.
		if(raf.readShort()==((short)0xffd8)){
			boolean IsExif=false;
			// Each pass reads two bytes and then steps back one, so the pointer moves one byte at
			// a time and a marker at an odd offset is still found.
			for(long i = raf.getFilePointer(); i < raf.length()-1 ; i++){
				/* Search for short FF E1 (APP1 Segment) */
				short current = raf.readShort();
				if(current==((short) 0xffe1)){
					IsExif=true;
					break;
				}
				raf.seek(raf.getFilePointer() -1); // Seek past this one byte
			} /* next loop entry */
			if(!IsExif){ // exit if no APP1 Segment was found
				raf.close();
				return ERR;
			}
			/* go 8 bytes further (now points within the EXIF-Tags) */
			raf.skipBytes(8);  // between APP1 was a total of 8 bytes skipped
			
			/* check the Byte-Align (Intel or Motorola) */
			isIntelFormat=raf.readShort()==((short) 0x4949); // Intel if Bytes are 0x4949
			// The read is needed to move past the two marker bytes before the offset.
			if(raf.readShort()==((short) 0x2a00)){
				// the marker is read but not checked any further
			}
			/* the following four bytes contain the Pointer to the EXIF-Data */
			byte[] Offset = new byte[4];
			raf.readFully(Offset);
			// The offset counts from the byte-order mark, and 8 bytes (order mark, marker, offset)
			// are already read past it. The usual offset of 8 skips nothing.
			int OffsetInt = convert(Offset)-8;
			
			raf.skipBytes(OffsetInt); // Jump to the number of exif data entries
			
			// The entry count is two bytes in the byte order found above.
			int nEntries = convert(raf.readByte(),raf.readByte());  		
			result = getThisExifData(raf,nEntries);
		}
		raf.close();
		return result;
	}

  /**
   * Converts the given byte-array into the corresponding numeric value
   * 
   * @param b   Bytes to be converted into a numeric value
   * @return    The numeric value of the given bytes
   */
  private int convert(byte... b) {
    // ByteBuffer is big-endian unless switched. Two bytes are read as a signed short, so values
    // above 0x7FFF come back negative. Fewer than 4 bytes of any other length make getInt throw.
    ByteBuffer buffer = ByteBuffer.wrap(b);
    if (isIntelFormat) {
      buffer.order(ByteOrder.LITTLE_ENDIAN);
    }
    if (b.length == 2) {
      return buffer.getShort();
    }
    return buffer.getInt();
  }

  /**
   * reads the Orientation of the EXIF-Section
   * 
   * @param raf       Stream to read the exif section from
   * @param nEntries  Number of entries, which should be read
   * @return          Orientation of the file defined by (see following list):
   *                <ul> <li>1 (no rotation required)</li>
   *                 <li>3 (rotation should be made 180°)</li>
   *                 <li>6 (rotation should be made 90° clock wise)</li>
   *                 <li>8 (rotation should be made 270° clock wise (equals 90° counter clock wise))</li>
   *                 <li> 0 means, that no rotation is performed</li>
   *                  </ul>
   */
  private int getThisExifData(RandomAccessFile raf, int nEntries) throws IOException{

    /* The EXIF-Format contains 12 Bytes per entry:
     * 0-1   Tag 
     * 2-3   Type 
     * 4-7   Number of components 
     * 8-11  Offset or Tag value 
	   */
		for(int i = 0;i<nEntries;i++){
			byte Entry[] = new byte[12];
			raf.readFully(Entry);
			int Tag = convert(Entry[0],Entry[1]);
			int rq = 0;
      // Only the first orientation entry counts; the method returns as soon as it is found.
      if (Tag == 274) {
        if (isIntelFormat) {
          // Worked example: orientation 6 is stored as 06 00 00 00 in Intel order and read here as
          // the 4-byte value 6. In Motorola order it is 00 06 00 00, which the two-byte branch
          // below reads as 6.
          if (Entry[8] == 0) {
            rq = convert(Entry[8], Entry[9]);
          } else {
            rq = convert(Entry[8], Entry[9], Entry[10], Entry[11]);
          }
        } else {
          if (Entry[11] == 0) {
            rq = convert(Entry[8], Entry[9]);
          } else {
            rq = convert(Entry[8], Entry[9], Entry[10], Entry[11]);
          }
        }
        return rq;
      }
		} /* read next entry */
		// 0 means the tag was not among the entries, so no rotation is applied.
		return 0;
	}
	
  /**
   * Orientation 6 turns 90° once, 8 turns 270° once, and 3 turns 90° twice. Any other value
   * returns the same image instance.
   */
  public ImageIcon rotateimage(int orientation, ImageIcon image) {
    
  	int Grad = 0;
  	int Anzahl_der_Drehungen = 1;
  	
  	switch (orientation) {
  	case 1:Grad = 0;break;
  	case 6: Grad = 90; break;
  	case 8: Grad = 270; break;
  	case 3: Grad = 90; Anzahl_der_Drehungen++; break;
  	default: Grad = 0;
  	}
  		
  	if(Grad>0) {
  		if(Grad==180) Grad = 90;
  		for(int zahler = 0;zahler<Anzahl_der_Drehungen;zahler++){		
  			int wArr = image.getIconWidth();
  			int hArr = image.getIconHeight();
  			BufferedImage imgArr;
   	  	// Width and height are swapped for the quarter-turn. TYPE_INT_RGB has no alpha channel, so
   	  	// transparency is lost.
   	  	imgArr = new BufferedImage(hArr,wArr,BufferedImage.TYPE_INT_RGB);
   	  	Graphics2D g2 = imgArr.createGraphics();
   	  	// Worked example: a 400x300 image gets a 300x400 canvas. Rotating about (200,150) and
   	  	// translating by (-50,50) moves the centre to (150,200), the canvas centre.
   	  	double x = (hArr - wArr)/2.0;
   	  	double y = (wArr - hArr)/2.0;
   	  	AffineTransform at = AffineTransform.getTranslateInstance(x, y);
   			at.rotate(Math.toRadians(Grad), wArr/2.0, hArr/2.0);
  	  	g2.drawImage(image.getImage(),at,null);
  	  	g2.dispose();    	  			
  	  	// The next pass reads the new image's size, so the second pass for orientation 3 swaps the
  	  	// dimensions back.
  	  	image=new ImageIcon(imgArr);
  		}
  	}
  	return image;
  }
	
	/**
	 * Value returned if the file is no JPEG or contains no APP1 Segment
	 */
	private static final int ERR=1;
}
