/*
 * Untitled loading dialog with a transparent background that dims what lies behind it, showing a
 * message and a frame animation from the qianxi_loading layout. It is package-private. Callers set
 * the text with setMessage and start or stop the animation separately from showing or hiding the
 * dialog.
 */
package cn.ks.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

class MyProgressDialog extends Dialog{
	
	private TextView messageView;
	private AnimationDrawable animationDrawable;
	
	
	public MyProgressDialog(Context context) {
		super(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setDimAmount(0.8f);
		// This must run before setContentView, which the constructor calls last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View root = LayoutInflater.from(context).inflate(ResIdManger.getResId(context, "layout", "qianxi_loading"), null);
		
		messageView = (TextView) root.findViewById(ResIdManger.getResId(context, "id", "qianxi_loading_message"));
		ImageView imageView = (ImageView)root.findViewById(ResIdManger.getResId(context, "id", "qianxi_loading_img"));
		
		
		// The image view's drawable in the layout has to be an AnimationDrawable or this cast
		// throws; a null drawable leaves the start and stop calls doing nothing.
		animationDrawable = (AnimationDrawable) imageView.getDrawable();
		
		setContentView(root);
	}


	void setMessage(String message) {
		messageView.setText(message);
	}
	
	
	void startAnimation(){
		if(animationDrawable != null && !animationDrawable.isRunning()){
			animationDrawable.start();
		}
	}
	
	void stopAnimation(){
		if(animationDrawable != null && animationDrawable.isRunning()){
			animationDrawable.stop();
		}
	}
	
	
	
}
