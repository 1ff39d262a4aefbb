// Stand-in for the support library's Fragment, written for this app.
package android.support.v4.app;

/**
 * The one screen that names it (the last guide page) gets the framework Fragment.
 */
public class Fragment extends android.app.Fragment {
}
