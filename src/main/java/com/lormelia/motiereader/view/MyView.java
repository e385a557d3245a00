/*
 * Fills a red right triangle, 70 pixels on each side, in the top-right corner of the view.
 */
package com.lormelia.motiereader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.TextView;

public class MyView extends View {
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		 
		Paint p=new Paint(); 
	    p.setColor(Color.RED);     
		new Paint().setColor(Color.WHITE); 
	
		
		Path path = new Path(); 
		// The path is not closed; drawPath with the default fill style joins the last point back
		// to the start.
		path.moveTo(getWidth() - 70, 0);//此点为多边形的起点 
		path.lineTo(getWidth(), 0); 
		path.lineTo(getWidth(), 70); 

		canvas.drawPath(path, p);
		
		TextView textView = new TextView(getContext());
		textView.setText("送五元");
		
		
		
	}

	public MyView(Context context) {
		super(context);
	}

}
