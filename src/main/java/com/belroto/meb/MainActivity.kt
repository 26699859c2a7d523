package com.belroto.meb

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import unnamed.MyShelfFragment

/**
 * The app's screen: it shows My Shelf.
 */
class MainActivity : FragmentActivity(R.layout.activity_main) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.main_container, MyShelfFragment()).commit()
        }
    }
}
