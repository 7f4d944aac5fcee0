/*
 * Shows a ViewPager page for each string in the list, and the page count follows the list size.
 * instantiateItem inflates intro_frases, puts the string for that position into txt_frase and adds
 * the view to the container. It returns that view as the page key, so isViewFromObject compares by
 * identity and destroyItem removes the same view.
 */
package com.cymezo.android.apps.id2.ui.paginainicial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.cymezo.android.apps.id2.R;

import java.util.ArrayList;

public class IntroAdapter extends PagerAdapter{
	private ArrayList<String> items=new ArrayList<String>();
	private Context context;

	public IntroAdapter(Context ctx, ArrayList<String> items){
	    this.items=items;
	    this.context=ctx;
	}

	@Override
	public int getCount(){
	    return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position){
	    View l=((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.intro_frases, null);
	    String frase=items.get(position);
	    
	    TextView title = (TextView)l.findViewById(R.id.txt_frase);
	    title.setText(frase);
	    
	    container.addView(l);
	    return l;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object){
	    // The cast needs the root of intro_frases to be a LinearLayout, or destroyItem throws
	    // ClassCastException.
	    LinearLayout l = (LinearLayout) object;
	    container.removeView(l);
	}

	@Override
	public boolean isViewFromObject(View view, Object object){
	    return view == object;
	}

}
