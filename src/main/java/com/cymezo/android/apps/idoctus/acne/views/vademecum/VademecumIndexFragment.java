/*
 * Shows one level of the vademecum index tree as a list and opens deeper levels on tap. The
 * arguments bundle supplies "index", the id whose children are loaded, and "title", which is shown
 * in the header and recorded as the "seccion" variable. onCreateView binds the views, then
 * onActivityCreated queries the database and attaches the adapter, so lista must already be set by
 * then. A tapped entry with no document id opens another instance of this fragment for that
 * entry's children, and an entry with a document id opens a document list instead.
 */
package com.cymezo.android.apps.idoctus.acne.views.vademecum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.idoctus.acne.R;
import com.cymezo.android.apps.idoctus.acne.io.db.home.AcneDataSource;
import com.cymezo.android.apps.idoctus.acne.io.db.vademecum.VademecumDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.vademecum.VademecumIndex;
import com.cymezo.android.apps.idoctus.acne.views.documentacion.DocsListFragment;
import com.cymezo.android.apps.idoctus.acne.views.vademecum.adapter.VademecumAdapter;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

import org.json.JSONException;

public class VademecumIndexFragment extends IdoctusFragment {

    protected static final String TAG = "VademecumIndexFragment";

    /**
     * Id whose children are listed; it stays 0 when the argument is absent.
     */
    int    index = 0;
    String title = "Vademécum IFC";

    private ListView lista;
    private VademecumAdapter vademecumAdapter;
    private ImageView banner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() must be non-null, so a bundle has to be set before the fragment is
        // created. This title is provisional: onCreateView reads it again, with the home_7 string
        // as the default.
        title = getArguments().getString("title", "Vademécum IFC");
        setVariables();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View view = inflater.inflate(R.layout.documentos_list, container, false);
        index =getArguments().getInt("index", 0);
        title = getArguments().getString("title", getResources().getString(R.string.home_7));
        TextView tv = view.findViewById(R.id.cabecera_title);
        tv.setText(title);
        lista = view.findViewById(R.id.lista);
        lista.setOnItemClickListener(clickLista);
        banner = view.findViewById(R.id.banner);
        // Called again so that "seccion" reflects the title read in onCreateView, which may be the
        // home_7 default rather than the literal default used in onCreate.
        setVariables();
        return view;
    }

    /**
     * Stores the current title under "seccion" in the inherited variables object. JSON errors are
     * logged and other exceptions are swallowed, so view creation carries on either way.
     */
    private void setVariables(){
        try {
            variables.put("seccion", title);
        } catch (JSONException e) {
            LogIdoctus.e(TAG, "JSONException en onStart()", e);
        }catch (Exception e){

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so lista and banner are already bound here. The query runs on
        // the calling thread.
        ArrayList<VademecumIndex> vademecum = getVademecumIndex();
        vademecumAdapter = new VademecumAdapter(getActivity(), R.layout.row, vademecum);
        lista.setAdapter(vademecumAdapter);
        AcneDataSource.getBanner(getActivity(), banner);
    }


    /**
     * Opens the data source for a single query and closes it right after, returning the children
     * of index.
     */
    private ArrayList<VademecumIndex> getVademecumIndex() {
        VademecumDataSource dataSource = new VademecumDataSource(getActivity());
        dataSource.open();
        ArrayList<VademecumIndex> vademecum = dataSource.getVademecumIndexByID(index);
        dataSource.close();
        return vademecum;
    }


    private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View arg, int pos, long id) {
            VademecumIndex vIndex = vademecumAdapter.getItem(pos);
            // A document id of 0 marks a folder. For example, an entry with id 12 and document id
            // 0 opens a new index fragment with index 12. An entry with document id 5 opens
            // DocsListFragment with index 5 and the entry's parent id.
            if(vIndex.getIdDocumento() == 0) {
                Bundle arguments = new Bundle();
                arguments.putInt("index", vIndex.getId());
                arguments.putString("title", vIndex.getTitulo());
                Fragment indexFragment = new VademecumIndexFragment();
                indexFragment.setArguments(arguments);
                callbackNavigation.loadFragment(indexFragment);
            }else{
                Bundle arguments = new Bundle();
                arguments.putInt("index", vIndex.getIdDocumento());
                arguments.putInt("parent", vIndex.getIdParent());
                arguments.putString("title", vIndex.getTitulo());
                Fragment indexFragment = new DocsListFragment();
                indexFragment.setArguments(arguments);
                callbackNavigation.loadFragment(indexFragment);
            }
        }
    };
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments before inflating the home menu, so the entries are
        // not added twice when navigating.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


}
