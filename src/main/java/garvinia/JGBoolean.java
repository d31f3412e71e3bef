package garvinia;

/**
 * A simple Boolean class, similar to java.lang.Boolean,
 * but with a method to set the value.
 *
 * This can for example be used when a value used in an
 * inner final class has to change and the compiler just
 * complains about not being final.
 */
public class JGBoolean {
  /**
   * Neither volatile nor guarded, so sharing it across threads needs outside locking.
   */
  boolean myState;

  public JGBoolean(boolean state) {
    myState = state;
  }

  public void setTo(boolean state) {
    myState = state;
  }

  public boolean isTrue() {
    return myState;
  }

  public boolean isFalse() {
    return !myState;
  }

}
