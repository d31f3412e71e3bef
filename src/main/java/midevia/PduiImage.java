/*
 * Wraps one image file, URL or byte array as a Swing component that loads, optionally
 * EXIF-corrects, rotates and draws the picture. In direct mode the loaded image is kept in a
 * field; otherwise getImage calls loadImage again whenever the soft-reference cache has been
 * cleared, and bytes fetched from a URL are kept so later loads decode them instead of fetching.
 * getImage applies the rotation set by setRotation, and getWidth, getHeight and drawImage all go
 * through it. With the smallerPdf option on, rotated images are handed to the PduiImageModify
 * created in the constructor.
 */
package midevia;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import garvinia.BMP;
import garvinia.GarviNia;

import midevia.area.PduiRGArea;
import midevia.area.PduiRGImage;

import zenderen.Gui;
import zenderen.controls.components.ExifOrientationReader;

public class PduiImage extends JComponent {
	private Image          myImage;                   // Einmal geladenes Bild
	private String         myFilename;                // Dateiname zu diesem Bild
	/**
	 * Also set to true when loading fails, so later getImage calls return myImage instead of
	 * retrying the load.
	 */
	private boolean        myIsLoadDirect;			// Bild wird direkt geladen und gehalten
	/**
	 * Filled by the first load from a URL or by loadFromByteArray; once non-null, loadImage
	 * decodes these bytes instead of going back to the source.
	 */
	private byte[]         myImageData;               // Dateidaten zu diesem Bild
	private SoftReference<Image> imageCache;          // Nicht geladenes Bild (evtl gecached)
	/**
	 * Zero or less turns off resampling in drawImage.
	 */
	private int            myResolution;              // Render resolution in PPI
	private PduiRGArea.Rotation myRotation=PduiRGArea.Rotation.ROTATION_0;
	private int			   scaledWidth, scaledHeight; // Eigenschaften des skalierten Bildes
	private PduiImageModify pim;
	/**
	 * EXIF orientation flag from the last read; a nonzero value makes loadImage return the rotated
	 * icon's image.
	 */
	private int      	   orientation=0;
	private PduiRGImage	   pduiRGImage;

	/**
	 * Loads at once only in direct mode; otherwise the first getImage call loads. Options are read
	 * here, so pim stays null unless smallerPdf was on at construction.
	 */
	public PduiImage(String fileName,  boolean     isLoadDirect) {
		this.myFilename = fileName;
		this.myIsLoadDirect = isLoadDirect;
		imageCache = new SoftReference<Image>(null);
		if(myIsLoadDirect) {
			this.myImage = loadImage();
		}
		if(Gui.getOptions().smallerPdf) {
			this.pim = new PduiImageModify(this.myFilename, Gui.getOptions().pdfImageQuality);
		}
	}

	/**
	 * Sets the image area before any loading, so an EXIF read during a direct load can be marked
	 * on it.
	 */
	public PduiImage(String fileName, boolean isLoadDirect, PduiRGImage pduiRGImage) { 
		this.pduiRGImage = pduiRGImage;
		this.myFilename = fileName;
		this.myIsLoadDirect = isLoadDirect;
		imageCache = new SoftReference<Image>(null);
		if(myIsLoadDirect) {
			this.myImage = loadImage();
		}
		if(Gui.getOptions().smallerPdf) {
			this.pim = new PduiImageModify(this.myFilename, Gui.getOptions().pdfImageQuality);
		}
	}

	public void setPduiRGImage(PduiRGImage pduiRGImage) {
		this.pduiRGImage = pduiRGImage;
	}

	public PduiRGImage getPduiRGImage() {
		return this.pduiRGImage;
	}

	private boolean isDefaultImage() {
		if(myFilename.equals("default.jpg") || myFilename.equals(""))
			return true;
		else 
			return false;
	}

