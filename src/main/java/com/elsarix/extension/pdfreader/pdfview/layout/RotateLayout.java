package com.elsarix.extension.pdfreader.pdfview.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Container for the viewer that turns its child by a multiple of 90 degrees. At 90 and 270 the
 * child is measured with width and height swapped, so that once turned it fills the container.
 */
public class RotateLayout extends ViewGroup
{

    private int _angle = 0;


    public RotateLayout( Context context )
    {
        super( context );
    }


    /**
     * Takes any multiple of 90, negative ones included; -90 turns the same way as 270.
     */
    public void setAngle( int degrees )
    {
        // Brings any angle into 0..359: -90 gives (-90 + 360) % 360 = 270, and 450 gives 90. Only
        // 90 and 270 count as sideways.
        int angle = ((degrees % 360) + 360) % 360;
        // An unchanged angle asks for no layout.
        if (angle != _angle)
        {
            _angle = angle;
            requestLayout();
            invalidate();
        }
    }


    private boolean isSideways()
    {
        return _angle == 90 || _angle == 270;
    }


    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        // Only the first child is measured and laid out; any other child is ignored.
        View child = getChildCount() > 0 ? getChildAt( 0 ) : null;
        if (child == null)
        {
            super.onMeasure( widthMeasureSpec, heightMeasureSpec );
            return;
        }

        // Specs are swapped: in a 300x500 container at 90 degrees, the child is measured against
        // 500 wide by 300 high.
        if (isSideways())
            measureChild( child, heightMeasureSpec, widthMeasureSpec );
        else
            measureChild( child, widthMeasureSpec, heightMeasureSpec );

        int width   = isSideways() ? child.getMeasuredHeight() : child.getMeasuredWidth();
        int height  = isSideways() ? child.getMeasuredWidth() : child.getMeasuredHeight();
        setMeasuredDimension( resolveSize( width, widthMeasureSpec ), resolveSize( height, heightMeasureSpec ) );
    }


    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b )
    {
        if (getChildCount() == 0)
            return;

        // The child is centred and turned about its centre, so once turned it covers this layout.
        View child  = getChildAt( 0 );
        int width   = child.getMeasuredWidth();
        int height  = child.getMeasuredHeight();
        // Example: container 300x500, child 500x300 gives left = -100 and top = 100. Turned 90
        // degrees about its centre, the child then spans 300x500.
        int left    = ((r - l) - width) / 2;
        int top     = ((b - t) - height) / 2;
        child.layout( left, top, left + width, top + height );
        // setRotation turns about the view's centre unless a pivot is set.
        child.setRotation( _angle );
    }

}
