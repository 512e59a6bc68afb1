package com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkAudienceView.fragment

import androidx.fragment.app.Fragment
import com.qualaro.robin.kotlin.module.model.response.livevideo.LiveVideoResponse

class BlynkAudienceLiveVideoFragment : Fragment() {
    companion object {
        /** The live video being watched; analytics reads its source from here. */
        var liveVideoResponse: LiveVideoResponse? = null
    }
}
