/*
 * Inflates the parking pop-up layout into a detached view and keeps its front and rear distance
 * text views. Only the constructor taking an attribute set does this; the context-only constructor
 * leaves every field null.
 */
package com.galrevex.insignia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MyLoadView extends View {
	
	private View popupView;
	private TextView frontTextView;
	private TextView rearTextView;
	private ImageView mImage;

	public MyLoadView(Context context) {
		super(context);
	}

	public MyLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		popupView = View.inflate(context, R.layout.activity_pop_up_parking, null);
		frontTextView = (TextView) popupView.findViewById(R.id.frontTxt);
		rearTextView = (TextView) popupView.findViewById(R.id.rearTxt);
	}
	
	
}
