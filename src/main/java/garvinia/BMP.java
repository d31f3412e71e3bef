package garvinia;

import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A helper class to load a BMP file.
 * <p>
 * A typical usage scenario:
 * <p><p>
 * <code>BMP bmp = new BMP(new File("image.bmp"));</code>
 * <p>
 * A {@link #getImage()} method for access to the {@link Image}.
 * <p>
 * The decoder supports 1, 4, 8, 16, 24 and 32 bits per pixel bitmaps.
 * BI_RLE4, BI_RLE 8 and BI_JPEG compressed bitmaps are currently not supported.
 *
 */
public class BMP 
{
	/*
	 * Windows specific compression
	 */
	private static final long BI_RGB = 0L;
	/**
	 * Accepted only together with 16 bits per pixel; see parseHeader.
	 */
	private static final long BI_BITFIELDS = 3L;
	
	/* Size of InputStream Buffer */
	private static final int BUFFER_SIZE = 8192;
	
    /* The image reference */
    private Image image;

    /**
     * Construction of a BMP object. Loads the bitmap and creates
     * an Image
     * 
     * @param file BMP file to load
     * @throws IOException if an I/O error occurs
     * @throws FileNotFoundException if the file does not exist
     */
    public BMP(File file) throws IOException, FileNotFoundException
    {
       // Anything other than an existing regular file is reported as FileNotFoundException.
       if (!file.isFile())
       {
          throw new FileNotFoundException();
       }
       else
       {
          // Load two times !!!
          BMPFileHeader header = parseHeader(new FileInputStream(file));
          // parseHeader closes its stream, and loadImage skips from the file start to the pixel
          // data, so each needs a fresh stream.
          loadImage(new FileInputStream(file), header);
       }
    }
    
    /**
     * Construction of a BMP object. Loads the bitmap and creates
     * an Image
     * 
     * @param fileName name of the file to load
     * @throws IOException if an I/O error occurs
     * @throws FileNotFoundException if the file does not exist
     */
    public BMP(String fileName) throws IOException, FileNotFoundException
    {
       this(new File(fileName));
    }
    
	/**
	 * Construction of a BMP object. Loads the bitmap and creates
	 * an Image. Loads bmp file from a byteArray
	 * 
	 * @param bmpFileBuf the BMP byte buffer
	 * @throws IOException if an I/O error occurs
	 */
	public BMP(byte[] bmpFileBuf) throws IOException
	{
		BMPFileHeader header = parseHeader(new ByteArrayInputStream(bmpFileBuf));
		// A second stream over the same array restarts reading at offset 0.
		loadImage(new ByteArrayInputStream(bmpFileBuf), header);
	}

   /*
	* Private inner structure for the Windows BMP header
	*/
	private class BMPFileHeader 
	{
		private long identifier;
		private long fileSize;
		private long bitmapDataOffset;
		private long bitmapHeaderSize;
		private int width; /* Meaning of width depending on the BMP type. Only windows type supported */  
		private int height;
		private int bitsPerPixel;
		private long compression;
		private long bitmapDataSize;
		private byte[] palette;
   }

   /*
	* Read and parse the BMP file header. The file header is not written
	* into a structure because Java ignores the "natural" boundaries in
	* structures, and thus makes the storage of the bitmap header awkward.
	* It's easier to read in everything separately and store the information
	* in a bitmap header structure.
	* The present implementation only supports Windows BMPs.  
	*/
   private BMPFileHeader parseHeader(InputStream is) throws IOException
   {
	  DataInputStream dis = null;
      BMPFileHeader header = new BMPFileHeader();
      try                                      
      {    	  
         dis = new DataInputStream(is);
         // Two-byte file signature, read little-endian like every field here.
         header.identifier = readWord(dis);
         if (header.identifier != 0x4D42)
         {
            throw new IOException("Not a Windows BMP");
         }
         header.fileSize = readDWord(dis);
         // Next 2 words are application specific and should be 0
         readWord(dis);
         readWord(dis);
         header.bitmapDataOffset = readDWord(dis);
         header.bitmapHeaderSize = readDWord(dis);
         // Only the 40-byte info header is accepted. Other header sizes are rejected.
         if (header.bitmapHeaderSize != 40L)
         {
            throw new IOException("Not a Windows BMP");
         }
         // Zero and negative values are rejected below, so top-down bitmaps with negative height
         // are not supported.
         header.width = (int) readDWord(dis);
         header.height = (int) readDWord(dis);
         // Next word is the number of planes. In Windows 3.x a number != 1 means
         // the image is compressed
         readWord(dis);
         header.bitsPerPixel = (int) readWord(dis);
         long bytesPerPixel = header.bitsPerPixel >= 24 ? 3L : 1L;
         // Keeps the pixel buffers of the loaders within int range. Example: 50000x50000 at 24
         // bits needs 7.5e9 bytes and is rejected.
         if (header.width <= 0 || header.height <= 0
               || (long) header.width * header.height * bytesPerPixel > Integer.MAX_VALUE)
         {
            throw new IOException("Invalid bitmap dimensions");
         }
         // Uncompressed data at any depth, or bitfield masks at 16 bits, are the only accepted
         // combinations.
         if ((header.compression = readDWord(dis)) != BI_RGB && !(header.compression == BI_BITFIELDS && header.bitsPerPixel == 16))
         {
            throw new IOException("Compressed " + header.bitsPerPixel + " bit bitmaps not supported");
         }
         header.bitmapDataSize = readDWord(dis);
         // Example: file size 1078 with data offset 1078 gives 0, and the row padding below then
         // becomes negative.
         if (header.bitmapDataSize < 1)                  
         {
            // Some BMP files have 0 size so we try to calculate that size
            header.bitmapDataSize = header.fileSize - header.bitmapDataOffset;
         }
         readDWord(dis); //horizontalResolution = readDWord(dis);
         readDWord(dis); //verticalResolution = readDWord(dis);
         readDWord(dis); //coloursUsed = readDWord(dis);
         readDWord(dis); //coloursRequired = readDWord(dis);
         // 2^bpp entries of 4 bytes (blue, green, red, reserved), e.g. 1024 bytes at 8 bits. For
         // 16-bit bitfields, three 4-byte masks are read instead.
         if (header.bitsPerPixel <= 8)
         {
            header.palette = new byte[(int) Math.pow(2, header.bitsPerPixel) * 4];
         }
         else if (header.bitsPerPixel == 16 && header.compression == BI_BITFIELDS)
         {
             // Color mask for red, green and blue are explicitly provided
        	 header.palette = new byte[3 * 4];
         }
         else
         {
            header.palette = new byte[0];
         }
         // The palette directly follows the 54 bytes of file and info header.
         dis.read(header.palette);
      }
      catch (IOException e)
      {
    	  throw e;
      }
      finally
      {
		  if (dis != null)
		  {
			  try { dis.close(); } catch (Exception e) {}
		  }
		  
		  /* 
		   * If we have loaded data from a byte array there is no point 
		   * in trying to close another stream (the byte array). Nevertheless
		   * we do it here to be as correct as possible.
		   */
		  try { is.close(); } catch (Exception e) {}
      }
      return header;
   }

   /*
	* Load the bitmap body. A byte buffer contains pixels the number of which
	* depends on the bits per pixel. It's taken from the bitmap
	* file body and supplied to a new Image object.
	* Only Windows BMPs supported.
	*/
   private void loadImage(InputStream is, BMPFileHeader header) throws IOException
   {	   
	  DataInputStream dis = null;
	  BufferedInputStream bis = null;
      try                                      
      {
         // skip counts from the stream start, which is why loadImage needs a fresh stream.
         bis = new BufferedInputStream(is, BUFFER_SIZE); // Use a buffer
    	 dis = new DataInputStream(bis);
         dis.skip(header.bitmapDataOffset);
         switch (header.bitsPerPixel)
         {
            case  1: image = load1BitImage(dis, header); break;
            case  4: image = load4BitImage(dis, header); break;
            case  8: image = load8BitImage(dis, header); break;
            case 16: image = load16BitImage(dis, header); break;
            case 24: image = load24BitImage(dis, header); break;
            case 32: image = load32BitImage(dis, header); break;
            // Unsupported depths, and every other failure, surface as one IOException, and the
            // cause is dropped.
            default: throw new Exception();
         }
      }
      catch (Exception e) 
      {
         throw new IOException("Failure reading the bitmap body");
      }
      finally
      {
		  if (dis != null)
		  {
			  try { dis.close(); } catch (Exception e) {}
		  }
		  
		  if (bis != null)
		  {
			  try { bis.close(); } catch (Exception e) {}
		  }
	
		  /* 
		   * If we have loaded data from a byte array there is no point 
		   * in trying to close another stream (the byte array). Nevertheless
		   * we do it here to be as correct as possible. Same applies to a 
		   * BufferedInputStream at the first place.
		   */
		  try { is.close(); } catch (Exception e) {}
      }      
   }

   /**
	* Load a 1 bit per pixel bitmap. Each byte read from the BMP file contains
	* 8 pixels.
	*/
   private Image load1BitImage(DataInputStream dis, BMPFileHeader header) throws Exception
   {
      // Padding is derived from the stored row length. Example: a 10-pixel row uses 2 bytes, and
      // with 4-byte rows 2 bytes are skipped.
      long rowFillingBytes = (header.bitmapDataSize / header.height) - (header.width / 8) - (header.width % 8 > 0 ? 1 : 0);
      int w = header.width;
      int h = header.height;
      byte[] buf = new byte[w * h];
      byte eightBit = 0;
      for (int i = 0; i < h; i++)
      {
         for (int j = 0; j < w; j++)
         {
            if (j % 8 == 0)
            {
               eightBit = dis.readByte();
            }
            // Rows are stored bottom-up, so file row i goes to image row h-i-1.
            buf[w * (h - i - 1) + j] = (byte) ((eightBit >> (7 - (j % 8))) & 0x01);
         }
         dis.skip(rowFillingBytes);
      }
      byte[] r = new byte[2];
      byte[] g = new byte[2];
      byte[] b = new byte[2];
      // Palette entries are blue, green, red, reserved, so red is at offset 2 and entry 1 starts
      // at 4.
      r[0] = header.palette[2];
      g[0] = header.palette[1];
      b[0] = header.palette[0];
      r[1] = header.palette[6];
      g[1] = header.palette[5];
      b[1] = header.palette[4];
      IndexColorModel icm = new IndexColorModel(1, 2, r, g, b);
      return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w, h, icm, buf, 0, w));
   }

   /**
	* Load a 4 bit per pixel bitmap. Each byte read from the BMP file contains 2 pixels.
	*/
   private Image load4BitImage(DataInputStream dis, BMPFileHeader header) throws Exception
   {
      // Example: 5 pixels use 3 bytes, so 4-byte rows skip 1 byte.
      long rowFillingBytes = (header.bitmapDataSize / header.height) - (header.width / 2) - (header.width % 2);
      int w = header.width;
      int h = header.height;
      byte[] buf = new byte[w * h];
      byte twoPixel = 0;
      for (int i = 0; i < h; i++)
      {
         for (int j = 0; j < w; j++)
         {
            if (j % 2 == 0)
            {
               twoPixel = dis.readByte();
               // The high nibble is the left pixel.
               buf[w * (h - i - 1) + j] = (byte) ((twoPixel & 0xf0) >> 4);
            }
            else
            {
               buf[w * (h - i - 1) + j] = (byte) (twoPixel & 0x0f);
            }
         }
         dis.skip(rowFillingBytes);
      }
      byte[] r = new byte[16];
      byte[] g = new byte[16];
      byte[] b = new byte[16];
      for (int i = 0, j; i < 16; i++)
      {
         j = i << 2;
         r[i] = header.palette[j + 2];
         g[i] = header.palette[j + 1];
         b[i] = header.palette[j];
      }
      IndexColorModel icm = new IndexColorModel(4, 16, r, g, b);
      return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w, h, icm, buf, 0, w));
   }

   /**
    * Load an 8-bit image. With 8 bit images each byte read directly contains the 
    * colour index.
    */
   private Image load8BitImage(DataInputStream dis, BMPFileHeader header) throws Exception
   {
      // Unlike the other loaders, padding comes from the width alone. Example: width 5 skips 3
      // bytes, and width 8 skips 0.
      long rowFillingBytes = 4 - (header.width % 4);  // Calculate row filling bytes
      if (rowFillingBytes == 4)
      {
    	  rowFillingBytes = 0;
      }
      int w = header.width;
      int h = header.height;
      byte[] buf = new byte[w * h];
      for (int i = 0, k = h - 1; i < h; i++)
      {
         // Filled from the last row upward, since rows are stored bottom-up.
         dis.read(buf, w * (k - i), w);
         dis.skip(rowFillingBytes);
      }
      byte[] r = new byte[256];
      byte[] g = new byte[256];
      byte[] b = new byte[256];
      for (int i = 0, j; i < 256; i++)
      {
         j = i << 2;
         r[i] = header.palette[j + 2];
         g[i] = header.palette[j + 1];
         b[i] = header.palette[j];
      }
      IndexColorModel icm = new IndexColorModel(8, 256, r, g, b);
      return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w, h, icm, buf, 0, w));
   }

   /**
    * Load a 16 bit per pixel bitmap. 
    * If compression field of the header has a value of BI_RGB than a 5-5-5 16 bit per pixel image
    * is supposed and a 0 bit will be inserted as high order bit. 
    * If the compression field has a value of BI_BITFIELDS the color mask values
    * for each component are taken from the header.
    */
   private BufferedImage load16BitImage(DataInputStream dis, BMPFileHeader header) throws Exception
   {
	   // Two bytes per pixel. Example: width 3 uses 6 bytes and skips 2 of an 8-byte row.
	   long rowFillingBytes = header.bitmapDataSize / header.height - (header.width * 2);
	   // Default 5-5-5 layout. The shifts move each top bit to bit 7 of its output byte; red bits
	   // 10-14 shifted by 9 land in bits 19-23.
	   int maskR = 0b111110000000000;
	   int maskG = 0b000000111110000;
	   int maskB = 0b000000000011111;
	   int upR = 9;
	   int upG = 6;
	   int upB = 3;
	   
	   // Each mask is the low 16 bits of a 4-byte palette entry.
	   if (header.compression == BI_BITFIELDS)
	   {
		   // Compressed BMP with explicite color masks
		   maskR = header.palette[0] & 0xff | (header.palette[1] & 0xff) << 8;
		   maskG = header.palette[4] & 0xff | (header.palette[5] & 0xff) << 8;
		   maskB = header.palette[8] & 0xff | (header.palette[9] & 0xff) << 8;
		   
		   // get e.g. 1111111111100000 => 11111111
		   String sR = Integer.toBinaryString(maskR);
		   // Leading ones give the field width; toBinaryString has no leading zeros. Example:
		   // 0xF800 gives "11111", width 5.
		   sR = sR.substring(0, sR.indexOf('0'));
		   
		   String sG = Integer.toBinaryString(maskG);
		   sG = sG.substring(0, sG.indexOf('0'));
		   
		   String sB = Integer.toBinaryString(maskB);
		   
		   // Example 5-6-5 masks: blue 3, green 8-6+3=5, red 8-5+5=8, so red bits 11-15 reach bits
		   // 19-23.
		   upB = 8 - sB.length();
		   upG = 8 - sG.length() + upB;
		   upR = 8 - sR.length() + upG;
	   }

      int w = header.width;
      int h = header.height;
      int[] buf = new int[w * h];
      byte[] b = new byte[2];
      for (int i = 0, k, m = h - 1; i < h; i++)
      {
         for (int j = 0; j < w; j++)
         {
            dis.read(b);
            k = b[0] & 0xff | (b[1] & 0xff) << 8;
            // Low byte first. The result is 0xRRGGBB, which matches the masks of the sample model
            // below.
            buf[w * (m - i) + j] = ((k & maskR) << upR) | ((k & maskG) << upG) | ((k & maskB) << upB);
         }
         dis.skip(rowFillingBytes);
      }
      
      BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      DataBuffer db = new DataBufferInt(buf, buf.length);
      SampleModel sm = new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, w, h, new int[] { 0xFF0000, 0x00FF00, 0x0000FF });
      WritableRaster wr = Raster.createWritableRaster(sm, db, new Point(0, 0));
      bi.setData(wr);
      return bi;
   }

   /**
	* Load a 24 bit per pixel bitmap. Get three bytes for each pixel
	*/
   private BufferedImage load24BitImage(DataInputStream dis, BMPFileHeader header) throws Exception
   {
      // Example: width 5 gives 15 bytes, and a 16-byte row skips 1.
      int tripleWidth = header.width * 3;
      // Calculate row filling bytes
      long rowFillingBytes = header.bitmapDataSize / header.height - tripleWidth;  
      byte[] buf = new byte[tripleWidth * header.height];
      // Go through rows bottom->top
      for (int i = header.height - 1; i >= 0; i--)
      {
         // Rows are read bottom-up and stored top-down.
         dis.read(buf, i * tripleWidth, tripleWidth);
         dis.skip(rowFillingBytes);  // Skip filling bytes
      }
      BufferedImage bi = new BufferedImage(header.width, header.height, BufferedImage.TYPE_3BYTE_BGR);
      DataBuffer db = new DataBufferByte(buf, buf.length);
      // Bytes stay in file order blue, green, red. Band offsets 2,1,0 map red, green and blue to
      // them.
      SampleModel sm = new ComponentSampleModel(DataBuffer.TYPE_BYTE, header.width, header.height, 3, tripleWidth, new int[] { 2, 1, 0 });
      WritableRaster wr = Raster.createWritableRaster(sm, db, new Point(0, 0));
      bi.setData(wr);
      return bi;
   }

   /**
    * Load a 32bit per pixel bitmap.
    */
   private BufferedImage load32BitImage(DataInputStream dis, BMPFileHeader header) throws Exception
   {
      int w = header.width;
      int h = header.height;
      // Four bytes per pixel keep rows 4-aligned, so no padding is skipped. The fourth byte is
      // dropped.
      int tripleWidth = w * 3;
      byte[] buf = new byte[tripleWidth * h];
      for (int i = h - 1; i >= 0; i--)
      {
         for (int j = 0; j < w; j++)
         {
            // readInt is big-endian, so the first file byte (blue) lands in the top byte.
            int pixel = dis.readInt();
            int idx = i * tripleWidth + j * 3;
            buf[idx] = (byte) ((pixel & 0xff000000) >> 24); // blue
            buf[idx + 1] = (byte) ((pixel & 0x00ff0000) >> 16); // green
            buf[idx + 2] = (byte) ((pixel & 0x0000ff00) >> 8); // red
         }
      }
      BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
      DataBuffer db = new DataBufferByte(buf, buf.length);
      SampleModel sm = new ComponentSampleModel(DataBuffer.TYPE_BYTE, w, h, 3, tripleWidth, new int[] { 2, 1, 0 });
      WritableRaster wr = Raster.createWritableRaster(sm, db, new Point(0, 0));
      bi.setData(wr);
      return bi;
   }

   /**
	* Read a 16 bit value from InputStream
	*/
   private long readWord(InputStream dis) throws IOException
   {
	  byte[] b = new byte[2];
      dis.read(b);      
      // Little-endian: the first byte is the low byte. The result is 0..65535 and never negative.
      return  b[0] & 0xff | (b[1] & 0xff) << 8;
   }

   /**
	* Read a 32 bit value from InputStream (i.e. read two times 16 bit values)
	*/
   private long readDWord(InputStream dis) throws IOException
   {
      // The low word comes first. Both words are non-negative, so the long result is 0..2^32-1.
      return  readWord(dis) | (readWord(dis) << 16);
   }

   /**
    * Returns the loaded image
    */
   public Image getImage() 
   { 
	   return image; 
   }
   
}
