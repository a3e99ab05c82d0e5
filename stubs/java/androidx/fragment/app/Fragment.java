/*
 * Stand-in for AndroidX Fragment (not served as a jar here); the framework's android.app.Fragment.
 */
package androidx.fragment.app;

/**
 * Unlike AndroidX, a framework Fragment subclass.
 */
public class Fragment extends android.app.Fragment {
}
