package co.ixnorio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

/**
 * Subclasses provide a layout and bind its views; onCreateView is final so every fragment inflates
 * the same way.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Retrieves layout to be applied to this fragment
     * @return layout's resource ID
     */
    public abstract int getContentLayout();

    /**
     * Bind UI elements of layout applied to fragment.
     * Called from onCreateView() implementation.
     * @param rootView root view object of fragment
     * @param inflater inflater which has inflated fragment's layout
     * @param savedInstanceState savedInstanceState from onCreateView() method
     */
    protected abstract void createMainView(ViewGroup rootView, LayoutInflater inflater,
                                    Bundle savedInstanceState);

    /**
     * Retrieves resource ID for toolbar title of fragment.
     * @return resource ID, identifying string in resources.
     */
    protected int getToolbarTitle() {
        return R.string.app_name;
    }

    private ViewGroup _rootView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Inflating with attachToRoot false lets the fragment manager add the view to the
        // container.
        _rootView = (ViewGroup) inflater.inflate(getContentLayout(), container, false);
        // _rootView is assigned first, so findViewById works inside createMainView.
        createMainView(_rootView, inflater, savedInstanceState);

        // The toolbar belongs to the activity; if the layout has none, the title is skipped.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getToolbarTitle());
        }

        return _rootView;
    }

    /**
     * Looks up View which is a part of fragment's layout by its id
     * @param id ID of the view to be looked up
     * @return view inside fragment's content layout identified by the ID or
     * null if its root view does not have looked up resource
     */
    public <T extends View> T findViewById(int id) {
        // Before onCreateView has run, _rootView is null and this throws.
        return _rootView.findViewById(id);
    }

    protected boolean hideKeyboard() {
        // With no focused view there is no window token, so nothing is hidden and false is
        // returned.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        return false;
    }
}
