package altatec.sh3d.plugin.util;

import com.eteks.sweethome3d.model.HomePieceOfFurniture;

/**
 * Keeps the location, angle, elevation and height a piece had when this state was made.
 */
public class FurnitureState extends ObjectState<HomePieceOfFurniture>
{
  private final float x;
  private final float y;
  private final float angle;
  private final float elevation;
  private final float height;

  public FurnitureState(HomePieceOfFurniture piece) {
    super(piece);
    this.x = piece.getX();
    this.y = piece.getY();
    this.angle = piece.getAngle();
    this.elevation = piece.getElevation();
    this.height = piece.getHeight();
  }

  /**
   * Fits the kept piece under the wall height: a piece standing above it is cut down to it, any
   * other gets its kept height back.
   */
  public void fitHeight(float wallHeight) {
    if (this.elevation + this.height > wallHeight) {
      this.object.setHeight(wallHeight - this.elevation);
    } else {
      this.object.setHeight(this.height);
    }
  }

  @Override
  public void reset() {
    this.object.setX(this.x);
    this.object.setY(this.y);
    this.object.setAngle(this.angle);
    this.object.setElevation(this.elevation);
    this.object.setHeight(this.height);
  }

  /**
   * Moves the kept center by the transformation and turns the piece with it.
   */
  @Override
  public void transform(TransformOptions transform) {
    float[] center = {this.x, this.y};
    transform.getTransformation().transform(center, 0, center, 0, 1);
    this.object.setX(center[0]);
    this.object.setY(center[1]);
    this.object.setAngle(transform.transformTextAngle(this.angle));
  }
}
