package app.core

/**
 * A package of one user, the user given as its profile serial number.
 */
class PackageKey(@JvmField val packageName: String, serialNumber: Long) {
    @JvmField
    val userId: Long = serialNumber

    override fun equals(other: Any?): Boolean =
        other is PackageKey && other.packageName == packageName && other.userId == userId

    override fun hashCode(): Int = 31 * packageName.hashCode() + userId.hashCode()

    override fun toString(): String = "$packageName|$userId"
}
