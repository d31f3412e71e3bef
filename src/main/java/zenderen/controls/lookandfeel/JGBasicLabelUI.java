package zenderen.controls.lookandfeel;

import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

import zenderen.controls.components.JGTextRenderer;

/**
 * Label UI of the text renderer: with an echo character set (password fields)
 * every character of the text is shown as the echo character.
 */
public class JGBasicLabelUI extends BasicLabelUI
{
	private JGTextRenderer myRenderer;

	public JGBasicLabelUI(JGTextRenderer renderer)
	{
		myRenderer = renderer;
	}

	@Override
	protected String layoutCL(JLabel label, FontMetrics fontMetrics, String text, Icon icon,
			Rectangle viewR, Rectangle iconR, Rectangle textR)
	{
		if (myRenderer.getEchoChar() != 0 && text != null)
		{
			char[] masked = new char[text.length()];
			Arrays.fill(masked, myRenderer.getEchoChar());
			text = new String(masked);
		}
		return super.layoutCL(label, fontMetrics, text, icon, viewR, iconR, textR);
	}
}
