// Stand-in for the androidx data binding runtime (not served here): the binding type the mappers return.
package androidx.databinding;

/**
 * Unlike androidx, this class has no members such as getRoot().
 */
public abstract class ViewDataBinding {
}
