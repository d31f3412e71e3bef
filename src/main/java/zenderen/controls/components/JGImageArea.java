package zenderen.controls.components;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import garvinia.BMP;
import garvinia.GarviNia;

import zenderen.Gui;
import zenderen.controls.PduiImage;
import zenderen.controls.PduiMultiLineControl;

public class JGImageArea extends JGScrollableArea implements JGScrollableCell
{
    /**
     * Looks on disk or by URL first and then on the class path. The ".bmp" test ignores case, so
     * "A.BMP" also goes through BMP. A BMP decode failure is printed and null is returned, as it
     * is when no bytes are found.
     */
    public static ImageIcon createImageIcon(String filename)
    {
        ImageIcon result = null;

        byte[] imageData = fetchImageDataFromFile(filename);
        if (imageData == null)
            imageData = fetchImageDataFromClassPath(filename);
        if (imageData != null)
        {
            if (filename.toLowerCase().endsWith(".bmp"))
            {
                try
                {
                    result = new ImageIcon(new BMP(imageData).getImage());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            else
            {
                result = new ImageIcon(imageData);
            }
        }
        return result;
    }

    private static byte[] fetchImageDataFromClassPath(String filename)
    {
        // Strips every leading slash, so "//img/a.png" is looked up as "img/a.png".
        while(filename.startsWith("/"))
            filename=filename.substring(1);

        InputStream in = GarviNia.getSystemResourceAsStream(filename);

        if(in==null)
            return null;

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int c = 0;
        // Reads one byte at a time until read() returns -1; an IOException part way through
        // discards what was read and returns null.
        do
        {
            try
            {
                c=in.read();
            }
            catch (IOException ex)
            {
                return null;
            }
            if (c >= 0)
                buffer.write(c);
        } while ( c>= 0);
        return buffer.toByteArray();
    }

    private static byte[] fetchImageDataFromFile(String filename)
    {
        // A blank name returns null before any lookup.
        if (filename.trim().equals(""))
            return null;

        byte[] result=fetchImageDataFromClassPath(filename);
        if(result!=null)
            return result;
        try
        {
            InputStream in;

            if (filename.startsWith("http://"))
            {
                StringBuffer fn = new StringBuffer(filename);
                for (int i = 0; i < fn.length(); i++)
                {
                    if (fn.charAt(i) == '\\')
                        fn.setCharAt(i, '/');
                }
                filename = fn.toString();
                in = (new URL(filename)).openStream();
            } else
            {
                File f = GarviNia.findFileInPath(filename, Gui.getOptions().picpath);
                in = new FileInputStream(f);
            }
            byte[] buffer = new byte[20000];

            // Each 20000-byte chunk grows the result by copying it into a new array, so a
            // 50000-byte file ends after three chunks of 20000, 20000 and 10000 bytes.
            result = new byte[0];
            int read = in.read(buffer);
            while (read > 0)
            {
                byte[] target = new byte[read + result.length];
                System.arraycopy(result, 0, target, 0, result.length);
                System.arraycopy(buffer, 0, target, result.length, read);
                result = target;
                read = in.read(buffer);
            }
            in.close();
            return result;
        }
        catch (IOException ex)
        {
            // On an IOException the message is printed and the method returns null.
            System.out.println("Could not read image: \"" + filename + "\"");
        }

        return null;
    }

    /**
     * An image backed by a file name, with the MD5 hash of that file taken when it is built. The
     * no-argument form has a null name and hash and yields no image.
     */
    private class FileImageData implements ImageData
    {
        private String myFilename = null;
        private ImageIcon myScaledImage = null;
        private Dimension myScaleFactor = null;
        private String myMd5;

        public FileImageData(String filename)
        {
            myFilename = filename;
            myMd5=GarviNia.getMD5Hash(new File(filename));
        }

        public FileImageData()
        {
        }

        public String getFilename()
        {
            return myFilename;
        }

        public String getMd5()
        {
            return myMd5;
        }

        /**
         * EXIF orientation is read on every call, before the cache check. The icon is reloaded,
         * rotated and rescaled only when there is no cached icon or the requested size differs
         * from the cached one; otherwise the same scaled icon is returned.
         */
        public ImageIcon getScaledImage(Dimension dim)
        {
            if(myFilename==null)
                return null;

            int orientation=0;
            if(Gui.getOptions().readImageExifData)
            {
                ExifOrientationReader reader= new ExifOrientationReader(myFilename);
                if(reader!=null)
                {
                    try
                    {
                        orientation=reader.read();
                    }
                    catch (IOException e)
                    {
                        orientation=0;
                    }
                }
            }

            if (myScaledImage == null||!dim.equals(myScaleFactor))
            {
                ImageIcon image = createImageIcon(myFilename);
                if(image==null)
                    return null;

                if(Gui.getOptions().readImageExifData)
                    if(orientation!=0)
                        image=new ExifOrientationReader(myFilename).rotateimage(orientation,image);
                myScaledImage = scaleImage(image, dim);
                myScaleFactor = dim;
            }
            return myScaledImage;
        }
    }
    /**
     * One line's image source. prepareRenderer uses getFilename and getScaledImage, and ImageList
     * compares getMd5 to decide on a reload.
     */
    public interface ImageData
    {
        public ImageIcon getScaledImage(Dimension dim);
        public String getFilename();
        public String getMd5();
    }
    /**
     * A single JGImageCell is shared by every line and serves as both renderer and editor.
     */
    private JGImageCell myRenderer=new JGImageCell();
    private PduiImage myControl;

    /**
     * Per-line image entries, indexed like the control's lines. Reads and writes past the end
     * first pad the list with nulls.
     */
    private class ImageList extends ArrayList<ImageData>
    {

        public ImageData set(int index, String filename)
        {
            ensureSize(index+1);
            return super.set(index, new FileImageData(filename));
        }

        public ImageData get(int index)
        {
            ensureSize(index+1);
            // A null slot is replaced by an empty FileImageData, so get never returns null.
            if(super.get(index)==null)
                set(index,new FileImageData());
            return super.get(index);
        }

        /**
         * True when the name is not blank and its file's hash differs from the stored one. A fresh
         * entry has a null hash, so equals throws and the catch answers true. A blank name answers
         * false and leaves the old entry in place.
         */
        public boolean need2Load(int index,String filename)
        {

            try
            {
                return filename.trim().length()>0
                    &&(!get(index).getMd5().equals(GarviNia.getMD5Hash(new File(filename))));
            }
            catch (Exception ex)
            {
                return true;
            }
        }

        public void ensureSize(int size)
        {
            while(size()<size)
                super.add(null);
        }
    }
    private ImageList myImageList=new ImageList();

    public JGImageArea(PduiMultiLineControl control)
    {
        initialize(this, control);
        myControl=(PduiImage)control;
    }

    public JComponent getEditor()
    {
        return myRenderer;
    }

    public JComponent getRenderer()
    {
        return myRenderer;
    }

    public int getCellHeight()
    {
        return myControl.getCellHeight();
    }

    public boolean isScalable()
    {
        return myRenderer.myIsScalable;
    }

    public boolean isSymetricalScaling(){
        return myRenderer.myIsSymetricalScale;
    }

    public void setScalable(boolean scalable)
    {
        myRenderer.myIsScalable=scalable;
    }

    public void setSymetricalScaling(boolean symetric){
        myRenderer.myIsSymetricalScale=symetric;
    }

    public boolean isEditingCell(int index)
    {
        return false;
    }

    /**
     * Lines at or past the line count are ignored. The text is always stored, but the image is
     * rebuilt only when need2Load says the file changed. Only visible lines are repainted.
     */
    public synchronized void setTextLine(String text,int line)
    {
        if(line>=getLineCount())
            return;

        super.setTextLine(text,line);
        if(myImageList.need2Load(line,text))
            myImageList.set(line, text);
        if(isLineVisible(line))
            repaintCell(line);

    }

    /**
     * Clears the line's text so the given ImageData stands in for a file name.
     */
    public void setImageDataLine(ImageData d,int line)
    {
        if(line>=getLineCount())
            return;
        super.setTextLine("",line);
        myImageList.ensureSize(line+1);
        myImageList.set(line,d);
        if(isLineVisible(line))
            repaintCell(line);
    }

    public synchronized Component prepareRenderer(int index)
    {
        JGImageCell renderer = (JGImageCell) super.prepareRenderer(index);
        // A non-blank line, or an entry whose file name is null, is asked for an image at the cell
        // size. A blank line whose entry still has a file name shows nothing.
        if(getLine(index).trim().length()>0||myImageList.get(index).getFilename()==null)
        {
            ImageData data=myImageList.get(index);
            renderer.setImage(data.getScaledImage(getCellDims()),data.getFilename());
        }
        else
            renderer.setImage(null,null);
        renderer.setTransparent(myControl.hasStaticImage());
        return renderer;
    }

    /**
     * Returns the icon unchanged when scaling is off or either target side is 0. A 400x200 image
     * in a 100x100 cell becomes 100x50 with symmetric scaling (factor min(0.25, 0.5) = 0.25) and
     * 100x100 without it.
     */
    private ImageIcon scaleImage(ImageIcon image, Dimension dims)
    {
        ImageIcon icon = image;
        if (icon != null)
        {
            Image myImage = icon.getImage();
            int w = dims.width;
            int h = dims.height;
            if (myImage != null && isScalable() && w != 0 && h != 0)
            {
                if (isSymetricalScaling())
                {
                    Dimension imageSize = new Dimension(image.getIconWidth(), image.getIconHeight());
                    double scaleFactor = w / imageSize.getWidth();
                    scaleFactor = Math.min(scaleFactor, h / imageSize.getHeight());
                    w = (int) (imageSize.width * scaleFactor);
                    h = (int) (imageSize.height * scaleFactor);
                }


                icon = new ImageIcon(
                        myImage.getScaledInstance(w, h,Image.SCALE_SMOOTH));
            }
        }
        return icon;
    }

    //the Valdato look and feel paints its own border for non-static images
    protected void paintBorder(Graphics g)
    {
        if (Gui.getLookAndFeel().isValdatoUI()&&!myControl.hasStaticImage())
        {
            // The border is painted one pixel inside the width and height.
            Gui.getLookAndFeel().paintBorderForPduiImage(this,g,getWidth()-1,getHeight()-1);
        }
        else
        {
            super.paintBorder(g);
        }
    }

}
