/*
 * Fragment base that reads the support action bar from the host activity, cast to KycUploadDoc, or
 * null when no activity is attached.
 */
package net.brivevia.remit.update2020

import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import net.brivevia.remit.update2020.registration.KycUploadDoc

open class BaseFragment: Fragment(){

    fun getActionBar(): ActionBar? = (activity as KycUploadDoc?)?.supportActionBar
}
