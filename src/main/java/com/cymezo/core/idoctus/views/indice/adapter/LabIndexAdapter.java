/*
 * Builds a list row showing the name of each NavIndex entry, and acts as a SectionIndexer so a
 * fast-scrolling list can jump by initial letter. The constructor scans the list once. For each
 * upper-cased first letter it records the position of the first entry with that letter, then sorts
 * those letters into the sections array. getPositionForSection maps a section back through that
 * map. The map and the array are built only in the constructor, so they reflect the list as it was
 * then.
 */
package com.cymezo.core.idoctus.views.indice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.model.entities.indice.NavIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class LabIndexAdapter extends ArrayAdapter<NavIndex> implements SectionIndexer{
	private String letter="";
	private final List<NavIndex> laboratorios;
	private final Context context;

	
	HashMap<String, Integer> alphaIndexer;
	String[] sections;
	
	public LabIndexAdapter(Context context, int layout, List<NavIndex> laboratorios ) {
		super(context, layout, laboratorios);
		this.context=context;
		this.laboratorios=laboratorios;
		
		alphaIndexer=new HashMap<String, Integer>();
		int size = laboratorios.size();
		// Only the first position of each letter is stored. For the names Abbott, Bayer and bial,
		// the map becomes A→0 and B→1, because bial upper-cases to B, which is already present.
		// Each name needs at least one character for substring(0, 1).
		for(int i=0; i<size; i++){
			String ch=laboratorios.get(i).getName().substring(0, 1);
			ch=ch.toUpperCase();
			if(!alphaIndexer.containsKey(ch))
				alphaIndexer.put(ch, i);
		}
		
		Set<String> sectionLetters=alphaIndexer.keySet();
		ArrayList<String> sectionList=new ArrayList<String>(sectionLetters);
		// Sorting fixes the section order. With the map above, sections is [A, B] and
		// getPositionForSection(1) returns 1.
		Collections.sort(sectionList);
		sections=new String[sectionList.size()];
		sectionList.toArray(sections);
		
	}

	@Override
	public int getPositionForSection(int section) {
		return alphaIndexer.get(sections[section]);
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		//si la vista no existe,entonces se crea
		if(rowView==null){
			//traer el inflador
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView=inflater.inflate(R.layout.row,null);
		}
		//traer el item de la lista por su posicion
		NavIndex myItem=this.laboratorios.get(position);
		//asignar los atributos de la clase al row
		(((TextView)rowView.findViewById(R.id.TextView01))).setText(myItem.getName());
		return rowView;
	}
	
	@Override
	public int getCount() {
		return this.laboratorios.size();
	}
	
	@Override
	public NavIndex getItem(int position) {
		return this.laboratorios.get(position);
	}
}
