// Stand-in under the name the code imports for a support-library PreferenceFragment that no
// registry serves: com.github.machinarius:preferencefragment does the work.
package android.support.v4.preference;

public abstract class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
