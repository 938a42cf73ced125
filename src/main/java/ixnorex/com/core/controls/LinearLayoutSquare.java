/*
 * Measures with the width spec passed as the height spec too, so under an exact width of 400 px
 * the layout also gets an exact 400 px height.
 */
package ixnorex.com.core.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutSquare extends LinearLayout {

    public LinearLayoutSquare(Context context)
	{
		super(context);
	}
	
	public LinearLayoutSquare(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}
