/*
 * Empty base class for the app's fragments; it adds nothing to the androidx Fragment it extends.
 */
package com.priviza.rheinwerk_reader.core;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
