package androidx.databinding

/** Written in place of the data-binding compiler's output: no binding adapters here. */
interface DataBindingComponent
