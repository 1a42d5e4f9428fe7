package com.braviro.photo.watermark_camera.fragment

import androidx.fragment.app.Fragment

/**
 * Owner producer that simply returns its host [Fragment], provided by [viewModels].
 */
private class ViewModelsFragmentOwner(
    private val fragment: Fragment
) : () -> Fragment {

    /**
     * Returns the same host fragment on every call, never another owner.
     */
    override fun invoke(): Fragment {
        return fragment
    }
}
