/*
 * Scans a picture folder tree laid out as company, season, collection, program and theme
 * directories, and turns every matching image file into a record holding its model, article,
 * color, size and relative path. It can also write a scaled copy of each image under a thumbnail
 * directory. The result is one string of comma-separated value lists. A Swing progress window is
 * built first, shown during the scan, updated with each path, and disposed before the string is
 * returned.
 */
package belvania;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import zenderen.PduiFrame;
import zenderen.controls.PduiEditText;
import zenderen.controls.PduiGroup;
import zenderen.controls.components.JGSwingCmd;

import cyvafen.PduiWorkPacket;

public class PicScanner extends PduiWorkPacket
{
	private static final boolean debug = false;
	
	/**
	 * The argument's size field overwrites this value before any scan starts.
	 */
	private int THUMBNAIL_SIZE = 240; // max width/height of thumbnails
	private String myBasePath;
	private String mySeason;
	private String myCompany;
	private boolean myThumbnails;
	private String myThumbnailDir = "thumbnails";
	
	PduiFrame myProgressFrame;
	PduiEditText myProgressMessage;
	
	@Override
	public void run() 
	{
		new JGSwingCmd() 
		{			
			@Override
			public void run() 
			{
				// The frame has to exist before the private run shows it, so this command runs
				// first.
				myProgressMessage = new PduiEditText(50, 50, false);
				PduiGroup mainGroup = new PduiGroup(2, 10, true);
				mainGroup.add(myProgressMessage);
				myProgressFrame = new PduiFrame(mainGroup, "Fortschritt..", false, true, getGui());
			}
		}.go();
		
		// Argument format: basepath:company:season:thumbnails:size:thumbnailDir (parsed from the end)
		String arg = (String) getArgument();		
		// The fields are cut off from the right, so a colon inside the base path survives. For
		// "k:\bilder:12:5:1:240:thumbs" this gives dir "thumbs", size 240, thumbnails on, season
		// "5", company "12" and base path "k:\bilder". An empty company or season field becomes
		// null, which means no filter, and an empty thumbnails field means off. The size field
		// must parse as an integer.
		int colon = arg.lastIndexOf(':');
		String thumbnailDir = arg.substring(colon + 1);
		arg = arg.substring(0,colon);
		colon = arg.lastIndexOf(':');
		THUMBNAIL_SIZE = Integer.parseInt(arg.substring(colon + 1));
		arg = arg.substring(0,colon);
		colon = arg.lastIndexOf(':');
		boolean thumbnails = colon < arg.length() - 1 ? (Integer.parseInt(arg.substring(colon + 1)) != 0) : false;
		arg = arg.substring(0,colon);
		colon = arg.lastIndexOf(':');
		String season = colon < arg.length() - 1 ? arg.substring(colon + 1) : null;
		arg = arg.substring(0,colon);
		colon = arg.lastIndexOf(':');
		String company = colon < arg.length() - 1 ? arg.substring(colon + 1) : null;
		String basepath = arg.substring(0,colon);
		String result = run(basepath, company, season, thumbnails, thumbnailDir);
		setResult(result);
	}	
	
	private String run(String basepath, String company, String season, boolean thumbnails, String thumbnailDir) 
	{
		// The scan methods read the filters and thumbnail settings from these fields rather than
		// from parameters.
		myBasePath = basepath;
		myCompany = company;
		mySeason = season;
		myThumbnails = thumbnails;
		myThumbnailDir = thumbnailDir;
		File base = new File(myBasePath);
		new JGSwingCmd() 
		{			
			@Override
			public void run() 
			{
				myProgressFrame.getFrame().setVisible(true);
			}
		}.go();
		ArrayList<GwPic> pics = scanCompanies(base);
		new JGSwingCmd() 
		{			
			@Override
			public void run() 
			{
				myProgressFrame.getFrame().dispose();
			}
		}.go();
		return createSql(pics);
	}

	private String createSql(ArrayList<GwPic> pics) 
	{
		String result = "";
		for (int i = 0; i < pics.size(); i++)
		{
			GwPic pic = pics.get(i);
			// Every record becomes a value list that ends in ");", with the path in double quotes.
			// The records are joined with no separator.
			result += pic.getCompany() + "," + 
						pic.getSeason() + "," + 
						pic.getModel() + "," +
						pic.getArticle() + ",\"" + 
						pic.getPath() + "\"," +
						pic.getWidth() + "," +
						pic.getHeight() + ");";
		}		
		return result;
	}

