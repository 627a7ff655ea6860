/*
 * One container shows the home, finished orders or profile fragment. Each tab tap replaces it with
 * a new instance, and the first launch starts on home.
 */
package com.valrarel.app.ui.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.app.library.base.BaseActivity
import com.valrarel.app.R
import com.valrarel.app.ui.fragment.FinishedOrdersFragment
import com.valrarel.app.ui.fragment.HomeFragment
import com.valrarel.app.ui.fragment.MyProfileFragment

/**
 * The main screen: the home, finished orders and profile screens behind three tabs.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.tabHome).setOnClickListener { show(HomeFragment()) }
        findViewById<View>(R.id.tabFinished).setOnClickListener { show(FinishedOrdersFragment()) }
        findViewById<View>(R.id.tabProfile).setOnClickListener { show(MyProfileFragment()) }
        // On recreation the fragment manager restores the shown fragment, so home is added only on
        // first creation.
        if (savedInstanceState == null) show(HomeFragment())
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
