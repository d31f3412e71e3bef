/*
 * Turns a source image into an RGB image for output, optionally rescaled to a required size and
 * passed through a JPEG encode and decode round trip at a chosen quality. The source comes from
 * setInImg or, when compressImage runs without one, from a stream opened on the URL that GarviNia
 * resolves for the filename, or on the stored path as a local file. compressImage calls
 * resizeImage when rescaling and caches its result in outImage. It then clears compressAgain, so
 * later calls return the cached image until setCompressAgain(true) is called.
 */
package midevia;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import garvinia.GarviNia;

import zenderen.Gui;

/** 
 * Holds an image together with its needed display size and compression quality,
 * and produces a rescaled and JPEG-compressed version of it (see compressImage(boolean)).
 */
public class PduiImageModify {
  /**
   * Source image; the setter ignores null, so once set it cannot be cleared through setInImg.
   */
  private Image inImage = null;
  /**
   * Last result of compressImage, returned as it is while compressAgain is false.
   */
  private Image outImage = null;
  /**
   * Target size, with -1 meaning unset; resizeImage needs both positive, otherwise the computed
   * size is non-positive and the BufferedImage constructor throws IllegalArgumentException.
   */
  private int imgWidth = -1;
  private int imgHeight = -1;
  private double compressionQuality = 1.0;
  private String imgPath = null;
  private String filename = null;
  /**
   * True makes the next compressImage call rebuild the output; compressImage sets it false after
   * storing a result.
   */
  private boolean compressAgain = true;
  
  public PduiImageModify() {
  }
  /**
   * The filename must be non-null, since setFilename calls length() on it; the path is resolved
   * once here and read later by compressImage.
   */
  public PduiImageModify(String filename, double compressionQuality) {
    this.setFilename(filename);
    this.setImgPath(this.getImagePathByFilename(this.getFilename()));
    this.setCompressionQuality(compressionQuality);
    
    this.setCompressAgain(true);

  }
  
  /**
   * A null argument is ignored, leaving any earlier image in place.
   */
  public void setInImg(Image inputImg) {
    if (inputImg == null) {} else {
      this.inImage = inputImg;
    }
  }
  public Image getInImg() {
    if (inImage != null) {
      return inImage;
    } else {
      return null;
    }
  }
  
  public void setOutImg(Image outputImg) {
    if (outputImg == null) {} else {
      this.outImage = outputImg;
    }
  }
  public Image getOutImg() {
    if (outImage != null) {
      return outImage;
    } else {
      return null;
    }
  }
  
  /**
   * Any value of zero or less is stored as -1, the unset marker that the getter also reports.
   */
  public void setImgWidth(int width) {
    if (width > 0) {
      this.imgWidth = width;
    } else {
      this.imgWidth = -1;
    }
  }
  public int getImgWidth() {
    if (imgWidth > 0) {
      return this.imgWidth;
    } else {
      return -1;
    }
  }
  
  public void setImgHeight(int height) {
    if (height > 0) {
      this.imgHeight = height;
    } else {
      this.imgHeight = -1;
    }
  }
  public int getImgHeight() {
    if (imgHeight > 0) {
      return this.imgHeight;
    } else {
      return -1;
    }
  }
  
  private void setCompressionQuality(double quality) {
    if (compressionQuality <= 0.0) {
      compressionQuality = 1.0;
      return;
    } else if (compressionQuality > 1.0) {
      compressionQuality = 1.0;
      return;
    } else {
      compressionQuality = quality;
      return;
    }
  }
  /**
   * Values outside (0, 1] read as 1.0, which compressImage treats as no JPEG round trip.
   */
  public double getCompressionQuality() {
    if (compressionQuality <= 0.0) {
      return 1.0;
    } else if (compressionQuality > 1.0) {
      return 1.0;
    } else {
      return compressionQuality;
    }
  }
  
  private void setFilename(String filename) {
    if (filename.length() > 0) {
      this.filename = filename;
    } else {
      this.filename = null;
    }
  }
  /**
   * An unset or empty filename reads as the placeholder "<NO-FILENAME>", which
   * getImagePathByFilename recognizes.
   */
  private String getFilename() {
    if (filename == null || filename.length() <= 0) {
      return "<NO-FILENAME>";
    } else {
      return filename;
    }
  }
  
