/*
 * A Gallery that draws each child through a static transformation that shrinks it and pushes it
 * right and down in proportion to its distance from the gallery's horizontal center. The center is
 * cached in onSizeChanged and read in getChildStaticTransformation for every child, and touches
 * are accepted only inside a horizontal band set by setRangeWidth.
 */
package com.obtario.semusicgo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class ExtendedGallery extends Gallery {

	int mWidth = 0;
	private int mCoveflowCenter;
	private int mMaxZoom = -120;
	private Canvas canvas = new Canvas();
	
	int leftX = 0;
	int rightX = 0;
	
	public ExtendedGallery(Context context)
	{
		super(context);
		// Without this, getChildStaticTransformation is not consulted and the children draw
		// untransformed.
		this.setStaticTransformationsEnabled(true);
	}

	public ExtendedGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setStaticTransformationsEnabled(true);
	}

	public ExtendedGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.setStaticTransformationsEnabled(true);
	}

	public int getMaxZoom() {
		return mMaxZoom;
	}

	public void setMaxZoom(int maxZoom) {
		this.mMaxZoom = maxZoom;
	}
	
	private int getCenterOfCoverflow() {
		// Midpoint of the content area, e.g. width 480 with left padding 20 and right padding 40
		// gives (480-60)/2+20 = 230.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}
	
	// Get the center of the View.
	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth()/2;
	}
	
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {

		int childCenter = getCenterOfView(child);
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		transformImageBitmap(child, t, Math.abs(mCoveflowCenter - childCenter));
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Refreshed before super runs, so later transformations use the new width.
		mCoveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Shrinks and shifts the child the further it is from the gallery center.
	 * 
	 * @param child
	 *            The image view
	 * @param t
	 *            Transform to apply
	 * @param offset
	 *            Distance of the child's center from the gallery center
	 */
	private void transformImageBitmap(View child, Transformation t, int offset)
	{
		if (offset != 0)
		{
			canvas.save();
			// With offset 350 the factor is 0.5: the child moves right by a quarter of its width
			// and down by half its height, then draws at half size; an offset of 0 leaves the
			// cleared identity matrix in t.
			canvas.translate(child.getWidth()*(offset/700.0f)*(1.0f/2.0f), child.getHeight()*(offset/700.0f));
			canvas.scale((1 - (offset/700.0f)), (1 - (offset/700.0f)));
			canvas.getMatrix(t.getMatrix());
			canvas.restore();
		}
	}
	
	public void setRangeWidth(int leftx, int rightx) {
		leftX = leftx;
		rightX = rightx;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		int x = (int) e.getX();
		// Both bounds are inclusive and returning false drops the gesture; with the default 0 and
		// 0, only x = 0 passes until setRangeWidth is called.
		if(x<leftX || x>rightX) {
			return false;
		} else {
			return super.onDown(e);
		}
	}
}
