/*
 * Holds one picture record as plain integer and path fields that are fixed at construction and
 * exposed only through getters. The scanner fills them from directory and file names plus the
 * image's measured size.
 */
package belvania;

public class GwPic 
{
	private int myModel;
	private int myArticle;
	private int myColor;
	private int myCompany;
	private int mySeason;
	private String myPath;
	private int myWidth;
	private int myHeight;
	
	public GwPic(int model, int article, int color, int company, int season, String path, int width, int height) 
	{
		myModel = model;
		myArticle = article;
		myColor = color;
		myCompany = company;
		mySeason = season;
		myPath = path;
		myWidth = width;
		myHeight = height;
	}
	
	/**
	 * Yields a record with every number zero and a null path.
	 */
	public GwPic() 
	{
		this(0,0,0,0,0,null,0,0);
	}

	public int getCompany() 
	{
		return myCompany;
	}

	public int getSeason() 
	{
		return mySeason;
	}

	public int getModel() 
	{		
		return myModel;
	}

	public int getColor() 
	{
		return myColor;
	}

	public int getArticle() 
	{
		return myArticle;
	}

	public String getPath() 
	{
		return myPath;
	}

	public int getWidth() {
		return myWidth;
	}

	public int getHeight() {
		return myHeight;
	}
}
