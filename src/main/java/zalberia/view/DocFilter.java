package zalberia.view;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

//filter for the textfields of the ShelfPanel, only numbers up to a maximum are accepted
public class DocFilter extends DocumentFilter
{
	private boolean doubles = false; //decimal numbers allowed, otherwise only digits
	private int max = Integer.MAX_VALUE; //largest allowed value, no limit until set
	
	@Override
	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException
	{
		replace(fb, offset, 0, string, attr);
	}
	
	@Override
	public void remove(FilterBypass fb, int offset, int length) throws BadLocationException
	{
		replace(fb, offset, length, "", null);
	}
	
	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
	{
		String old = fb.getDocument().getText(0, fb.getDocument().getLength());
		String value = old.substring(0, offset) + text + old.substring(offset + length);
		//edits that leave no number or a number above max are refused
		if(value.matches(doubles ? "\\d+(\\.\\d*)?" : "\\d+") && Double.parseDouble(value) <= max)
		{
			super.replace(fb, offset, length, text, attrs);
		}
	}
	
	public void setDoubles(boolean doubles) {
		this.doubles = doubles;
	}
	
	public void setMax(int max) {
		this.max = max;
	}
}
