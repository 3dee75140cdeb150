package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment, needed only so that javac can read AndPermission's
 * overloads that name it; the project never uses it.
 */
public class Fragment {
}
