package androidx.databinding;

/**
 * The app's binding component type. The data binding compiler generates it from the app's
 * instance binding adapters; this app has none (its adapters are static), so it declares nothing.
 */
public interface DataBindingComponent {
}
