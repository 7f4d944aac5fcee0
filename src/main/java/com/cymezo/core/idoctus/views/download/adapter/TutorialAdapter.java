/*
 * Shows a seven-page walkthrough in a ViewPager, where each page inflates the tutorial layout and
 * loads a walkthrough image for the current locale from the app assets through Picasso. The pager
 * calls instantiateItem to build and attach a page and destroyItem to detach it. The page view
 * itself is the key that isViewFromObject compares. getCount fixes the page count, which has to
 * match the positions that instantiateItem handles.
 */
package com.cymezo.core.idoctus.views.download.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.cymezo.core.idoctus.R;
import com.squareup.picasso.Picasso;

public class TutorialAdapter extends PagerAdapter {
	   private Context context;
	   
	   public TutorialAdapter(Context context) {
	       this.context = context;
	   }

	      @Override
	      public Object instantiateItem(ViewGroup container, int position) {
	    	String imgUrl = "";  
	        LayoutInflater inflater = (LayoutInflater)context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         
	        // The view is inflated with a null parent and attached to the container by hand
	        // further down.
	        View layout = inflater.inflate(R.layout.tutorial_item, null);
	         
	        TextView textView = (TextView)layout.findViewById(R.id.txtTutorial);
	        ImageView imgView = (ImageView)layout.findViewById(R.id.imgTutorial);
	        String locale = context.getResources().getString(R.string.locale);
	        // A position outside 0 to 6 gets no image, and getCount keeps the pager inside that
	        // range.
	        if (position==0) {
	        	imgUrl = "file:///android_asset/imgs/" + locale + "/bg_walkthrough_1.jpg";
	        	Picasso.with(context).load(imgUrl).into(imgView);
	        }else if (position==1) {
	        	imgUrl = "file:///android_asset/imgs/" + locale + "/bg_walkthrough_2.jpg";
	        	Picasso.with(context).load(imgUrl).into(imgView);
	        }else if (position==2) {
	        	imgUrl = "file:///android_asset/imgs/" + locale + "/bg_walkthrough_3.jpg";
	        	Picasso.with(context).load(imgUrl).into(imgView);
	        }else if (position==3) {
	        	imgUrl = "file:///android_asset/imgs/" + locale + "/bg_walkthrough_4.jpg";
	        	Picasso.with(context).load(imgUrl).into(imgView);
	        }else if (position==4) {
	        	imgUrl = "file:///android_asset/imgs/" + locale + "/bg_walkthrough_5.jpg";
	        	Picasso.with(context).load(imgUrl).into(imgView);
	        }else if (position==5) {
	        	imgUrl = "file:///android_asset/imgs/" + locale + "/bg_walkthrough_6.jpg";
	        	Picasso.with(context).load(imgUrl).into(imgView);
	        }else if (position==6) {
	        	imgUrl = "file:///android_asset/imgs/" + locale + "/bg_walkthrough_7.jpg";
	        	Picasso.with(context).load(imgUrl).into(imgView);
	        }

	         
	        // The pager expects instantiateItem to add the view it returns to the container
	        // itself.
	        container.addView(layout);
	       
	        return layout;
	     }
	     
	     @Override
	     public void destroyItem(ViewGroup container, int position, Object object) {
	        // The cast assumes that the root of tutorial_item is a RelativeLayout, and any other
	        // root type throws ClassCastException here.
	        container.removeView((RelativeLayout) object);
	     
	     }
	     
	     @Override
	     public int getCount() {
	        return 7;
	     }
	     
	     @Override
	     public boolean isViewFromObject(View view, Object object) {
	        // instantiateItem returns the page view as its key, so an identity comparison is
	        // enough.
	        return view == object;
	     }
}
