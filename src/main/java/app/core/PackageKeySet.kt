package app.core

/**
 * A list that keeps each element once: adding an element already present returns false and
 * leaves the list unchanged.
 */
class PackageKeySet<T>(capacity: Int = 10) : ArrayList<T>(capacity) {
    override fun add(element: T): Boolean = !contains(element) && super.add(element)
}
