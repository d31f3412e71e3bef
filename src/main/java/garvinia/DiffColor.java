package garvinia;

import java.awt.Color;

// A class representing a difference to a color.
// Without normalization could be used for highliting.
// Without information for the actual color could be used for shadowing.
// With normalization should have the same appearance for different colors.
public class DiffColor {
  int myRed;
  int myGreen;
  int myBlue;

  public DiffColor(int red, int green, int blue) {
    myRed = red;
    myGreen = green;
    myBlue = blue;
  }

  public DiffColor(Color color) {
    myRed = color.getRed();
    myGreen = color.getGreen();
    myBlue = color.getBlue();
  }

  public DiffColor() {
    this(0, 0, 0);
  }

  /**
   * With no base color the difference itself becomes the color, so each component must be 0..255.
   */
  public Color plus(Color c) {
    if (c == null)
      return new Color(myRed, myGreen, myBlue);
    int red = myRed;
    int green = myGreen;
    int blue = myBlue;
    // Example: (40,20,0) on base (200,200,200) becomes (0,-20,-40), giving (200,180,160).
    if ((c.getRed() + c.getGreen() + c.getBlue()) / 3 > 128) {
      // bright base color: shift the difference so it darkens instead
      int max = Math.max(red, Math.max(green, blue));
      red -= max;
      green -= max;
      blue -= max;
    }
    // Each channel is clamped to 0..255.
    return new Color(
      Math.min(255, Math.max(0, c.getRed() + red)),
      Math.min(255, Math.max(0, c.getGreen() + green)),
      Math.min(255, Math.max(0, c.getBlue() + blue)));
  }

  public int getRed() {
    return myRed;
  }

  public int getGreen() {
    return myGreen;
  }

  public int getBlue() {
    return myBlue;
  }

}