	private ImageIcon readOrientation(ImageIcon imageIcon) {
		// Do not read orientation of "default.jpg" or an empty filename
		if(isDefaultImage())
			return imageIcon;

		// was already read
		if(wasAlreadyRead())
			return imageIcon;

		// A nonzero flag replaces the passed icon with the file reloaded by name and rotated by
		// the reader; the read is marked done even when the flag is zero.
		if(Gui.getOptions().readImageExifData == true) {
			ExifOrientationReader or = new ExifOrientationReader(myFilename);
			try {
				orientation = or.read();
				setExif();
				if (orientation != 0) {
					System.out.println("PduiImage::readOrientation::ExifOrientationFlag("+orientation+") corrected >> \""+myFilename+"\"");
					imageIcon = new ImageIcon(myFilename);
					imageIcon = or.rotateimage(orientation, imageIcon);
				}
			} catch (IOException e) {
				// An error on reading orientation results in orientation=0 (no rotation)
				orientation = 0;
			}
		}
		return imageIcon;
	}
	
	private void setExif() {
		// Marks the Exif data of pduiRGImage as read to avoid repeated Exif reads
		if(this.pduiRGImage != null)
			this.pduiRGImage.setExifRead(true);
	}
	
	private boolean wasAlreadyRead() {
		// Exif data is only tracked via pduiRGImage
		if(this.pduiRGImage == null)
			return false;
		if(this.pduiRGImage.isExifRead()  == true)
			return true;
		else
			return false;
	}
	
