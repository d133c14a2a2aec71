package app.core

/**
 * A reference to a product on sale; [value] is its product id, or for an offer the [ProductRef]
 * of the product offered.
 */
class ProductRef(@JvmField val value: Any?)
