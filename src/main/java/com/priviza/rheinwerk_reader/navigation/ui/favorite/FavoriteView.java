package com.priviza.rheinwerk_reader.navigation.ui.favorite;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.priviza.rheinwerk_reader.navigation.R;

/**
 * Heart icon of a book row; shows whether the book is in a reading list.
 */
public class FavoriteView extends AppCompatImageView {

    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateUI(boolean isFavorite) {
        setImageResource(isFavorite ? R.drawable.ic_favorit_active : R.drawable.ic_favorit_inactive);
    }
}
