/*
 * Host stand-in (see the README): under Robolectric, TabHost is replaced by a shadow that keeps
 * its tabs apart from the view tree, so no page of a TabView shows. This shadow overrides nothing:
 * registered instead of Robolectric's, it lets the platform's own TabHost run (and, with
 * ShadowRealTabSpec, its tab specs).
 */
package standin.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
