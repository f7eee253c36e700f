/*
 * Sizes views through their layout params and converts dp to pixels, rounding to the nearest
 * pixel.
 */
package it.ixdevex.secure_player_lib.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class ViewsUtils {
	
	public static void setViewSize(View view, int width, int height){
		setViewSize(view, width, height, 1f);
	}
	
	public static void setViewSize(View view, int width, int height, float multiplier){
	   // MATCH_PARENT and WRAP_CONTENT are flag values, so only real sizes are scaled, e.g. 100
	   // with multiplier 1.5 gives 150.
	   if( height != ViewGroup.LayoutParams.MATCH_PARENT && height != ViewGroup.LayoutParams.WRAP_CONTENT ){
		   height = (int) (height * multiplier + 0.5f);
	   }
	   if( width != ViewGroup.LayoutParams.MATCH_PARENT && width != ViewGroup.LayoutParams.WRAP_CONTENT ){
		   width = (int) (width * multiplier + 0.5f);
	   }
	   // A view already added to a parent has params, as rootView does in MyMediacontroller, so
	   // only its size fields change.
	   ViewGroup.LayoutParams params = view.getLayoutParams();
	   if( params != null ){
	      params.height = height;
	      params.width = width;
	      view.setLayoutParams(params);
	   }else{
		   AbsListView.LayoutParams newparams = new AbsListView.LayoutParams(width, height);
		   view.setLayoutParams(newparams);
	   } 
	}
	
	public static int getScaled(Context context, int dp ) {
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 7 dp at density 1.5 gives
		// (int)11.0 = 11.
		return (int) (dp * context .getResources().getDisplayMetrics().density + 0.5f);
	}
}
