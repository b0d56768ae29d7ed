/*
 * A fragment that shows a list of ebooks with selectable rows in a RecyclerView built in code,
 * with no layout file. newInstance packs the ebooks into the argument bundle as a parcelable list.
 * onCreateView reads them back and hands them to a SelectAdapter whose selection callback does
 * nothing. onViewCreated then hides two views of a hosting NavigationActivity and sets its title.
 */
package com.priviza.rheinwerk_reader.navigation.ui.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priviza.rheinwerk_reader.mod.models.ebooks.Ebook;
import com.priviza.rheinwerk_reader.navigation.R;
import com.priviza.rheinwerk_reader.navigation.ui.adapter.SelectAdapter;
import com.priviza.rheinwerk_reader.navigation.ui.base.NavigationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user tick books of the whole library. The code gives the selection no further use.
 */
public class SelectFragment extends Fragment {

    private static final String ARG_EBOOKS = "ARG_EBOOKS";

    public static SelectFragment newInstance(List<Ebook> ebooks) {
        Bundle args = new Bundle();
        // putParcelableArrayList needs an ArrayList, hence the copy. Because arguments are
        // restored when the fragment is recreated, the list survives configuration changes.
        args.putParcelableArrayList(ARG_EBOOKS, new ArrayList<>(ebooks));
        SelectFragment fragment = new SelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        List<Ebook> ebooks = requireArguments().getParcelableArrayList(ARG_EBOOKS);
        recyclerView.setAdapter(new SelectAdapter(getContext(), ebooks, selected -> { }));
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The instanceof check lets the fragment sit in any other host, where the activity's views
        // are simply left untouched.
        if (getActivity() instanceof NavigationActivity) {
            getActivity().findViewById(R.id.linear_topic).setVisibility(View.GONE);
            getActivity().findViewById(R.id.favorite_dropdown_select).setVisibility(View.GONE);
            ((NavigationActivity) getActivity()).updateTitle(getString(R.string.select_books), true);
        }
    }
}
