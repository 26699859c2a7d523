package com.belroto.meb

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.belroto.meb.store.mainstore.StoreTabFragment
import com.belroto.meb.store.mainstore.buffet.BuffetTabFragment
import unnamed.MyShelfFragment

/**
 * The app's screen: a row of tabs over the store tab, the buffet tab, My Shelf and the scanner.
 * The store tab shows first.
 */
class MainActivity : FragmentActivity(R.layout.activity_main) {

    companion object {
        /** Each tab's button and the screen it shows. */
        val TABS: List<Pair<Int, () -> Fragment>> = listOf(
            R.id.tab_store to { StoreTabFragment() },
            R.id.tab_buffet to { BuffetTabFragment() },
            R.id.tab_shelf to { MyShelfFragment() },
            R.id.tab_scan to { ScannerFragment() }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TABS.forEach { (button, screen) ->
            findViewById<View>(button).setOnClickListener { show(screen()) }
        }
        if (savedInstanceState == null) {
            show(TABS.first().second())
        }
    }

    /** Hands the user's answers to a permission request on to the tabs, which asked for them. */
    @Deprecated("Fragments here ask through the activity")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        supportFragmentManager.fragments.forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }

    /** Shows [screen] in place of the tab shown; that tab ends first, dropping its own requests' answers. */
    private fun show(screen: Fragment) {
        supportFragmentManager.findFragmentById(R.id.main_container)?.let {
            supportFragmentManager.beginTransaction().remove(it).commitNow()
        }
        supportFragmentManager.beginTransaction().add(R.id.main_container, screen).commitNow()
    }
}
