/*
 * Shows a requirements screen in the registration flow with an empty action bar title. Its
 * continue button replaces kyc_container with IdUploadFragment and adds the change to the back
 * stack. The UpdateUserHelper it received from newInstance is handed on unchanged.
 */
package net.brivevia.remit.update2020.registration.kotlinKYC

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton

import net.brivevia.remit.R
import net.brivevia.remit.singleton.UpdateUserHelper
import net.brivevia.remit.update2020.BaseFragment

class MyNumberRequirement : BaseFragment() {
    private var mHelper: UpdateUserHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Stays null if no arguments were set, and that null is then passed on to
            // IdUploadFragment as is.
            mHelper = requireArguments().getParcelable<UpdateUserHelper>("UpdateUserHelper")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getActionBar()?.title = ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_number_requirement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inside onViewCreated the view already exists, so requireView does not throw here.
        requireView().findViewById<AppCompatButton>(R.id.btnContinue).setOnClickListener {
            requireActivity().supportFragmentManager.beginTransaction().replace(R.id.kyc_container, IdUploadFragment.newInstance(mHelper))
                    .addToBackStack(null).commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after super discards everything the superclass wrote into the bundle.
        outState.clear()
    }

    companion object {

        /**
         * Puts the helper under the key onCreate reads back.
         */
        fun newInstance(mHelper: UpdateUserHelper?): MyNumberRequirement {
            val bundle = Bundle()
            bundle.putParcelable("UpdateUserHelper", mHelper)
            var fragment = MyNumberRequirement()
            fragment.arguments = bundle
            return fragment
        }
    }
}
