/*
 * Snapshots a wall's two end points and height so a caller can move the wall from that snapshot or
 * put it back. The snapshot is taken once in the constructor; transform always starts from the
 * kept ends, so repeated calls do not add up, and it leaves the height alone.
 */
package altatec.sh3d.plugin.util;

import com.eteks.sweethome3d.model.Wall;

/**
 * Keeps the ends and height a wall had when this state was made.
 */
public class WallState extends ObjectState<Wall>
{
  private final float xStart;
  private final float yStart;
  private final float xEnd;
  private final float yEnd;
  /**
   * Boxed, so whatever the wall reports is kept as is and reset writes it back unchanged.
   */
  private final Float height;

  public WallState(Wall wall) {
    super(wall);
    this.xStart = wall.getXStart();
    this.yStart = wall.getYStart();
    this.xEnd = wall.getXEnd();
    this.yEnd = wall.getYEnd();
    this.height = wall.getHeight();
  }

  /**
   * Changes only the live wall; the kept height stays, so reset still restores the original.
   */
  public void setHeight(float height) {
    this.object.setHeight(height);
  }

  @Override
  public void reset() {
    this.object.setXStart(this.xStart);
    this.object.setYStart(this.yStart);
    this.object.setXEnd(this.xEnd);
    this.object.setYEnd(this.yEnd);
    this.object.setHeight(this.height);
  }

  /**
   * Moves the kept ends by the transformation.
   */
  @Override
  public void transform(TransformOptions transform) {
    float[] points = {this.xStart, this.yStart, this.xEnd, this.yEnd};
    // Both end points go through the transformation in one call, in place, as two (x, y) pairs.
    transform.getTransformation().transform(points, 0, points, 0, 2);
    this.object.setXStart(points[0]);
    this.object.setYStart(points[1]);
    this.object.setXEnd(points[2]);
    this.object.setYEnd(points[3]);
  }
}
