/*
 * This pager adapter creates a DocalertFragment for each page from two id lists that must be
 * aligned by index: the docalert id and the image id at the same position go to the page at that
 * position. The page count follows idsDocalerts alone. Positions 0 to 4 build a fragment and every
 * other position gets null. Page titles are fixed labels that always count out of 5.
 */
package com.cymezo.core.idoctus.views.docalerts.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.views.docalerts.DocalertFragment;

import java.util.ArrayList;

public class DocalertPagerAdapter extends FragmentStatePagerAdapter {
    private Context ctxt = null;
    /**
     * Both initial empty lists are replaced by the constructor arguments, which are kept by
     * reference, so later changes the caller makes to them affect this adapter.
     */
    private ArrayList<Integer>  idsDocalerts	= new ArrayList<Integer>();
    private ArrayList<Integer>  idsImagenes		= new ArrayList<Integer>();

    public DocalertPagerAdapter(Context ctxt, FragmentManager mgr, ArrayList<Integer> idsDocalerts, ArrayList<Integer> idsImagenes) {    	
        super(mgr);
        this.ctxt			= ctxt;
        this.idsDocalerts	= idsDocalerts;
        this.idsImagenes	= idsImagenes;
    }

    @Override
    public int getCount() {
    	// Example: with 7 docalert ids the pager reports 7 pages, but getItem returns null for
    	// pages 5 and 6.
    	return idsDocalerts.size();
    }

	@Override
	public Fragment getItem(int position) {
		// Each case from 0 to 4 does the same lookup; if idsImagenes is shorter than idsDocalerts,
		// the get throws, and the catch logs it and returns null for that page.
		switch (position) {
		
			case 0:
				try {
					return DocalertFragment.newInstance(idsDocalerts.get(position), position, idsImagenes.get(position));
				} catch (Exception e) {
					LogIdoctus.e("DocalertPagerAdapter", "error en adapter", e);
					return null;
				}
				
			case 1:
				try {
					return DocalertFragment.newInstance(idsDocalerts.get(position), position, idsImagenes.get(position));
				} catch (Exception e) {
					LogIdoctus.e("DocalertPagerAdapter", "error en adapter", e);
					return null;
				}
				
			case 2:
				try {
					return DocalertFragment.newInstance(idsDocalerts.get(position), position, idsImagenes.get(position));
				} catch (Exception e) {
					LogIdoctus.e("DocalertPagerAdapter", "error en adapter", e);
					return null;
				}
			case 3:
				try {
					return DocalertFragment.newInstance(idsDocalerts.get(position), position, idsImagenes.get(position));
				} catch (Exception e) {
					LogIdoctus.e("DocalertPagerAdapter", "error en adapter", e);
					return null;
				}
            case 4:
                try {
                    return DocalertFragment.newInstance(idsDocalerts.get(position), position, idsImagenes.get(position));
                } catch (Exception e) {
                    LogIdoctus.e("DocalertPagerAdapter", "error en adapter", e);
                    return null;
                }
		default:
			return null;
		}

    }

    /**
     * Only delegates to the superclass, so it adds no behaviour of its own.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }
    
    @Override
    public String getPageTitle(int position) {
    	// The titles do not depend on getCount; with 3 alerts, the first page still reads "Alerta
    	// 1 de 5".
    	switch (position) {
		case 0:
			return ("Alerta 1 de 5");
			
		case 1:
			return ("Alerta 2 de 5");
		
		case 2:
			return ("Alerta 3 de 5");
	
    	case 3:
    		return ("Alerta 4 de 5");

        case 4:
            return ("Alerta 5 de 5");

		default:
			return "Alerta";
		}
    }
}
