/*
 * Derives from an affine transform whether it rotates, its rotation angle and whether it flips
 * each axis, then uses these to map text angles through the transform, optionally turning
 * upside-down text.
 */
package altatec.sh3d.plugin.util;

import java.awt.geom.AffineTransform;
import java.io.Serializable;

public class TransformOptions implements Serializable {
  private static final long serialVersionUID = 7213116212945906935L;
  private AffineTransform transformation;
  private boolean rotateText;
  private boolean adjustText;

  private boolean isRotation;
  private boolean isHFlip;
  private boolean isVFlip;
  private float rotationAngle;

  public TransformOptions(AffineTransform transformation, boolean rotateText, boolean adjustText) {
    this.transformation = transformation;
    this.rotateText = rotateText;
    this.adjustText = adjustText;

    // Rotation is detected by any nonzero shear; a pure scale or flip leaves both shears zero.
    this.isRotation = Math.abs(transformation.getShearX()) > Float.MIN_VALUE
        || Math.abs(transformation.getShearY()) > Float.MIN_VALUE;
    if (this.isRotation) {
      // For a 90° rotation scaleX is 0 and shearY is 1, giving π/2; a negative result such as -π/2
      // is moved to 3π/2.
      this.rotationAngle = (float) Math.atan2(transformation.getShearY(), transformation.getScaleX());
      float rotationSin = (float) Math.sin(this.rotationAngle);
      float rotationCos = (float) Math.cos(this.rotationAngle);
      if (this.rotationAngle < 0) {
        this.rotationAngle += 2 * Math.PI;
      }
      // Flip signs come from whichever of sin or cos is larger in magnitude, avoiding near-zero
      // terms; a plain 90° rotation has shearY 1 and shearX -1, so neither flip is set.
      if (Math.abs(rotationSin) > Math.abs(rotationCos)) {
        this.isHFlip = (transformation.getShearY() < 0) ^ (rotationSin < 0);
        this.isVFlip = (transformation.getShearX() < 0) == (rotationSin < 0);
      } else {
        this.isHFlip = (transformation.getScaleX() < 0) ^ (rotationCos < 0);
        this.isVFlip = (transformation.getScaleY() < 0) ^ (rotationCos < 0);
      }
    } else {
      this.rotationAngle = 0;
      this.isHFlip = transformation.getScaleX() < 0;
      this.isVFlip = transformation.getScaleY() < 0;
    }
  }

  public AffineTransform getTransformation() {
    return this.transformation;
  }

  public float transformTextAngle(float angle) {
    // Returns the angle unchanged when rotateText is off, or when both axes flip without rotation.
    if (this.rotateText && (!this.isHFlip || !this.isVFlip || this.isRotation)) {
      float newAngle = angle;
      if (this.isHFlip) {
        newAngle = 2 * (float) Math.PI - newAngle;
      }
      if (this.isVFlip) {
        // For example π/6 becomes 5π/6; a negative result wraps once.
        newAngle = (float) Math.PI - newAngle;
        if (newAngle < 0) {
          newAngle += 2 * Math.PI;
        }
      }
      if (this.isRotation) {
        newAngle += this.rotationAngle;
        if (newAngle >= 2 * Math.PI) {
          newAngle -= 2 * Math.PI;
        }
      }
      // Upside-down angles strictly between π/2 and 3π/2 are turned by π, e.g. 2π/3 becomes 5π/3.
      if (this.adjustText && newAngle > Math.PI / 2 && newAngle < 3 * Math.PI / 2) {
        newAngle += Math.PI;
        if (newAngle >= 2 * Math.PI) {
          newAngle -= 2 * Math.PI;
        }
      }
      return newAngle;
    } else {
      return angle;
    }
  }
}
