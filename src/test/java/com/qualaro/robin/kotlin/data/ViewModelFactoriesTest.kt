/*
 * Builds each of eight ViewModel factories with the test Application and checks the class of the
 * object its create returns. The factories are called directly, not through a ViewModelProvider,
 * so no lifecycle owner or store is needed. Requesting the base ViewModel class means each check
 * passes only if the factory chooses its own ViewModel type whatever class is asked for.
 */
package com.qualaro.robin.kotlin.data

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.viewmodel.AddAddressViewModel
import com.qualaro.robin.kotlin.viewmodel.AppAnalyticsViewModel
import com.qualaro.robin.kotlin.viewmodel.BlynkAnalyticsViewModel
import com.qualaro.robin.kotlin.viewmodel.CartViewModel
import com.qualaro.robin.kotlin.viewmodel.ClientViewModel
import com.qualaro.robin.kotlin.viewmodel.GrowaveRewardsViewModel
import com.qualaro.robin.kotlin.viewmodel.LeafletViewModel
import com.qualaro.robin.kotlin.viewmodel.LiveVideoViewModel
import com.qualaro.robin.kotlin.viewmodel.factory.AddAddressViewModelFactory
import com.qualaro.robin.kotlin.viewmodel.factory.AppAnalyticsViewModelFactory
import com.qualaro.robin.kotlin.viewmodel.factory.BlynkAnalyticsViewModelFactory
import com.qualaro.robin.kotlin.viewmodel.factory.CartViewModelFactory
import com.qualaro.robin.kotlin.viewmodel.factory.ClientViewModelFactory
import com.qualaro.robin.kotlin.viewmodel.factory.GrowaveRewardsViewModelFactory
import com.qualaro.robin.kotlin.viewmodel.factory.LeafletViewModelFactory
import com.qualaro.robin.kotlin.viewmodel.factory.LiveVideoViewModelFactory
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewModelFactoriesTest {

    @Test
    fun eachFactoryReturnsItsViewModel() {
        // Robolectric supplies the Application that each factory constructor takes.
        val app = RuntimeEnvironment.getApplication()
        // The factories ignore the requested class, so ask for the base type and check what comes back.
        val base = ViewModel::class.java
        // An is-check, not an equality check: only the class of the created object matters, not
        // which instance comes back.
        assertTrue(AddAddressViewModelFactory(app).create(base) is AddAddressViewModel)
        assertTrue(AppAnalyticsViewModelFactory(app).create(base) is AppAnalyticsViewModel)
        assertTrue(BlynkAnalyticsViewModelFactory(app).create(base) is BlynkAnalyticsViewModel)
        assertTrue(CartViewModelFactory(app).create(base) is CartViewModel)
        assertTrue(ClientViewModelFactory(app).create(base) is ClientViewModel)
        assertTrue(GrowaveRewardsViewModelFactory(app).create(base) is GrowaveRewardsViewModel)
        assertTrue(LeafletViewModelFactory(app).create(base) is LeafletViewModel)
        assertTrue(LiveVideoViewModelFactory(app).create(base) is LiveVideoViewModel)
    }
}
