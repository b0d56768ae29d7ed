/*
 * Shows the favorite lists as a title-less dialog at the top left, backed by
 * FavoriteDropdownAdapter and a drag helper for reordering. The initial list comes from the saved
 * state if present, otherwise from the arguments, and later updates come from
 * ReadingListPresenter's LiveData. Row actions are turned into EventBus events. Before creating,
 * editing, deleting, selecting, dismissing or saving state, the current order is handed to the
 * presenter through saveFavoriteListOrdering.
 */
package com.priviza.rheinwerk_reader.navigation.ui.favorite.select

import android.os.Bundle
import android.content.DialogInterface
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.priviza.rheinwerk_reader.navigation.App
import com.priviza.rheinwerk_reader.navigation.R
import com.priviza.rheinwerk_reader.navigation.datamanager.DataManager
import com.priviza.rheinwerk_reader.navigation.ui.favorite.ReadingListPresenter
import com.priviza.rheinwerk_reader.navigation.ui.favorite.create.FavoriteCreateEvent
import com.priviza.rheinwerk_reader.navigation.ui.favorite.customsort.ItemMoveCallback
import com.priviza.rheinwerk_reader.navigation.ui.favorite.delete.FavoriteDeleteEvent
import com.priviza.rheinwerk_reader.navigation.ui.favorite.edit.FavoriteChangeEvent
import com.priviza.rheinwerk_reader.navigation.ui.favorite.model.FavoriteListViewStateData
import com.priviza.rheinwerk_reader.room.favorite.list.FavoriteList

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus

class FavoriteDropdownDialogFragment : DialogFragment(), FavoriteDropdownAdapter.FavoriteDropdownView {

    @Inject
    lateinit var dataManager: DataManager

    // view model
    private var viewModel: ReadingListPresenter? = null

    // adapter
    private var adapter: FavoriteDropdownAdapter? = null

    // internal view values
    private var currentSelectedItem: FavoriteList? = null

    // lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run before openFavorite can use dataManager.
        App.getAppComponent().inject(this)

        viewModel = ViewModelProvider(this).get(ReadingListPresenter::class.java)

        // A restored list takes priority over the arguments, so an order dragged before a
        // configuration change survives it.
        val passedList = (if (savedInstanceState != null) {
            savedInstanceState.getParcelableArrayList<FavoriteList>(FAVORITE_LISTS_KEY)
        } else {
            // With no arguments on first creation, the dialog dismisses itself and leaves onCreate
            // early, so the adapter stays null and setupRecyclerView does nothing.
            arguments ?: return dismissAllowingStateLoss()
            arguments?.getParcelableArrayList<FavoriteList>(FAVORITE_LISTS_KEY)
        }) ?: emptyList<FavoriteList>()

        // The list is copied into an ArrayList so the adapter's drag swaps work on a mutable list
        // owned by this dialog.
        val arrayList = ArrayList(passedList)
        // The selection is always read from the arguments, even when the list itself came from the
        // saved state.
        currentSelectedItem = arguments?.getParcelable<FavoriteList>(CURRENT_FAVORITE_ENTRY)

        setupAdapter(arrayList)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel?.apply {
            // Observing with viewLifecycleOwner ties the updates to the view, so they stop once
            // the view is destroyed. Each emission replaces the adapter's list and selection.
            favoriteListLiveData?.observe(viewLifecycleOwner, Observer { handleFavoriteLists(it) })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // view initializations
        dialog?.window?.setGravity(Gravity.TOP or Gravity.LEFT)
        // A window feature has to be requested before the dialog's content is set, which is why
        // this precedes the inflation.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // multiple click handler registrations...
        val view = inflater.inflate(R.layout.custom_favorites, container, false)

        setupRecyclerView(view)
        setupFavoriteAdd(view)
        setupFocusing(view)

        return view
    }

    override fun onCancel(dialog: DialogInterface) {
        // Cancelling goes through dismissDialog so the current order is saved first.
        dismissDialog()
    }

    // region view setup

    private fun setupRecyclerView(view: View) {
        adapter?.let { adapter ->
            // set up recycler view
            val recyclerView: RecyclerView = view.findViewById(R.id.recycle_favorite)
            // define UI structure (linear list)
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter

            // set up drag functionality
            val itemTouchHelper = ItemTouchHelper(ItemMoveCallback(adapter))
            // The helper routes drag moves to the adapter's onRowMoved.
            itemTouchHelper.attachToRecyclerView(recyclerView)
        }
    }

    private fun setupFavoriteAdd(view: View) {
        // create new one
        view.findViewById<View>(R.id.relative_add_favorite).setOnClickListener {
            // The current order is saved before the create event is posted, so a drag done in the
            // dialog is not lost.
            saveFavoriteListOrdering()
            EventBus.getDefault().post(FavoriteCreateEvent)
        }
    }

    private fun setupFocusing(view: View) {
        // remove view on back-button press
        view.isFocusableInTouchMode = true
        // The view must be focusable and hold focus to receive key events at all.
        view.requestFocus()
        view.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back is handled only on key release; the press returns false and is not
                // consumed.
                if(event.action == KeyEvent.ACTION_UP) {
                    dismissDialog()
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }
    }

    // endregion

    // region data handling

    private fun handleFavoriteLists(viewStateData: FavoriteListViewStateData) {
        adapter?.updateFavoriteLists(viewStateData.favoriteLists, viewStateData.currentFavoriteList)
    }

    private fun setupAdapter(favoriteList: MutableList<FavoriteList>) {
        adapter = FavoriteDropdownAdapter(favoriteList, currentSelectedItem,this)
    }

    override fun openFavorite(favorite: FavoriteList) {
        // The selected list's clientId is stored before the event is posted, and dismissing also
        // saves the order.
        dataManager.saveLastSelectedFavoriteId(favorite.clientId)
        EventBus.getDefault().post(FavoriteSelectEvent(favorite))
        dismissDialog()
    }

    override fun changeFavorite(favorite: FavoriteList) {
        EventBus.getDefault().post(FavoriteChangeEvent(favorite))
        // Editing and deleting keep the dialog open; only the order is saved after the event is
        // posted.
        saveFavoriteListOrdering()
    }

    override fun deleteFavorite(favorite: FavoriteList) {
        EventBus.getDefault().post(FavoriteDeleteEvent(favorite))
        saveFavoriteListOrdering()
    }

    private fun saveFavoriteListOrdering() {
        // Passes null to the presenter when there is no adapter.
        viewModel?.saveFavoriteListOrdering(adapter?.getItemList())
    }

    private fun dismissDialog() {
        saveFavoriteListOrdering()
        dismissAllowingStateLoss()
    }

    // endregion

    // state handling and cleanup

    override fun onSaveInstanceState(outState: Bundle) {
        saveFavoriteListOrdering()
        // Stores a copy of the current, possibly reordered list under the same key used by the
        // arguments, or an empty list when there is no adapter.
        outState.putParcelableArrayList(FAVORITE_LISTS_KEY, ArrayList(adapter?.getItemList() ?: emptyList()))
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Drops the adapter, which holds a reference back to this fragment as its
        // FavoriteDropdownView.
        adapter = null
        super.onDestroy()
    }

    companion object {
        /**
         * Used for the list in both the arguments and the saved state.
         */
        private const val FAVORITE_LISTS_KEY = "FAVORITE_LISTS"
        private const val CURRENT_FAVORITE_ENTRY = "CURRENT_FAVORITE_ENTRY"
    }
}