  private void setImgPath(String imgPath) {
    if (imgPath.length() > 0) {
      this.imgPath = imgPath;
    } else {
      this.imgPath = null;
    }
  }
  /**
   * Null means no path is available; compressImage then depends on an image already passed to
   * setInImg.
   */
  private String getImgPath() {
    if (imgPath == null || imgPath.length() <= 0 || imgPath.equalsIgnoreCase("<NO-FILE>")) {
      return null;
    } else {
      return imgPath;
    }
  }
  
  public void setCompressAgain(boolean compressAgain) {
    this.compressAgain = compressAgain;
  }
  public boolean getCompressAgain() {
    return this.compressAgain;
  }
  
  // resolves the filename to a URL string via GarviNia, falls back to the filename itself
  private String getImagePathByFilename(String filename) {
    
    // The unset-filename placeholder maps to its own path placeholder instead of being looked up
    // through GarviNia.
    if (filename.equals(new String("<NO-FILENAME>"))) return "<NO-FILEPATH>";
    
    URL url = GarviNia.getURLFromFilename(filename);
    String file = null;
    if (url != null) {
      file = url.toString();
    } else {
      file = filename;
    }
    
    return file;
  }
  
  /**
   * Prints the current settings and both image references to standard output for diagnostics.
   */
  public void getInfo() {
    System.out.println("Filename = "+this.getFilename()+
                       "\nFilepath = "+this.getImagePathByFilename(this.getFilename())+
                       "\nRepgen WH = "+this.getImgWidth()+","+this.getImgHeight()+
                        "\nOnPDF WH = "+this.getImgWidth()*4+","+this.getImgHeight()*4+
                       "ComAgain = "+this.getCompressAgain()+
                       "\nCQuality = "+this.getCompressionQuality()+
                       "\nInImage  = "+this.getInImg()+
                       "\nOutImage = "+this.getOutImg());
  }
  
