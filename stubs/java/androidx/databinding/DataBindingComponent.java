// Stand-in for the androidx data binding runtime (not served here): the component the mappers are handed.
package androidx.databinding;

public interface DataBindingComponent {
}
