package standin.magicmarker;

import android.widget.AbsSpinner;
import android.widget.SpinnerAdapter;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * Shadow that gives AbsSpinner back its own selection code. Robolectric's ShadowAbsSpinner calls
 * the OnItemSelectedListener inside setSelection(int), before the new position is laid out, so
 * the listener gets a null view; on a device the listener runs after layout with the selected
 * item's view, as it does with this shadow.
 */
@Implements(AbsSpinner.class)
public class ShadowAbsSpinnerOnLayout extends ShadowAdapterView<SpinnerAdapter> {
}
