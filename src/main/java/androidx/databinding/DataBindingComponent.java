package androidx.databinding;

/**
 * The app's binding component. None of the modules' binding adapters is an instance method, so
 * it offers no getters and bindings never need one.
 */
public interface DataBindingComponent {
}
