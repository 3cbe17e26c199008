/*
 * A navigation target made of a destination id and an optional Bundle, with equality and hashing
 * over both. Bundle compares by identity, so separately built bundles differ.
 */
package app.navigation

import android.os.Bundle

class NavigationItem(val id: Int, val data: Bundle? = null) {
    override fun equals(other: Any?): Boolean {
        return if (this === other) true else other is NavigationItem && id == other.id && data == other.data
    }

    override fun hashCode(): Int {
        return 31 * id + (data?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "NavigationItem(id=$id, data=$data)"
    }

}
