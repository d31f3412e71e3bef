/*
 * Builds a square picture cell from a data string that holds an image path between img tags. The
 * constructor takes the path out of the tags and sizes the cell from the smaller bound. It clears
 * the path when the path is neither a resolvable URL nor an existing file. draw calls loadImage,
 * which first checks a cache shared by all instances and keyed by path, and otherwise loads the
 * image and blocks until loading ends. draw then scales the image to fit the square and centers
 * it.
 */
package midevia.pduirgmatchcode;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import garvinia.BMP;
import garvinia.GarviNia;
import garvinia.WeakCache;

import midevia.area.table.PduiRGTableColumn;
import midevia.pdf.PduiRGGraphics;

public class PduiRGMatchcodeImage extends PduiRGMatchcodeCell {

    // ==========================================================================
    // FIELDS
    //
    private static final WeakCache<String, Image> imageCache = new WeakCache<String, Image>(50);
    private static final Component IMAGE_OBSERVER = new Canvas();
    /**
     * The group is greedy: "<img>a.png</img>" yields "a.png", and with several tags the group runs
     * from the first opening tag to the last closing one.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("<img>(.*)</img>");
    private String myData;
    private double myWidth;
    // ==========================================================================
    // METHODS
    //
    public PduiRGMatchcodeImage(PduiRGGraphics aGraphics, String aData, double aWidth, double aHeight) {
	//manipulate data; removing Tags
	Matcher m = TAG_PATTERN.matcher(aData);
	if (m.find()) {
	    myData = m.group(1);
	}
	// The cell is square; for example, width 80 and height 60 give side 60, which getHeight also
	// returns.
	myWidth = Math.min(aWidth, aHeight);
	// When the path is neither a URL nor an existing file, the side becomes 0, so the cell takes
	// no height and draw paints nothing.
	if (GarviNia.getURLFromFilename(myData) == null) {
	    if (!new File(myData).exists()) {
		myWidth = 0;
		myData = null;
	    }
	}
    }

    @Override
    public double getHeight() {
	//myData=null -> width=0
	return myWidth;
    }

    @Override
    public void draw(PduiRGGraphics aGraphics, float aX, float aY, PduiRGTableColumn.Alignment aAlignment) {
	Image image = loadImage();
	if (image == null) {
	    return;
	}
	int imageWidth = image.getWidth(IMAGE_OBSERVER);
	int imageHeight = image.getHeight(IMAGE_OBSERVER);
	// The image keeps its aspect ratio: a 200x100 image in a 60 square gives factor min(0.3, 0.6)
	// = 0.3 and is drawn at 60x30.
	double scaleFactor = Math.min(myWidth / imageWidth, myWidth / imageHeight);
	double drawWidth = imageWidth * scaleFactor;
	double drawHeight = imageHeight * scaleFactor;
	double drawX = aX + (myWidth - drawWidth) / 2;
	// The image is centered in the square, so the 60x30 example gets drawY = aY + 15.
	double drawY = aY + (myWidth - drawHeight) / 2;
	aGraphics.drawImage(null, image, (float) drawX, (float) drawY, (float) drawWidth, (float) drawHeight, IMAGE_OBSERVER, PduiRGGraphics.ImageQuality.IMAGE_QUALITY_NORMAL);
    }

    private Image loadImage() {
	if (myData == null) {
	    return null;
	}
	Image image = imageCache.get(myData);
	if (image != null) {
	    return image;
	}
	try {
	    URL imageURL = GarviNia.getURLFromFilename(myData);
	    if (imageURL != null) {
		image = Toolkit.getDefaultToolkit().createImage(imageURL);
	    } else if (myData.toUpperCase().endsWith(".BMP")) {
		image = new BMP(myData).getImage();
	    } else {
		image = Toolkit.getDefaultToolkit().getImage(myData);
	    }
	    // createImage and getImage can return before the pixels are loaded; waiting here makes the
	    // width and height read in draw real sizes rather than -1.
	    MediaTracker tracker = new MediaTracker(IMAGE_OBSERVER);
	    tracker.addImage(image, 0);
	    tracker.waitForID(0);
	    if (tracker.isErrorAny()) {
		throw new Exception("MediaTracker could not load " + '"' + myData + '"');
	    }
	} catch (Exception e) {
	    System.err.println("Schwerer Fehler beim Laden des Bildes " + '"' + myData + '"' + "!\n\t" + e.getLocalizedMessage());
	    image = null;
	    myData = null;
	}
	imageCache.put(myData, image);
	return image;
    }
}
