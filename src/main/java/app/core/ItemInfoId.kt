package app.core

/**
 * Identifies an item by its type and index.
 */
class ItemInfoId(val itemType: Int, val itemIndex: Int) {
		/** Generate an ID from the [itemType] and [itemIndex]. */
		val packedValue: Int
			get() = itemType + (itemIndex shl 16)
		
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (javaClass != other?.javaClass) return false
			
			other as ItemInfoId
			
			if (itemType != other.itemType) return false
			if (itemIndex != other.itemIndex) return false
			
			return true
		}
		
		/**
		 * Equal objects share itemType and itemIndex, so their hashes match. For example, type 3
		 * and index 2 give 3 + 131072 = 131075.
		 */
		override fun hashCode(): Int {
			return packedValue
		}
		
		override fun toString(): String {
			return "$itemType|$itemIndex"
		}
		
		companion object {
		}
	}