	private ArrayList<GwPic> scanCompanies(File dir) 
	{		
		ArrayList<GwPic> result = new ArrayList<GwPic>();
		File[] files = dir.listFiles();
		// If the base path is not a readable directory, listFiles returns null and the result is
		// empty.
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isDirectory())
				{
					// The company filter compares the whole folder name, ignoring case. Folder
					// names that do not parse as integers are skipped silently.
					if (myCompany == null || files[i].getName().equalsIgnoreCase(myCompany))
					{
						try
						{
							int company = Integer.parseInt(files[i].getName());
							result.addAll(scanSeasons(files[i], company));
						}
						catch(NumberFormatException e)
						{
						}
					}
				}
			}
		}
		return result;
	}

	private ArrayList<GwPic> scanSeasons(File dir, int company) 
	{
		ArrayList<GwPic> result = new ArrayList<GwPic>();
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				// Works like the company level: folders are matched against the season filter and
				// must have numeric names.
				if (mySeason == null || files[i].getName().equalsIgnoreCase(mySeason))
				{
					try
					{
						int season = Integer.parseInt(files[i].getName());
						result.addAll(scanCollections(files[i], company, season));
					}
					catch(NumberFormatException e)
					{
					}
				}
			}
		}
		return result;
	}

	private ArrayList<GwPic> scanCollections(File dir, int company, int season) 
	{
		ArrayList<GwPic> result = new ArrayList<GwPic>();
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				// Collection, program and theme folder names are kept as strings with no check and
				// become path segments.
				result.addAll(scanPrograms(files[i], company, season, files[i].getName()));
			}
		}
		return result;
	}
	
	private ArrayList<GwPic> scanPrograms(File dir, int company, int season, String collection) 
	{
		ArrayList<GwPic> result = new ArrayList<GwPic>();
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				result.addAll(scanThemes(files[i], company, season, collection, files[i].getName()));
			}
		}
		return result;
	}
	
	private ArrayList<GwPic> scanThemes(File dir, int company, int season, String collection, String program) 
	{
		ArrayList<GwPic> result = new ArrayList<GwPic>();
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				result.addAll(scanPics(files[i], company, season, collection, program, files[i].getName()));
			}
		}
		return result;
	}		
	
	private ArrayList<GwPic> scanPics(File dir, int company, int season, String collection, String program, String theme) 
	{
		ArrayList<GwPic> result = new ArrayList<GwPic>();
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isFile())
			{
				String name = files[i].getName();
				// Names are split on '-' and '.'. "1234-56-7.jpg" gives four parts, so its color
				// is 7. "1234-56.jpg" gives three parts and takes the default color 99999. The
				// first two parts must be integers, or the file is dropped.
				String[] parts = name.split("[-\\.]");
				if (parts.length >= 3)
				{
					try
					{					
						String color = "99999";
						if (parts.length >= 4) {
							color = parts[2];
						}						
						// The stored path always ends in ".jpg" whatever the source extension. It
						// begins with a separator and, in thumbnail mode, carries the thumbnail
						// directory as its first segment.
						final String picpath =	File.separator +
												(myThumbnails ? myThumbnailDir + File.separator : "") + 
												company + File.separator + 
												season + File.separator +
												collection + File.separator + 
												program + File.separator +
												theme + File.separator + 
												parts[0] + "-" + 
												parts[1] + 
												".jpg";						
						
						new JGSwingCmd() 
						{
							@Override
							public void run() 
							{
								// The progress update is queued with goLater, so the scan keeps
								// going without waiting for the label to repaint.
								myProgressMessage.setText(picpath);
							}
						}.goLater();
						
						BufferedImage image = ImageIO.read(files[i]);
						
						// In thumbnail mode the recorded width and height are those of the scaled
						// copy, not of the source.
						if (myThumbnails) {
							image = createThumbnail(image, picpath);
						}
						
						result.add(new GwPic(
							Integer.parseInt(parts[0]),	Integer.parseInt(parts[1]), Integer.parseInt(color), company, season,
							picpath,							
							image.getWidth(), image.getHeight()
						));
					}
					catch(Exception e)
					{
						// Any failure, such as a bad number or an unreadable image, is printed and
						// that file is left out while the loop goes on.
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	private BufferedImage createThumbnail(BufferedImage image, String picpath) {
		int oldSize = Math.max(image.getHeight(), image.getWidth());
		// The longer side is scaled to THUMBNAIL_SIZE. A 1200x800 image at size 240 gives a factor
		// of 0.2 and a result of 240x160. The new sizes are truncated to int.
		double scaleFactor = THUMBNAIL_SIZE / (double) oldSize;
		int newHeight = (int) (image.getHeight() * scaleFactor);
		int newWidth = (int) (image.getWidth() * scaleFactor);
		
		BufferedImage destImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = (Graphics2D) destImage.getGraphics();
		g.setTransform(AffineTransform.getScaleInstance(scaleFactor, scaleFactor));
		g.drawImage(image, null, 0, 0);
		
		// Save thumbnail to disk:
		final File f = new File(myBasePath + File.separator + picpath);
		try {
			// Any old file is removed and the missing parent folders are created before the JPEG
			// is written.
			f.delete();
			f.getParentFile().mkdirs();
			f.createNewFile();
			ImageIO.write(destImage, "jpg", f);
		} catch (final IOException ex) {
			// A write failure only shows a dialog. The scaled image is still returned and
			// recorded.
			new JGSwingCmd() {
				@Override
				public void run() {
					JOptionPane.showMessageDialog(null, 
							"Thumbnail konnte nicht erzeugt werden: " + f.getAbsolutePath(),
							"Fehler", JOptionPane.ERROR_MESSAGE);
				}
			}.go();
		}
		return destImage;
	}

	public static void main(String[] args) 
	{
		try 
		{
			Class<?> c = Class.forName("belvania.PicScanner");
			PduiWorkPacket p = (PduiWorkPacket) c.newInstance();
			p.setArgument("k:\\bilder\\");
			p.execute();
		} 
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalAccessException e) 
		{
			e.printStackTrace();
		} 
		catch (InstantiationException e) 
		{
			e.printStackTrace();
		}

	}
}
