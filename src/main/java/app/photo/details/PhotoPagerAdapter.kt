/*
 * Builds one PhotoPageFragment for each photo URL in the details pager. After replacing items, the
 * caller must notify the adapter so the pager picks up the new count.
 */
package app.photo.details

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.core.os.bundleOf

class PhotoPagerAdapter(
        fragment: Fragment
) : FragmentStateAdapter(fragment) {

    var items: List<String> = emptyList()

    override fun getItemCount() = items.size

    override fun createFragment(position: Int) = PhotoPageFragment().apply {
        arguments = bundleOf(PhotoPageFragment.PARAM_PHOTO_URL to items[position])
    }
}
