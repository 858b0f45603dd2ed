/*
 * Shows a list of POIs in a RecyclerView built in code and passes a tapped POI to the hosting
 * SearchActivity. The list comes from newInstance or updateItems, and it is saved into and
 * restored from the instance state, so it survives the system recreating the fragment.
 */
package search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldetro.easydizi.main.SearchActivity;

import java.util.ArrayList;

import adapter.PoiAdapter;
import app.model.Poi;

/** The POIs a search found; a tap is handled as in the search screen's own lists. */
public class SearchResultsFragment extends Fragment {
    public static final String TAG = "SearchResultsFragment";

    /**
     * Starts empty, so a fragment created without newInstance shows an empty list instead of
     * failing on null.
     */
    private ArrayList<Poi> items = new ArrayList<>();
    private PoiAdapter adapter;

    public static SearchResultsFragment newInstance(ArrayList<Poi> items) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        // The caller's list itself is stored, not a copy.
        fragment.items = items;
        return fragment;
    }

    /** A fragment the system recreates gets the items it showed back from its saved state. */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            items = (ArrayList<Poi>) savedInstanceState.getSerializable("items");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("items", items);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // A tap casts the host to SearchActivity, so this fragment may only be attached to that
        // activity. A new adapter is made for each new view.
        adapter = new PoiAdapter(items, poi -> ((SearchActivity) requireActivity()).onPoiClicked(poi), false);
        list.setAdapter(adapter);
        return list;
    }

    public void updateItems(ArrayList<Poi> items) {
        this.items = items;
        // Before onCreateView has run there is no adapter, and the stored list is picked up once
        // the view is created.
        if (adapter != null) {
            adapter.setItems(items);
        }
    }
}
