/*
 * Stand-in for the game engine's sprite (the engine is not to be had here): a rectangle turned by
 * its rotation (degrees, clockwise on screen) about its rotation centre, which is what contains and
 * collidesWith test. Scale, colour, visibility and modifiers are kept as state only: nothing is
 * drawn or animated.
 */
package org.anddev.andengine.entity.sprite;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Sprite implements Scene.ITouchArea {

	private float mX, mY, mWidth, mHeight;
	private float mRotation = 0, mRotationCenterX, mRotationCenterY;
	private float mScale = 1, mScaleCenterX, mScaleCenterY;
	private float mRed = 1, mGreen = 1, mBlue = 1;
	private boolean mVisible = true;
	private final TextureRegion mTextureRegion;
	private final ArrayList<IShapeModifier> mShapeModifiers = new ArrayList<IShapeModifier>();

	public Sprite(final float pX, final float pY, final float pWidth, final float pHeight,
			final TextureRegion pTextureRegion) {
		this.mX = pX;
		this.mY = pY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mRotationCenterX = this.mScaleCenterX = pWidth / 2;
		this.mRotationCenterY = this.mScaleCenterY = pHeight / 2;
		this.mTextureRegion = pTextureRegion;
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {
		return false;
	}

	/** Called before drawing; this stand-in draws nothing. */
	protected void onInitDraw(final GL10 pGL) {
	}

	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public float getX() {
		return this.mX;
	}

	public float getY() {
		return this.mY;
	}

	public float getWidth() {
		return this.mWidth;
	}

	public void setWidth(final float pWidth) {
		this.mWidth = pWidth;
	}

	public float getRotation() {
		return this.mRotation;
	}

	public void setRotation(final float pRotation) {
		this.mRotation = pRotation;
	}

	public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
		this.mRotationCenterX = pRotationCenterX;
		this.mRotationCenterY = pRotationCenterY;
	}

	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
		this.mScaleCenterX = pScaleCenterX;
		this.mScaleCenterY = pScaleCenterY;
	}

	public void setScale(final float pScale) {
		this.mScale = pScale;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
	}

	public void setVisible(final boolean pVisible) {
		this.mVisible = pVisible;
	}

	public void addShapeModifier(final IShapeModifier pShapeModifier) {
		this.mShapeModifiers.add(pShapeModifier);
	}

	public void clearShapeModifiers() {
		this.mShapeModifiers.clear();
	}

	/** Back to the untransformed shape: no rotation, scale 1, no tint, visible. */
	public void reset() {
		this.mRotation = 0;
		this.mScale = 1;
		this.mRed = this.mGreen = this.mBlue = 1;
		this.mVisible = true;
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		// The point turned back by the rotation about the rotation centre, then tested unturned.
		final double angle = Math.toRadians(this.mRotation);
		final double cos = Math.cos(angle);
		final double sin = Math.sin(angle);
		final double dx = pX - (this.mX + this.mRotationCenterX);
		final double dy = pY - (this.mY + this.mRotationCenterY);
		final double localX = dx * cos + dy * sin + this.mRotationCenterX;
		final double localY = -dx * sin + dy * cos + this.mRotationCenterY;
		return localX >= 0 && localX <= this.mWidth && localY >= 0 && localY <= this.mHeight;
	}

	public boolean collidesWith(final Sprite pOther) {
		// Two convex quadrilaterals overlap unless an edge normal of one of them separates them.
		final double[] corners = this.getCorners();
		final double[] otherCorners = pOther.getCorners();
		return !hasSeparatingEdge(corners, otherCorners) && !hasSeparatingEdge(otherCorners, corners);
	}

	/** The four corners on screen as x0, y0 ... x3, y3, in order round the rectangle. */
	private double[] getCorners() {
		final double angle = Math.toRadians(this.mRotation);
		final double cos = Math.cos(angle);
		final double sin = Math.sin(angle);
		// Corners come from width and height alone, so collisions here also ignore scale, unlike
		// the engine, whose collision check uses the scaled, rotated outline.
		final double[] local = { 0, 0, this.mWidth, 0, this.mWidth, this.mHeight, 0, this.mHeight };
		final double[] corners = new double[8];
		for (int i = 0; i < 8; i += 2) {
			final double dx = local[i] - this.mRotationCenterX;
			final double dy = local[i + 1] - this.mRotationCenterY;
			corners[i] = this.mX + this.mRotationCenterX + dx * cos - dy * sin;
			corners[i + 1] = this.mY + this.mRotationCenterY + dx * sin + dy * cos;
		}
		return corners;
	}

	private static boolean hasSeparatingEdge(final double[] pCorners, final double[] pOtherCorners) {
		for (int i = 0; i < 8; i += 2) {
			final double normalX = -(pCorners[(i + 3) % 8] - pCorners[i + 1]);
			final double normalY = pCorners[(i + 2) % 8] - pCorners[i];
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			double otherMin = Double.MAX_VALUE, otherMax = -Double.MAX_VALUE;
			for (int j = 0; j < 8; j += 2) {
				final double projection = pCorners[j] * normalX + pCorners[j + 1] * normalY;
				min = Math.min(min, projection);
				max = Math.max(max, projection);
				final double otherProjection = pOtherCorners[j] * normalX + pOtherCorners[j + 1] * normalY;
				otherMin = Math.min(otherMin, otherProjection);
				otherMax = Math.max(otherMax, otherProjection);
			}
			if (otherMax < min || otherMin > max) {
				return true;
			}
		}
		return false;
	}
}
