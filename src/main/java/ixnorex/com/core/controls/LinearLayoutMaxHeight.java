/*
 * A LinearLayout whose measured height can be capped: before measuring, it rewrites the height
 * spec from the parent so it never exceeds maxHeight, then lets LinearLayout measure as usual.
 */
package ixnorex.com.core.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutMaxHeight extends LinearLayout {

	public static int WITHOUT_MAX_HEIGHT_VALUE = -1;
	
	/**
	 * Height cap in pixels; zero or any negative value, like the default -1, leaves measuring
	 * unchanged.
	 */
	private int maxHeight = WITHOUT_MAX_HEIGHT_VALUE;
	
	public LinearLayoutMaxHeight(Context context) 
    {
        super(context);
        
    }
	
	public LinearLayoutMaxHeight(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }
	
	public LinearLayoutMaxHeight(Context context, AttributeSet attrs,int defStyle) 
    {
        super(context, attrs, defStyle);
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		
	    if(maxHeight > 0) 
	    {
	        int hSize = View.MeasureSpec.getSize(heightMeasureSpec);
	        int hMode = View.MeasureSpec.getMode(heightMeasureSpec);


	        // With a 300 px cap, AT_MOST 500 becomes AT_MOST 300, UNSPECIFIED becomes AT_MOST 300
	        // so content may still be shorter, and EXACTLY 200 stays 200.
	        switch(hMode) 
	        {
	            case View.MeasureSpec.AT_MOST:
	            	
	                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.min(hSize, maxHeight),View.MeasureSpec.AT_MOST);
	                break;
	            case View.MeasureSpec.UNSPECIFIED:
	            	
	                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight,View.MeasureSpec.AT_MOST);
	                break;
	            case View.MeasureSpec.EXACTLY:

	                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.min(hSize, maxHeight),View.MeasureSpec.EXACTLY);
	                break;
	        }
	    }
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Read only in onMeasure, so a new value applies from the next measure pass.
	 */
	public void setMaxHeight(int maxHeight) 
	{
		this.maxHeight = maxHeight;
	}
	
}
