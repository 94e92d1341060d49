package com.obtario.semusicgo.fet;

import com.obtario.semusicgo.GCMIntentServiceChannels;

//Google GCM push notification service, use channel to receiver message
public class GCMIntentService extends GCMIntentServiceChannels{
	
}