  /**
   * Needs inImage set, or a NullPointerException follows. A factor of zero or less targets
   * imgWidth x imgHeight exactly, and a positive factor multiplies both: target 200x100 with
   * factor 2 gives 400x200, and an 800x600 source is then drawn at 400x200 with bicubic
   * interpolation.
   */
  public BufferedImage resizeImage(double factor) {
    double w = this.getInImg().getWidth(null);
    double h = this.getInImg().getHeight(null);
    int nw = this.getImgWidth();
    int nh = this.getImgHeight();
    
    if (w <= 0 || h <= 0) {} else {
      if (factor <= 0) {
        w = nw;
        h = nh;
      } else if (factor > 0) {
        w = nw * factor;
        h = nh * factor;
      }
      
      if (w == nw && h == nh) {} else {
        if (this.getInImg().getWidth(null) < w || this.getInImg().getHeight(null) < h) {
          // original image is smaller than the needed size
          if (Gui.getOptions().pdfImageUpscalingIsAllowed) {
            System.out.println("PduiImageModify::resizeImage::rescaleFactor("+factor+") w,h >> "+(int)w+","+(int)h+" \""+this.getFilename()+"\" (original size: "+this.getInImg().getWidth(null)+","+this.getInImg().getHeight(null)+") -> Image may be blurry cause it was upscaled to match the needed size.");
          } else {
            // Scales both sides by the smaller source/target ratio, keeping the target's aspect
            // ratio without exceeding the source: a 300x150 source and a 400x200 target give s =
            // min(0.75, 0.75) = 0.75, so 300x150.
            double s = Math.min(this.getInImg().getWidth(null) / w, this.getInImg().getHeight(null) / h);
            w = w * s;
            h = h * s;
          }
        } else {
          System.out.println("PduiImageModify::resizeImage::rescaleFactor("+factor+") w,h >> "+(int)w+","+(int)h+" \""+this.getFilename()+"\" (original size: "+this.getInImg().getWidth(null)+","+this.getInImg().getHeight(null)+")");
          if (this.getInImg().getWidth(null) > w || this.getInImg().getHeight(null) > h) {}
        }
      }
    }
    
    // TYPE_INT_RGB has no alpha, and drawing with a white background fills transparent source
    // pixels with white; the int casts truncate fractional sizes.
    BufferedImage imageBuff = new BufferedImage((int)w , (int)h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = imageBuff.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    g.drawImage(this.getInImg(), 0, 0, (int)w, (int)h, Color.WHITE, null);
    
    return imageBuff;
  }

  
  /**
   * Returns the cached output when compressAgain is false and one exists, and otherwise rebuilds
   * it. Returns null when there is neither a path nor a source image, and throws IOException when
   * the loaded data cannot be decoded.
   */
  public Image compressImage(boolean doRescale) throws IOException {
    // Getting input image
    if (getCompressAgain() == false) {
      if (getOutImg() != null) {
        return getOutImg();
      }
    } else if (getCompressAgain() == true) {
      String imgPath = getImgPath();
      if (imgPath == null) {
        if (getInImg() == null) return null;
      } else {
        if (getInImg() == null) {
          // The URL from GarviNia takes precedence, and the stored path is opened as a local file
          // only when it is null; try-with-resources closes the stream on both routes.
          URL url = GarviNia.getURLFromFilename(getFilename());
          try (InputStream is = (url != null) ? url.openStream() : new FileInputStream(new File(imgPath))) {
            Image readImg = ImageIO.read( is );
            if (readImg == null) {
              throw new IOException("PduiImageModify::compressImage -> Image could not be read: \""+imgPath+"\"");
            }
            setInImg( readImg );
          }
        } else {
          setInImg(getInImg());
        }
      }
      BufferedImage temporaryImage = null;
      // Without rescaling, the source is still copied into a TYPE_INT_RGB image on white, so the
      // JPEG writer receives an image without alpha in both branches.
      if (doRescale) {
        temporaryImage = this.resizeImage(Gui.getOptions().pdfImageScale);
      } else {
        BufferedImage rgbBufferedImage = new BufferedImage(getInImg().getWidth(null), getInImg().getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgbBufferedImage.createGraphics();
        g.drawImage(getInImg(), 0, 0, getInImg().getWidth(null), getInImg().getHeight(null), Color.WHITE, null);
        
        temporaryImage = rgbBufferedImage;
      }
        
      // A quality of exactly 1.0 skips encoding and stores the RGB image directly.
      if (getCompressionQuality() != 1.0) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (writers.hasNext() == false) {
            System.err.println("PduiImageModify::compressImage -> No jpeg writer found! (Java might be incompatible)");
        } else {
          ImageWriter writer = (ImageWriter) writers.next();
           
          ImageOutputStream ios = ImageIO.createImageOutputStream(baos);
          writer.setOutput(ios);
           
          ImageWriteParam param = writer.getDefaultWriteParam();
           
          //compress to a given quality (1f = best / low compression, 0.0f = worst / high compression)
          param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
          param.setCompressionQuality((float)  getCompressionQuality() );
          try {
            // On a writer error the source image is returned without caching anything, so
            // compressAgain stays true and the next call tries again.
            writer.write(null, new IIOImage(temporaryImage, null, null), param);
          } catch (Exception e) {
            System.err.println("PduiImageModify::compressImage -> Compression failed! (Writer failed) -> Using original image instead.");
            return getInImg();
          }
           
          // get the BufferedImage (scaled & compressed) from the ByteArrayOutputStream baos
          ByteArrayInputStream bis = new ByteArrayInputStream(baos.toByteArray());
          // Decoding the JPEG bytes back yields an image that carries the compression loss, and
          // that image is what gets cached and returned.
          temporaryImage = ImageIO.read(bis);
           
          writer.dispose();
          baos.close();
          ios.close();
          bis.close();
          
          // Clearing compressAgain makes later calls return this image directly.
          setOutImg(temporaryImage);
          setCompressAgain(false);
        }
      } else {
        setOutImg(temporaryImage);
        setCompressAgain(false);
      }
        
      return getOutImg();
    }
    
    // Reached when compressAgain is false but no output has been stored yet; the source image,
    // possibly null, is returned.
    System.err.println("PduiImageModify::compressImage -> Compression failed! -> Using original-image instead.");
    return getInImg();
  }

}
