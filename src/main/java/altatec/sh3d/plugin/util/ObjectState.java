package altatec.sh3d.plugin.util;

import com.eteks.sweethome3d.model.Selectable;

/**
 * Saves state of selectable item so that the item can be reset to its
 * prior points (to be able to undo future transformation)
 * @param <T> selectable item type
 */
public abstract class ObjectState<T extends Selectable>
{
  /**
   * The wrapped item is fixed for the life of this state.
   */
  public final T object;

  public ObjectState(T object) {
    this.object=object;
  }

  /**
   * @return current points of the object
   */
  public float[][] getPoints() {
    // Reads the wrapped item's points at call time, not any saved copy.
    return this.object.getPoints();
  }

  /**
   * Reverts current state to the saved previous state
   */
  public abstract void reset();

  /**
   * Transforms the selectable item based on the given options
   */
  public abstract void transform(TransformOptions transform);
}
