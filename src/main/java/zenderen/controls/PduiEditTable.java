/*
 * Wraps a JGEditTable panel as a designer control that can be cloned, saved, loaded and edited
 * through a property list. Background, foreground and table font are held only by the panel and
 * reached through casting accessors, so clone and read create the panel and attach the mouse
 * listeners before copying those values in. write emits the base data, two RGB ints and a
 * "name,style,size" font line, and read parses the same layout back only when the stream protocol
 * is 34 or higher. getProperties builds the editor controls, and changedProperty turns their
 * "Platzhalter:" and "Fett:" values into the placeholder flag and bold style.
 */
package zenderen.controls;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;

import garvinia.GarviNia;
import garvinia.JGInputStream;

import zenderen.PduiOptions;
import zenderen.controls.components.JGEditTable;
import zenderen.controls.components.JGSwingCmd;
import zenderen.decorations.PduiFontChooser;
import zenderen.misc.DisplayAttributes;
import zenderen.misc.PduiActionListener;
import zenderen.misc.PduiProperty;

public class PduiEditTable
    extends PduiControl implements Cloneable
{
	@Override
	public PduiControl clone()
	{
		// super.clone() leaves the copy pointing at this control's panel, so a fresh panel is
		// built with the copy as its listener, and colors and font are then copied across.
		PduiEditTable result = ( PduiEditTable )super.clone();
		result.myPanel = new JGEditTable();
		result.myPanel.addMouseMotionListener( result );
		result.myPanel.addMouseListener( result );
		result.setBackgroundColor( getBackgroundColor() );
		result.setForegroundColor( getForegroundColor() );
		result.setTableFont( getTableFont() );
		return( result );
	}
	@Override
	public void write( OutputStream out )
		throws IOException
	{
		super.write( out );
        GarviNia.writeInt( out, getBackgroundColor().getRGB() );
        GarviNia.writeInt( out, getForegroundColor().getRGB() );
        // The font is written as one comma-separated line, for example "Dialog,1,12" for a bold
        // 12-point font, which read splits back into name, style and size.
        GarviNia.println( out, getTableFont().getFontName() + "," + getTableFont().getStyle() + "," + getTableFont().getSize() );
	}
	@Override
	public void read( JGInputStream in )
		throws IOException
	{
		super.read( in );
		myPanel = new JGEditTable();
		myPanel.addMouseListener( this );
		myPanel.addMouseMotionListener( this );
        // Older streams carry no colors or font, so the new panel keeps its own defaults.
        if( in.getProtocol() >= 34 )
        {
            Color bgColor = new Color( in.readInt() );
            Color fgColor = new Color( in.readInt() );
            Font ctrlFont = null;
            String tempProperty = in.readToken();
            int temp1 = tempProperty.indexOf( ',' );
            int temp2 = tempProperty.indexOf( "null" );
            // The loop is skipped as soon as the first token holds a comma or "null", but inside
            // it only a comma ends it, so a name such as "Sans" followed by "Serif,0,12" is joined
            // into "Sans Serif,0,12".
            int tempFlag = (temp1 > temp2 ? temp1 : temp2);
            // the font name may contain blanks, so keep reading tokens until the separator shows up
            while( tempFlag < 0 )
            {
                tempProperty = tempProperty + " " + in.readToken();
                tempFlag = tempProperty.indexOf( ',' );
            }
            
            if( ! tempProperty.equals( "null" ) )
            {
                // nextToken(",") switches the tokenizer's delimiter to a comma, and the last
                // nextToken() keeps it, so "Sans Serif,0,12" yields name "Sans Serif", style 0 and
                // size 12.
                StringTokenizer token = new StringTokenizer( tempProperty );
                String name = token.nextToken( "," );
                int style = Integer.parseInt( token.nextToken( "," ) );
                int size = Integer.parseInt( token.nextToken() );
                ctrlFont = new Font( name, style, size );
            }
            setBackgroundColor( bgColor );
            setForegroundColor( fgColor );
            setTableFont( ctrlFont );
        }
		// The stored shape is passed back through setShape so it is applied after the panel was
		// replaced.
		setShape( getShape() );
	}
	public PduiEditTable()
    {
 		myPanel = new JGEditTable();
		myPanel.addMouseListener( this );
		myPanel.addMouseMotionListener( this );
		// New tables start at 300 by 100.
		Dimension d = new Dimension();
		d.setSize( 300, 100 );
		setSize( d );
		addAttribute( "_isTable" );
    }
	@Override
	public void setText( String text )
	{
		Rectangle shape = getShape();
	    // The text argument is ignored; the shape is sized to the panel's minimum size plus one,
	    // but never below 10, so a 5 by 40 minimum gives 10 by 41.
	    shape.width = Math.max(10, myPanel.getMinimumSize().width +1); 
	    shape.height = Math.max(10, myPanel.getMinimumSize().height+1);
		setShape( shape );
	}
	@Override
    public JComponent getComponent()
	{
	    return myPanel;
	}
	private JPanel myPanel;
	/**
	 * Set only from the "Placeholder" property and used by setDesignTime to grey out the panel at
	 * run time.
	 */
	private boolean myIsPlaceholder = false;
	@Override
    public ArrayList<PduiProperty> getProperties()
    {
		ArrayList<PduiProperty> list = super.getProperties();
		
		// Each yes/no property uses a single-column table holding "Ja" and "Nein".
		PduiBasicTable table = new PduiBasicTable( 1, new String[][] { { "Ja" }, { "Nein" } } );
		PduiMatchedEdit control = new PduiMatchedEdit( table, 4 );
		control.setFreeEditable( false );
		// The placeholder selector is preset from the current flag, while the bold selector below
		// starts with no text.
		if( myIsPlaceholder )
			control.setText( "Ja" );
		else
			control.setText( "Nein" );
		list.add(new PduiProperty("Platzhalter:", control ));
		
		table = new PduiBasicTable( 1, new String[][] { { "Ja" }, { "Nein" } } );
		control = new PduiMatchedEdit( table, 4 );
		control.setFreeEditable( false );
		list.add(new PduiProperty("Fett:", control ));

        PduiButton colorChooser = new PduiButton( "Change Background" );
        colorChooser.addActionListener( new PduiActionListener(){ @Override public void actionOccured( PduiControl control, long time )
        {
            // showDialog returns null on cancel, which leaves the color unchanged.
            Color bgColor = JColorChooser.showDialog( getComponent(), "Choose Background Color", PduiEditTable.this.getBackgroundColor() );
            if( bgColor != null )
                PduiEditTable.this.setBackgroundColor( bgColor );
        }});
        list.add(new PduiProperty("Background Color:", colorChooser ));

        colorChooser = new PduiButton( "Change Foreground" );
        colorChooser.addActionListener( new PduiActionListener(){ @Override public void actionOccured( PduiControl control, long time )
        {
            Color fgColor = JColorChooser.showDialog( getComponent(), "Choose Foreground Color", PduiEditTable.this.getForegroundColor() );
            if( fgColor != null )
                PduiEditTable.this.setForegroundColor( fgColor );
        }});
        list.add(new PduiProperty("Foreground Color:", colorChooser ));

        colorChooser = new PduiButton( "Change Font" );
        colorChooser.addActionListener( new PduiActionListener(){ @Override public void actionOccured( PduiControl control, long time )
        {
            // A null font from the chooser leaves the current font in place.
            PduiFontChooser fontChooser = new PduiFontChooser( PduiEditTable.this.getTableFont() );
            Font fnt = fontChooser.getChosenFont();
            if( fnt != null )
                PduiEditTable.this.setTableFont( fnt );
        }});
        list.add(new PduiProperty("Change Font:", colorChooser ));
		return( list );
    }
	public void changedProperty( PduiProperty p )
    {
		super.changedProperty( p );
		// The labels compared here must match those given to PduiProperty in getProperties
		// exactly, or the change is ignored.
		if( p.getName().equals( "Table:" ) )
			setText(((PduiEditText)p.getEditControl()).getText());
		else
		if( p.getName().equals( "Platzhalter:" ) )
			myIsPlaceholder = ((PduiMatchedEdit)p.getEditControl()).getText().equals( "Ja" );
		else
		if( p.getName().equals( "Fett:" ) )
			setBold(((PduiMatchedEdit)p.getEditControl()).getText().equals( "Ja" ));
    }
	public void setBold( final boolean bold )
    {
        // Runs later through JGSwingCmd and toggles only the BOLD bit of the panel's current
        // style, so italic (2) turned bold becomes 3 and keeps its size and name.
        new JGSwingCmd(){public void run(){
            Font oldFont = myPanel.getFont();
            int style = oldFont.getStyle();
            if( bold )
                style = style | Font.BOLD;
            else
                style = style & ~Font.BOLD;
            myPanel.setFont( oldFont.deriveFont( style ) );
        }}.goLater();
    }
	@Override
    public int getTypeIdentifier()
    {
		return( PduiControl.TYPE_PDUIARRAY );
    }
	@Override
    public String getDescription()
    {
		return( "Tabelle" );
    }
	@Override
    public void setDesignTime( boolean state )
    {
		super.setDesignTime( state );
		// At run time a placeholder draws its text in the control color; in design time or without
		// the flag the normal text color is used.
		if( myIsPlaceholder && !isDesignTime() )
			myPanel.setForeground( SystemColor.control );
		else
			myPanel.setForeground( SystemColor.textText );
    }
	@Override
    public String getText()
    {
		if( myPanel == null )
			return( null );
		// go() returns whatever run stored in jgresult, here the panel's component name.
		String result = (String)new JGSwingCmd(){
            public void run()
            {
                jgresult = myPanel.getName();
            }}.go();
		return( result );
    }
	@Override
    public void setAttributes( DisplayAttributes attributes )
    {
        PduiOptions options = getOptions();
        Color background = SystemColor.control;
        Color foreground = SystemColor.controlText;
        // Reverse video takes the colors from options when set; otherwise each RGB channel is
        // inverted, so a control gray of (240,240,240) becomes (15,15,15).
        if( attributes.isReverse() )
        {
            if( options != null && options.reverseBackground != null )
                background = options.reverseBackground;
            else
                background = new Color(255-background.getRed(), 255-background.getGreen(), 255-background.getBlue());
            if( options != null && options.reverseForeground != null )
                foreground = options.reverseForeground;
            else
                foreground = new Color(255-foreground.getRed(), 255-foreground.getGreen(), 255-foreground.getBlue());
        }
        myPanel.setBackground(background);
        myPanel.setForeground(foreground);
    }
	@Override
    public boolean allowsResize( int direction )
    {
        // Resizing is allowed in every direction.
        return true;
    }
    /**
     * These accessors cast myPanel, which the constructor, clone and read each set to a
     * JGEditTable.
     */
    public void setBackgroundColor( Color bgColor )
    {
        ((JGEditTable)myPanel).setBackgroundColor( bgColor );
    }
    public Color getBackgroundColor()
    {
        return ((JGEditTable)myPanel).getBackgroundColor();
    }
    public void setForegroundColor( Color fgColor )
    {
        ((JGEditTable)myPanel).setForegroundColor( fgColor );
    }
    public Color getForegroundColor()
    {
        return ((JGEditTable)myPanel).getForegroundColor();
    }
    public Font getTableFont()
    {
        return ((JGEditTable)myPanel).getTableFont();
    }
    public void setTableFont( Font newFont )
    {
        ((JGEditTable)myPanel).setTableFont( newFont );
    }
}
