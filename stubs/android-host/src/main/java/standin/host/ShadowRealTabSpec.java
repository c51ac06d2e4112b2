/*
 * Host stand-in (see the README and ShadowRealTabHost): lets the platform's own TabHost.TabSpec run
 * instead of Robolectric's shadow of it.
 */
package standin.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