	/**
	 * Picks a source in order: bytes already held, a URL fetched into myImageData, a BMP file
	 * through the BMP decoder, or any other file through the toolkit; it then waits for decoding
	 * and returns null on failure.
	 */
	private Image loadImage() {
		ImageIcon imageIcon=null;
		Image	  image=null;
		if (myImageData==null) {
			URL imageURL = GarviNia.getURLFromFilename(myFilename);

			// Only names ending in .jpg or .jpeg and https links containing .jpg?dl=1 get an EXIF
			// check; for all others imageIcon stays null and is never substituted at the end.
			if( (myFilename.contains(".jpg?dl=1") && myFilename.startsWith("https")) 
					|| (myFilename.endsWith(".jpg") || myFilename.endsWith(".jpeg"))) {
				imageIcon = readOrientation(imageIcon);
			}
			if(imageURL != null) {
				myImageData = fetchImageDataFromFile();
				// An empty array keeps later loads from fetching again; they decode the empty
				// array instead.
				if (myImageData==null) myImageData = new byte[0];
				image = Toolkit.getDefaultToolkit().createImage(myImageData);
			} else if (myFilename.toUpperCase().endsWith(".BMP")) {
				File file = new File(myFilename);
				if (!file.isFile()) {
					System.out.println("Could not find Imagefile\""+myFilename+"\"");
					return null;
				}
				try {
					image = new BMP(file).getImage();
				}
				catch (IOException ex) {
					System.out.println("Could not load image \""+myFilename+"\"");
					ex.printStackTrace();
					return null;
				}
			} else {
				image = Toolkit.getDefaultToolkit().getImage(myFilename);
			}
		} else {
			image = Toolkit.getDefaultToolkit().createImage(myImageData);
		}
		if(Gui.getOptions().fixRgClipping) {
			// A missing image file (other than "default.jpg") yields no image
			File myImageFile = new File(myFilename); 
			if ((GarviNia.getURLFromFilename(myFilename) == null && !myImageFile.exists() && !myFilename.equals("default.jpg")) )
				return null;
		}
		// Blocks until the toolkit finishes decoding; an error or an interruption yields null and
		// switches to direct mode.
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
			if (tracker.isErrorAny()) {
				myIsLoadDirect = true;
				System.err.println("MediaTracker could not load \""+myFilename+"\"");
				image = null;
			}
		} catch (InterruptedException ie) {
			PduiRGFunctions.showMessage("Schwerer Fehler beim Laden des Bildes \""+myFilename+"\"!");
			myIsLoadDirect = true;
			image = null;
		}
		// The decoded image is still loaded and checked above, but a nonzero EXIF flag replaces it
		// with the rotated icon's image.
		if (orientation != 0 && imageIcon != null) {
			image = imageIcon.getImage();
		}
		return image;
	}

	/**
	 * With ROTATION_0 the image is returned as is; any other rotation renders a new image on every
	 * call, with width and height swapped for quarter turns.
	 */
	public Image getImage() {
		Image origImage;
		if (myIsLoadDirect) {
			origImage = myImage;
		} else {
			origImage = (Image) imageCache.get();
			if (origImage==null) {
				origImage = loadImage();
				imageCache = new SoftReference<Image>(origImage);
			}
		}

		if (origImage==null || myRotation==PduiRGArea.Rotation.ROTATION_0)
			return origImage;

		int origW = origImage.getWidth(this);
		int origH = origImage.getHeight(this);
		BufferedImage appliedImage;
		if (myRotation==PduiRGArea.Rotation.ROTATION_90 || myRotation==PduiRGArea.Rotation.ROTATION_270) {
			appliedImage = new BufferedImage(origH, origW, BufferedImage.TYPE_3BYTE_BGR);
		} else {
			appliedImage = new BufferedImage(origW, origH, BufferedImage.TYPE_3BYTE_BGR);
		}
		// Rotation by the enum ordinal times a quarter turn about the origin moves the picture off
		// the canvas, and the translation brings it back. Example: a 40x30 image turned a quarter
		// turn goes onto a 30x40 canvas shifted 30 in x, so a point (x,y) lands at (30-y, x),
		// inside 0..30 by 0..40.
		AffineTransform transform = new AffineTransform();
		switch (myRotation) {
		case ROTATION_90:
			transform.translate(appliedImage.getWidth(), 0);
			break;
		case ROTATION_180:
			transform.translate(appliedImage.getWidth(), appliedImage.getHeight());
			break;
		case ROTATION_270:
			transform.translate(0, appliedImage.getHeight());
			break;
		}
		transform.rotate(myRotation.ordinal()*Math.PI/2.0);
		Graphics2D g = (Graphics2D)appliedImage.getGraphics();
		// The BGR target has no alpha, so the white fill shows wherever the source has transparent
		// pixels.
		g.setColor(Color.WHITE);
		g.fillRect(0,0,appliedImage.getWidth(),appliedImage.getHeight());
		g.drawImage(origImage, transform, this);
		// Only rotated images reach pim through this method; an unrotated image returns before
		// this point.
		if(Gui.getOptions().smallerPdf) {
			pim.setInImg(appliedImage);
		}
		return appliedImage;
	}

	/**
	 * Goes through getImage, so with a rotation set each call renders a new rotated image; returns
	 * 0 when no image loads.
	 */
	public int getWidth() {
		Image image = getImage();
		return (image==null) ? 0 : image.getWidth(this);
	}

	public int getHeight() {
		Image image = getImage();
		return (image==null) ? 0 : image.getHeight(this);
	}

	public byte[] fetchImageDataFromFile() {
		return fetchImageDataFromFile(myFilename);
	}
	
	public String getImageFilename() {
		return myFilename;
	}

	/**
	 * Returns null for an empty name or when reading fails. URLs are read byte by byte until end
	 * of stream, and the configured connect timeout is applied only when it is zero or more; local
	 * files are read into an array sized from the file length.
	 */
	public byte[] fetchImageDataFromFile(String filename) {
		byte[] imageData = null;
		if (!filename.equals("")) {
			URL imageURL = GarviNia.getURLFromFilename(filename);
			try {
				if(imageURL != null) {
					System.out.println("Lade Bild von \"" + filename + "\"");
					URLConnection urlConnection = imageURL.openConnection();
					if (Gui.getOptions().urlConnectionTimeout>=0) {
						urlConnection.setConnectTimeout(Gui.getOptions().urlConnectionTimeout);
					}
					InputStream  in = urlConnection.getInputStream();
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					int c;
					do {
						c = in.read();
						if (c >= 0) {
							buffer.write(c);
						}
					} while (c >= 0);
					imageData = buffer.toByteArray();
				} else {
					// Es handelt sich nicht um eine URL sondern einen Dateinamen
					File f = new File(filename);
					FileInputStream in = new FileInputStream(f);
					int size = (int) f.length();
					imageData = new byte[size];
					for (int i=0; i<size; i++) {
						imageData[i] = (byte) in.read();
					}
					in.close();
				}
			}	catch (java.io.IOException iox) {
				// Laden nicht möglich, Fehler wird ignoriert
			} 
		}
		return imageData;
	}

	/**
	 * Null or empty data is ignored; otherwise the object switches to direct mode and keeps the
	 * bytes, so getImage returns this image from then on.
	 */
	public void loadFromByteArray(byte[] data) {
		if (data!=null && data.length>0) {
			ImageIcon imageIcon = new ImageIcon(data);
			this.myImage = imageIcon.getImage();
			this.myIsLoadDirect = true;
			this.myImageData = data;
		}
	}

	public byte[] getImageData() {
		return myImageData;
	}

	/**
	 * Pixels per inch used by drawImage; while it stays zero, images are drawn without resampling.
	 */
	public void setResolution(int dpi) {
		myResolution = dpi;
	}

	private void setScaledSize(int width, int height) {
		if (this.scaledWidth != width) {
			scaledWidth = width;
		}
		if (this.scaledHeight != height) {
			scaledHeight = height;
		}
	}

	/**
	 * Returns null only if a stored size is negative; sizes never set give {0, 0}.
	 */
	public int[] getScaledSize() {
		if (scaledWidth >= 0 && scaledHeight >= 0)
			return new int[]{scaledWidth, scaledHeight};
		else
			return null;
	}
	
	public PduiImageModify getPim() {
		if(this.pim != null) return this.pim;
		else return null;
	}

	/**
	 * The rotation applied comes from setRotation through getImage, not from the number passed
	 * here.
	 */
	public void drawImage(Graphics2D g, AffineTransform transform) {
		drawImage(g, transform, 0);
	}

	public void setRotation(PduiRGArea.Rotation rotation) {
		this.myRotation = rotation;
	}

	public void drawImage(Graphics2D g, AffineTransform transform, int rotation) {
		Image image = getImage();
		if (image==null) return;
		int width = getWidth();
		int height = getHeight();

		// Transform units count as 1/72 inch: the image is resampled to the pixel count the
		// resolution needs at the drawn size, and the caller's transform is scaled in place so the
		// drawn size stays the same. Example: 1000x500 pixels, scale 0.1, 300 PPI gives
		// 1000*0.1/72*300 = 416 by 208, and the transform gains a factor of about 2.4.
		if (myResolution > 0 && width > 0 && height > 0 && 
				(transform.getScaleX()!= 1 || transform.getScaleY()!= 1)) {
			// Bild vor dem Zeichnen noch zu rendern oder zu resamplen
			int oldWidth = width;
			int oldHeight = height;
			width = (int)(oldWidth * transform.getScaleX() / 72 * myResolution);
			height = (int)(oldHeight * transform.getScaleY() / 72 * myResolution);
			if (!( width == oldWidth && height == oldHeight)) {
				transform.scale(oldWidth/(double)width,oldHeight/(double)height);
				image = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
			}
		}
		// Waits until the possibly rescaled instance is fully loaded, waiting again after an
		// interruption, so no partly loaded image is drawn.
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(image, 0);
		while(!tracker.checkID(0, true))
			try {tracker.waitForID(0);}
		catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		g.drawImage(image, transform, this);
	}
}
