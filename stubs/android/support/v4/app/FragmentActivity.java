package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity (served only as AARs that Maven can't put
 * on a class path). The project uses no fragments, so a plain Activity does.
 */
public class FragmentActivity extends Activity {
}
