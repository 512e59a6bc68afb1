package com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkReplayLiveVideo.fragment

import androidx.fragment.app.Fragment

class BlynkReplayLiveVideoFragment : Fragment() {
    companion object {
        /** The replay being watched; analytics reads the event identity from here. */
        var liveVideoId: String? = null
        var liveVideoSaleName: String? = null
        var startedAt: String? = null
    }
}
